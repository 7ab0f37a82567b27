/*
 * Until a matching broadcast arrives, the getters return BATTERY_STATUS_UNKNOWN and -1. Broadcasts
 * with other actions change nothing.
 */
package jp.briberel.makessei.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the status and level of the last ACTION_BATTERY_CHANGED broadcast for Battery.
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private int level = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // This is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE. Level 80 is 80% when the
            // scale is 100, but 40% when the scale is 200.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
    }

    public int GetStatus() {
        return status;
    }

    public int GetLevel() {
        return level;
    }
}
