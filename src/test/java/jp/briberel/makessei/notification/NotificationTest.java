/*
 * Robolectric tests for the app's Notification scheduler and its NotificationBroadcast receiver.
 * Each test starts a resumed AppActivity, initializes Notification on it, then checks the shadow
 * AlarmManager and NotificationManager. A schedule is read back through the one pending alarm's
 * saved intent, and the receiver is run by handing it that intent directly.
 */
package jp.briberel.makessei.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import jp.briberel.makessei.AppActivity;
import jp.briberel.makessei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private ActivityController<AppActivity> controller;
	private Notification notification;
	private AlarmManager alarmManager;
	private NotificationManager notificationManager;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume, so it counts as in front
		// until a test pauses it.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		notification = new Notification();
		notification.Initialize(controller.get());
		alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		notificationManager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	}

	@After
	public void tearDown() {
		// SetShowAds holds static state, so a true value left by a test would carry into later
		// tests.
		AppActivity.SetShowAds(false);
	}

	private Intent scheduled() {
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		// Expecting exactly one alarm also proves that scheduling the same id again replaces the
		// earlier alarm.
		assertEquals(1, alarms.size());
		return shadowOf(alarms.get(0).operation).getSavedIntent();
	}

	@Test
	public void setNotificationSchedulesOnTheChannel() {
		assertNotNull(notificationManager.getNotificationChannel(Notification.ChannelId));
		// Same id 9 as the next call, so only the second schedule, with its "bell" sound, should
		// survive.
		notification.SetNotification(9, "Up", "Soon", 2030, 3, 14, 7, 30, 0, null);
		notification.SetNotification(9, "Wake", "Time to go", 2030, 3, 14, 8, 30, 0, "bell");

		Intent intent = scheduled();
		assertEquals("Wake", intent.getStringExtra(Notification.ExtraTitle));
		assertEquals("bell", intent.getStringExtra(Notification.ExtraSound));
		// Month 3 comes back as 2 here and as Calendar.MARCH (2) below, so SetNotification takes
		// months from 1 and the intent carries Calendar's zero-based month.
		assertEquals(2, intent.getIntExtra(Notification.ExtraMonth, -1));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
		assertEquals(14, at.get(Calendar.DATE));
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));

		notification.CancelNotification(9);
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void broadcastPostsOnlyWhenAppNotInFront() {
		notification.SetNotification(9, "Wake", "Time to go", 2030, 3, 14, 8, 30, 0, "bell");
		Intent fired = scheduled();

		// The activity is still resumed, so this delivery must post nothing.
		new NotificationBroadcast().onReceive(RuntimeEnvironment.getApplication(), fired);
		controller.pause();
		// Even with the activity paused, a true show-ads flag must still keep the notification
		// back.
		AppActivity.SetShowAds(true);
		new NotificationBroadcast().onReceive(RuntimeEnvironment.getApplication(), fired);
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

		AppActivity.SetShowAds(false);
		new NotificationBroadcast().onReceive(RuntimeEnvironment.getApplication(), fired);
		android.app.Notification posted = shadowOf(notificationManager).getNotification(9);
		assertEquals(Notification.ChannelId, posted.getChannelId());
		assertEquals("Wake", shadowOf(posted).getContentTitle());
		assertEquals("Time to go", shadowOf(posted).getContentText());
		assertEquals(R.drawable.notification_icon_solid, posted.getSmallIcon().getResId());

		notification.ClearReceivedNotification();
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
	}

	@Test
	public void repeatsAreRescheduledByTheirUnit() {
		int[][] units = { { 1, Calendar.YEAR, 1 }, { 2, Calendar.MONTH, 1 }, { 3, Calendar.DATE, 7 }, { 4, Calendar.DATE, 1 } };
		for (int[] unit : units) {
			Calendar first = Calendar.getInstance();
			first.add(Calendar.DATE, -1);
			first.add(Calendar.HOUR_OF_DAY, 1);
			first.set(Calendar.SECOND, 0);
			// The id doubles as the repeat code, and the month is passed zero-based here. The
			// first time is about a day ago: if now is 10:20 on the 5th, it is 11:20:00 on the
			// 4th, so a daily repeat is expected at 11:20 on the 5th and a weekly one at 11:20 on
			// the 11th.
			Notification.SetNotificationExe(RuntimeEnvironment.getApplication(), unit[0], "t", "b", first.get(Calendar.YEAR),
					first.get(Calendar.MONTH), first.get(Calendar.DATE), first.get(Calendar.HOUR_OF_DAY),
					first.get(Calendar.MINUTE), unit[0], null);
			new NotificationBroadcast().onReceive(RuntimeEnvironment.getApplication(), scheduled());

			first.add(unit[1], unit[2]);
			long next = shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs();
			// Only seconds are compared because first keeps the current milliseconds, which are
			// never zeroed.
			assertEquals(first.getTimeInMillis() / 1000, next / 1000);
			// Cancelling leaves no alarm, so scheduled() finds exactly one in the next round.
			notification.CancelNotification(unit[0]);
		}
	}
}
