/*
 * Runs when an alarm set by Alarm fires. It schedules the next occurrence: a week later if the
 * intent has a "W" extra, otherwise the next day. It then starts AppActivity with the alarm's ID
 * unless AppActivity reports itself in the foreground or showing ads. The ID doubles as the
 * PendingIntent request code, so Alarm.CancelAlarm can still cancel the rescheduled chain.
 */
package jp.briberel.makessei.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;

import jp.briberel.makessei.AppActivity;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	final private String PackagePath  = "jp.briberel.makessei";
	final private String ActivityPath = PackagePath + ".AppActivity";

	@Override
	public void onReceive(Context context, Intent intent) {
		// MIN_VALUE marks a missing extra, since a real DAY_OF_WEEK is always 1..7.
		if (intent.getIntExtra("W", Integer.MIN_VALUE) != Integer.MIN_VALUE) {
			SetNextAlarm(context, intent);
		} else {
			SetNextSituationAlarm(context, intent);
		}

		// アプリがフォアグランドでなければ起動させる(広告ビュー表示中を除く)
		if (!AppActivity.IsForeground() && !AppActivity.IsShowAds()) {
			Intent activityIntent = new Intent();
			// The class is named by string, so these constants must match AppActivity's package
			// and name.
			activityIntent.setClassName(PackagePath, ActivityPath);
			// NEW_TASK is required when starting an activity from a receiver context; SINGLE_TOP
			// sends the intent to a running top instance's onNewIntent instead of creating
			// another.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// IDをActivityに送る
			activityIntent.putExtra("ID", intent.getIntExtra("ID", -1));

			try {
				// A failed start is ignored; the next alarm was already scheduled above, so the
				// chain continues.
				context.startActivity(activityIntent);
			} catch (Exception e) {
				// 起動できなかった場合は無視する
			}
		}
	}

	private void SetNextAlarm(Context context, Intent intent) {
		// 本来は現在時刻がわかればいい
		Calendar nowTime = Calendar.getInstance();
		nowTime.setTimeInMillis(System.currentTimeMillis());

		// 前回のセット情報を取得
		Bundle bundle = intent.getExtras();
		int week = bundle.getInt("W");
		int hour = bundle.getInt("H");
		int min  = bundle.getInt("M");

		// 次の同じ曜日の日付に更新
		int addDate = week - nowTime.get(Calendar.DAY_OF_WEEK);
		// Days until the stored weekday, pushed a week ahead when zero or negative, e.g. week 2
		// (Monday) seen on day 4 (Wednesday) gives -2 +7 = 5; seen on Monday it gives 7.
		if (addDate == 0 || addDate < 0)
			addDate += 7;
		nowTime.add(Calendar.DAY_OF_MONTH, addDate);

		// Date arithmetic keeps the current time of day, so hour, minute and second are set
		// afterwards; milliseconds stay as read from the clock.
		nowTime.set(Calendar.HOUR_OF_DAY, hour);
		nowTime.set(Calendar.MINUTE, min);
		nowTime.set(Calendar.SECOND, 0);

		// パラメーターを渡す
		Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
		alarmIntent.putExtra("W", week); // 曜日を渡す
		alarmIntent.putExtra("H", hour); // アラーム時刻(時)を渡す
		alarmIntent.putExtra("M", min); // アラーム時刻(分)を渡す
		alarmIntent.putExtra("ID", bundle.getInt("ID")); // 識別用のIDを渡す

		// PendingIntentを作成
		PendingIntent sender = PendingIntent.getBroadcast(
				context,
				bundle.getInt("ID"),
				alarmIntent,
				0);

		// アラームをセット
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Same API-level choice as Alarm.SetAlarm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // 5.0L以上であれば複数セット可能なsetAlarmClockメソッドを使う
			am.setAlarmClock(new AlarmManager.AlarmClockInfo(nowTime.getTimeInMillis(), null), sender);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // KitKatでsetExactメソッドがサポートされた
			am.setExact(AlarmManager.RTC_WAKEUP, nowTime.getTimeInMillis(), sender);
		else // KitKat未満の場合
			am.set(AlarmManager.RTC_WAKEUP, nowTime.getTimeInMillis(), sender);
	}

	/**
	 * Daily alarms always move to tomorrow at the stored hour and minute, since this runs when
	 * today's time has just passed.
	 */
	private void SetNextSituationAlarm(Context context, Intent intent) {
		// 本来は現在時刻がわかればいい
		Calendar nowTime = Calendar.getInstance();
		nowTime.setTimeInMillis(System.currentTimeMillis());

		// 前回のセット情報を取得
		Bundle bundle = intent.getExtras();
		int hour = bundle.getInt("H");
		int min  = bundle.getInt("M");

		// 翌日の日付に更新
		nowTime.add(Calendar.DAY_OF_MONTH, 1);

		// The ID is kept as both extra and request code, as in Alarm.SetSituationAlarm.
		nowTime.set(Calendar.HOUR_OF_DAY, hour);
		nowTime.set(Calendar.MINUTE, min);
		nowTime.set(Calendar.SECOND, 0);

		// パラメーターを渡す
		Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
		alarmIntent.putExtra("H", hour); // アラーム時刻(時)を渡す
		alarmIntent.putExtra("M", min); // アラーム時刻(分)を渡す
		alarmIntent.putExtra("ID", bundle.getInt("ID")); // 識別用のIDを渡す

		// PendingIntentを作成
		PendingIntent sender = PendingIntent.getBroadcast(
				context,
				bundle.getInt("ID"),
				alarmIntent,
				0);

		// アラームをセット
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Same API-level choice as in SetNextAlarm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // 5.0L以上であれば複数セット可能なsetAlarmClockメソッドを使う
			am.setAlarmClock(new AlarmManager.AlarmClockInfo(nowTime.getTimeInMillis(), null), sender);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // KitKatでsetExactメソッドがサポートされた
			am.setExact(AlarmManager.RTC_WAKEUP, nowTime.getTimeInMillis(), sender);
		else // KitKat未満の場合
			am.set(AlarmManager.RTC_WAKEUP, nowTime.getTimeInMillis(), sender);
	}
}
