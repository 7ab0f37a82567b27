/*
 * Schedules one-shot alarms that deliver a broadcast to AlarmBroadcastReceiver, which reschedules
 * them. Initialize must run first, since every method reads the stored activity. SetAlarm makes a
 * weekly alarm and stores weekday, hour and minute as extras. SetSituationAlarm makes a daily one
 * without the "W" extra, and the receiver uses that absence to tell the kinds apart. CancelAlarm
 * rebuilds the PendingIntent from the alarm ID.
 */
package jp.briberel.makessei.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class Alarm {
	private Activity activity;

	public void Initialize(Activity activity) {
		this.activity = activity;
	}

	public void SetAlarm(int year,
	                     int month,
	                     int day,
	                     int hour,
	                     int minute,
	                     int alarmId) {
		Calendar alarmTime = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());

		// Callers pass a 1-based month while Calendar is 0-based, so 3 means March; seconds are
		// zeroed but milliseconds keep the value from getInstance.
		alarmTime.set(year, month - 1, day, hour, minute, 0);

		// 指定時刻が現在時刻以前なら次週にする
		while (alarmTime.compareTo(now) <= 0) {
			// Rolls a past time forward whole weeks, e.g. a Monday 09:00 two weeks ago seen on a
			// Wednesday moves +7 (still past) and +7 again to next Monday.
			alarmTime.add(Calendar.DAY_OF_MONTH, 7);
		}

		// パラメーターを渡す
		Context context = activity.getApplicationContext();
		// alarmId is also the PendingIntent request code, so setting the same ID again replaces
		// that alarm and its extras, and CancelAlarm can find it.
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		// DAY_OF_WEEK is 1..7, and the receiver uses it to compute the following week's date.
		intent.putExtra("W", alarmTime.get(Calendar.DAY_OF_WEEK)); // 曜日を渡す
		intent.putExtra("H", alarmTime.get(Calendar.HOUR_OF_DAY)); // アラーム時刻(時)を渡す
		intent.putExtra("M", alarmTime.get(Calendar.MINUTE)); // アラーム時刻(分)を渡す
		intent.putExtra("ID", alarmId); // 識別用のIDを渡す

		// Broadcast Intent呼び出し
		PendingIntent sender = PendingIntent.getBroadcast(
				context,
				alarmId,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// アラームをセット
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		// All three paths take wall-clock millis from Calendar in the default time zone;
		// AlarmClockInfo gets no show intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // 5.0L以上であれば複数セット可能なsetAlarmClockメソッドを使う
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), null), sender);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // KitKatでsetExactメソッドがサポートされた
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), sender);
		else // KitKat未満の場合
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), sender);
	}

	public void SetSituationAlarm(int year,
	                              int month,
	                              int day,
	                              int hour,
	                              int minute,
	                              int alarmId) {
		Calendar alarmTime = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());

		alarmTime.set(year, month - 1, day, hour, minute, 0);

		// 指定時刻が現在時刻以前なら翌日にする
		while (alarmTime.compareTo(now) <= 0) {
			// Rolls forward one day at a time, e.g. 08:00 today seen at 10:00 becomes 08:00
			// tomorrow.
			alarmTime.add(Calendar.DAY_OF_MONTH, 1);
		}

		// パラメーターを渡す
		Context context = activity.getApplicationContext();
		// No "W" extra is stored, which is how AlarmBroadcastReceiver treats this as a daily
		// alarm.
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.putExtra("H", alarmTime.get(Calendar.HOUR_OF_DAY)); // アラーム時刻(時)を渡す
		intent.putExtra("M", alarmTime.get(Calendar.MINUTE)); // アラーム時刻(分)を渡す
		intent.putExtra("ID", alarmId); // 識別用のIDを渡す

		// Broadcast Intent呼び出し
		PendingIntent sender = PendingIntent.getBroadcast(
				context,
				alarmId,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// アラームをセット
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // 5.0L以上であれば複数セット可能なsetAlarmClockメソッドを使う
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), null), sender);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // KitKatでsetExactメソッドがサポートされた
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), sender);
		else // KitKat未満の場合
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), sender);
	}

	public void CancelAlarm(int alarmId) {
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

		// PendingIntent matching ignores extras, so an intent without them plus the same request
		// code finds the alarm set under alarmId.
		PendingIntent sender = PendingIntent.getBroadcast(
				context,
				alarmId,
				intent,
				0);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		// Cancelling the PendingIntent as well as the alarm invalidates it for any later lookup
		// with this request code.
		sender.cancel();
	}
}
