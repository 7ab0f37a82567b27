/*
 * Receives the alarm set by Notification, reschedules it first when it repeats, then posts a
 * notification unless the app is in the foreground or showing ads. Rescheduling steps the stored
 * date forward by the repeat interval until it is after now and calls SetNotificationExe again
 * with the same id, which replaces the pending alarm. The notification opens AppActivity on tap,
 * clears itself, vibrates and plays a raw resource named by the sound extra when one is given. The
 * builder is chosen by OS version so Android O and up gets the channel.
 */
package jp.briberel.makessei.notification;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

import jp.briberel.makessei.AppActivity;

public class NotificationBroadcast extends BroadcastReceiver
{
	private final String PackagePath = "jp.briberel.makessei";
	private final String ActivityPath = PackagePath + ".AppActivity";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// パッケージマネージャー.
		PackageManager packageManager = context.getPackageManager();

		// インテントから情報を取得.
		Bundle extras = intent.getExtras();
		// getInt returns 0 for a missing key, so an intent without a repeat extra is treated as
		// one-shot.
		int id		= extras.getInt(Notification.ExtraId);
		String title = extras.getString(Notification.ExtraTitle);
		String body	= extras.getString(Notification.ExtraBody);
		int repeat	= extras.getInt(Notification.ExtraRepeat);
		String sound	= extras.getString(Notification.ExtraSound);

		if (repeat > 0)
		{
			int year	= extras.getInt(Notification.ExtraYear);
			// Month is already 0-based here, stored after SetNotification subtracted 1, so it
			// feeds Calendar.set unchanged.
			int month	= extras.getInt(Notification.ExtraMonth);
			int day		= extras.getInt(Notification.ExtraDay);
			int hour	= extras.getInt(Notification.ExtraHour);
			int minute	= extras.getInt(Notification.ExtraMinute);

			Calendar cNow = Calendar.getInstance();
			cNow.setTimeInMillis(System.currentTimeMillis());

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(year, month, day, hour, minute, 0);

			// For repeat 1 to 4 the loop steps at least once, so a daily alarm stored for 07:00
			// that fires at 07:00 moves to 07:00 tomorrow; after days powered off it keeps adding
			// until past now, skipping missed dates.
			do
			{
				switch (repeat)
				{
					case 1:
						c.add(Calendar.YEAR, 1);
						break;

					case 2:
						c.add(Calendar.MONTH, 1);
						break;

					case 3:
						c.add(Calendar.DATE, 7);
						break;

					case 4:
						c.add(Calendar.DATE, 1);
						break;
				}
			} while (c.after(cNow) == false);

			// Calendar fields go straight back, MONTH still 0-based, which SetNotificationExe
			// expects, unlike the public SetNotification.
			Notification.SetNotificationExe(context, id, title, body, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), repeat, sound);
		}

		// アプリケーション情報.
		ApplicationInfo applicationInfo = null;
		try
		{
			// アプリケーション詳細情報の取得.
			applicationInfo = packageManager.getApplicationInfo( context.getPackageName(),PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return;
		}

		// アイコン取得(ディフォルト).
		int iconId = applicationInfo.icon;

		// Rescheduling happens before this check, so a repeating alarm keeps its chain even when
		// this occurrence is not shown.
		if (AppActivity.IsForeground() || AppActivity.IsShowAds())
		{
			// アプリ表示中や広告表示中は通知しない.
			return;
		}
		else
		{
			Class<?> classToLoad = null;
			android.app.Notification notification = null;
			try
			{
				classToLoad = context.getClassLoader().loadClass(ActivityPath);
			}
			catch( ClassNotFoundException e)
			{
				e.printStackTrace();
			}

			// Request code 0 and flags 0 are the same for every notification, so they all reuse
			// one PendingIntent that opens the activity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, classToLoad), 0);
			Bitmap largeIcon = null;

			// OS5.0以上？
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			{
				// アイコン生成.
				iconId = context.getResources().getIdentifier("notification_icon_solid", "drawable", context.getPackageName());

				// Bitmap型のアイコン画像生成.
				Resources res = context.getResources();
				// decodeResource gives null for an icon that is not a bitmap, which leaves the
				// large icon unset.
				largeIcon = BitmapFactory.decodeResource(res, applicationInfo.icon);
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				// Each helper also checks the version and returns null on the wrong side, so this
				// branch must agree with theirs.
				notification = SetNotificationUnderO(context, title, title, body, contentIntent, iconId, largeIcon, sound);
			}
			else
			{
				notification = SetNotificationOverO(context, title, title, body, contentIntent, iconId, largeIcon, sound);
			}
			Log.w("Robin", "log:" + notification);
			Log.w("Robin", "sdkint:" + android.os.Build.VERSION.SDK_INT + " oid:" + android.os.Build.VERSION_CODES.O);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The alarm id doubles as the notification id, so a later alarm with the same id
			// replaces one still on screen.
			notificationManager.notify(id, notification);
		}
	}

	/**
	 * Builds a channel-less notification for versions before O with vibration only by default. A
	 * non-null sound is looked up as a raw resource by name and set as an android.resource URI
	 * ending in the resource id. setWhen(0) puts a zero timestamp on the notification instead of
	 * the posting time.
	 */
	private android.app.Notification SetNotificationUnderO(Context context, String tickerText, String title, String message, PendingIntent intent, int iconId, Bitmap largeIcon, String sound)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			return null;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setDefaults(NotificationCompat.DEFAULT_VIBRATE)		// バイブレーション.
			.setTicker(tickerText)									// 通知バーに表示される文面.
			.setWhen(0)												// 表示時間.
			.setContentTitle(title)									// 展開時のタイトル.
			.setContentText(message)								// 展開時の本文.
			.setAutoCancel(true)									// 通知タップで消す？.
			.setContentIntent(intent);								// 通知タップでApp起動.

		if (iconId != 0)
		{
			builder.setSmallIcon(iconId);							// アイコン画像.
		}

		if (largeIcon != null)
		{
			builder.setLargeIcon(largeIcon);						// アイコン写真.
		}

		if (sound != null)
		{
			int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
		}

		return builder.build();
	}

	/**
	 * Same build as the pre-O helper but on Notification.ChannelId, which Notification.Initialize
	 * creates; on O and up the channel's own sound settings govern playback rather than setSound.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private android.app.Notification SetNotificationOverO(Context context, String tickerText, String title, String message, PendingIntent intent, int iconId, Bitmap largeIcon, String sound)
	{
		if (Build.VERSION.SDK_INT <Build.VERSION_CODES.O )
		{
			return null;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Notification.ChannelId)
			.setDefaults(NotificationCompat.DEFAULT_VIBRATE)		// バイブレーション.
			.setTicker(tickerText)									// 通知バーに表示される文面.
			.setWhen(0)												// 表示時間.
			.setContentTitle(title)									// 展開時のタイトル.
			.setContentText(message)								// 展開時の本文.
			.setAutoCancel(true)									// 通知タップで消す？.
			.setContentIntent(intent);								// 通知タップでApp起動.

		if (iconId != 0)
		{
			builder.setSmallIcon(iconId);							// アイコン画像.
		}

		if (largeIcon != null)
		{
			builder.setLargeIcon(largeIcon);						// アイコン写真.
		}

		if (sound != null)
		{
			int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
		}
		return builder.build();
	}
}
