/*
 * Schedules, cancels and clears local notifications. SetNotification turns a 1-based month into
 * Calendar's 0-based one and passes to SetNotificationExe, which packs every field into an intent
 * for NotificationBroadcast and sets an exact alarm keyed by the id. The receiver reads those
 * extras back and may reschedule through the same static method. Initialize must run first, both
 * to keep the activity for the instance methods and to create the channel Android O and up needs
 * before anything is posted.
 */
package jp.briberel.makessei.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class Notification
{
	/**
	 * Ids match the repeat ints NotificationBroadcast switches on: 1 year, 2 month, 3 week, 4 day,
	 * and 0 for no repeat.
	 */
	public enum Repeat
	{
		None(0),
		Year(1),
		Month(2),
		Week(3),
		Day(4),
		;
		private final int id;

		private Repeat(int id)
		{
			this.id = id;
		}

		public int getInt()
		{
			return id;
		}
	}

	/**
	 * NotificationBroadcast reads these same key names, and scheduled alarms carry extras under
	 * them, so renaming one breaks alarms already set.
	 */
	public static final String ExtraId = "ID";
	public static final String ExtraTitle = "TITLE";
	public static final String ExtraBody = "BODY";
	public static final String ExtraYear = "Y";
	public static final String ExtraMonth = "MO";
	public static final String ExtraDay = "D";
	public static final String ExtraHour = "H";
	public static final String ExtraMinute = "M";
	public static final String ExtraRepeat = "R";
	public static final String ExtraSound = "S";

	private Activity activity;

	/**
	 * Notification channel id, also handed to the builder on Android O and up; ChannelName is the
	 * label the user sees in settings.
	 */
	public static final String ChannelId = "channel_alarm";
	public static final String ChannelName = "通知";

	//--------------------------------------------------------------------------------
	// 初期設定.
	//--------------------------------------------------------------------------------
	public void Initialize(Activity activity)
	{
		this.activity = activity;
		// Androidバージョンが高い場合、チャンネルが必要.
		InitializeChannel(activity);
	}

	//--------------------------------------------------------------------------------
	// 通知設定.
	//  RepeatPatternは繰り返しの間隔を指定する.
	//   0 : なし
	//   1 : 年
	//   2 : 月
	//   3 : 週間
	//   4 : 日間
	//--------------------------------------------------------------------------------
	public void SetNotification(int id, String title, String body, int year, int month, int day, int hour, int minute, int repeat, String sound)
	{
		// Callers pass months 1 to 12 and Calendar wants 0 to 11, so March arrives as 3 and is
		// stored as 2.
		SetNotificationExe(activity.getApplicationContext(), id, title, body, year, month - 1, day, hour, minute, repeat, sound);
	}

	public static void SetNotificationExe(Context context, int id, String title, String body, int year, int month, int day, int hour, int minute, int repeat, String sound)
	{
		// カレンダー作成.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Seconds become 0 but milliseconds stay from now; a time already past is not rejected and
		// AlarmManager delivers it right away.
		c.set(year, month, day, hour, minute, 0);

		// インテント作成.
		Intent intent = new Intent(context, NotificationBroadcast.class);
		intent.putExtra(ExtraId, id);
		intent.putExtra(ExtraTitle, title);
		intent.putExtra(ExtraBody, body);
		intent.putExtra(ExtraYear, year);
		intent.putExtra(ExtraMonth, month);
		intent.putExtra(ExtraDay, day);
		intent.putExtra(ExtraHour, hour);
		intent.putExtra(ExtraMinute, minute);
		intent.putExtra(ExtraRepeat, repeat);
		intent.putExtra(ExtraSound, sound);

		// The id is the request code. Extras are not part of PendingIntent matching, so
		// CancelNotification can rebuild a matching intent from the id alone. FLAG_UPDATE_CURRENT
		// puts this call's extras into an existing PendingIntent for the id.
		PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// From Lollipop, setAlarmClock fires exactly even in idle modes; KitKat gets setExact
		// because plain set may be deferred there; older versions fire exactly with set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(c.getTimeInMillis(), null), pending);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pending);
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pending);
		}
	}

	//--------------------------------------------------------------------------------
	// 通知キャンセル.
	//--------------------------------------------------------------------------------
	public void CancelNotification(int id)
	{
		AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		Context conText = activity.getApplicationContext();
		intent.setClass(conText, NotificationBroadcast.class);
		// Same component and request code as the scheduled intent, so this matches it; canceling
		// the PendingIntent too means the next schedule for the id builds a fresh one.
		PendingIntent pending = PendingIntent.getBroadcast(conText, id, intent, 0);
		alarmManager.cancel(pending);
		pending.cancel();
	}

	//--------------------------------------------------------------------------------
	// Notificationをすべてクリアする.
	//--------------------------------------------------------------------------------
	public void ClearReceivedNotification()
	{
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, not only those from alarms.
		notificationManager.cancelAll();
	}

	//--------------------------------------------------------------------------------
	// Notification.Channel初期化.
	//--------------------------------------------------------------------------------
	private void InitializeChannel(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		NotificationChannel channel = new NotificationChannel(ChannelId, ChannelName, importance);
		channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
		// Creating a channel whose id already exists keeps the user's settings for it, so repeated
		// Initialize calls do not reset it.
		notificationManager.createNotificationChannel(channel);
	}
}
