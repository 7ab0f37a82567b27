/*
 * Registers a broadcast receiver for battery-change intents and turns the status it reports into a
 * small code for callers. Initialize must run before BatteryState or BatteryLevel, since both read
 * the receiver. Finalize unregisters it from the same application context it was registered on.
 * The receiver is kept until the holder drops it.
 */
package jp.briberel.makessei.battery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class Battery {
    private Context context;
    private BatteryBroadcastReceiver receiver;

    //--------------------------------------------------------------------------------
    // 初期設定.
    //--------------------------------------------------------------------------------
    public void Initialize(Activity activity){
        // Each call makes and registers a new receiver, and the field keeps only the newest one
        // for Finalize, so Initialize is meant to run once.
        receiver = new BatteryBroadcastReceiver();

        // 監視するインテントの指定.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // アプリケーションコンテキストの登録.
        context = activity.getApplicationContext();

        // インテントレシーバーの登録.
        context.registerReceiver(receiver, filter);
    }

    //--------------------------------------------------------------------------------
    // 後始末.
    //--------------------------------------------------------------------------------
    public void Finalize(){
        // Skips the call when Initialize never ran, when both fields are still null.
        if(receiver != null){
            context.unregisterReceiver(receiver);
        }
    }

    //--------------------------------------------------------------------------------
    // 充電の状態を取得する.
    //     1:充電中
    //     0:充電していない
    //     2:満充電
    //     -1:不明
    //--------------------------------------------------------------------------------
    public int BatteryState(){
        // 状態の取得.
        int status = receiver.GetStatus();

        // BATTERY_STATUS_UNKNOWN -> 不明.
        if( status == BatteryManager.BATTERY_STATUS_UNKNOWN ){
            return -1;
        }
        // BATTERY_STATUS_CHARGING -> 充電.
        else if( status == BatteryManager.BATTERY_STATUS_CHARGING )
        {
            return 1;
        }
        // BATTERY_STATUS_DISCHARGING & BATTERY_STATUS_NOT_CHARGING -> 充電なし.
        else if( status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING )
        {
            return 0;
        }
        // BATTERY_STATUS_FULL -> 満充電.
        else if( status == BatteryManager.BATTERY_STATUS_FULL )
        {
            return 2;
        }

        // Any status value not matched above also maps to unknown.
        return -1;
    }

    //--------------------------------------------------------------------------------
    // 現在のレベル取得.
    //--------------------------------------------------------------------------------
    public int BatteryLevel(){
        // The receiver's level is passed through with no scaling.
        return receiver.GetLevel();
    }
}
