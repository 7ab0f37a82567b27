/*
 * Checks the Alarm plugin's scheduling through the AlarmManager shadow, and what
 * AlarmBroadcastReceiver does when an alarm fires. Alarms are told apart by the ID extra in their
 * intent, which alarms(id) uses to find them. SetAlarm is used for weekly alarms and
 * SetSituationAlarm for daily ones. A past time moves forward, a new alarm with an ID already in
 * use replaces the old one, and CancelAlarm removes by ID. tearDown switches ads back off because
 * the receiver test turns that static setting on.
 */
package jp.briberel.makessei.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.briberel.makessei.AppActivity;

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
public class AlarmTest {

	private ActivityController<AppActivity> controller;
	private Alarm alarm;
	private AlarmManager alarmManager;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		alarm = new Alarm();
		alarm.Initialize(controller.get());
		alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
	}

	@After
	public void tearDown() {
		AppActivity.SetShowAds(false);
	}

	/** The scheduled alarms whose intent carries that ID. */
	private List<ScheduledAlarm> alarms(int id) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
			if (shadowOf(scheduled.operation).getSavedIntent().getIntExtra("ID", -1) == id) {
				found.add(scheduled);
			}
		}
		return found;
	}

	private void set(boolean weekly, Calendar time, int id) {
		// Calendar.MONTH counts from 0, so one is added before the fields are passed.
		int[] fields = { time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DATE),
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE) };
		if (weekly) {
			alarm.SetAlarm(fields[0], fields[1], fields[2], fields[3], fields[4], id);
		} else {
			alarm.SetSituationAlarm(fields[0], fields[1], fields[2], fields[3], fields[4], id);
		}
	}

	@Test
	public void pastTimesMoveOnByWholeWeeksOrDays() {
		Calendar past = Calendar.getInstance();
		// The time is set ten days back. The weekly alarm must move two whole weeks and land four
		// days ahead on the same weekday. The daily one must move whole days until it falls within
		// the next day. Both keep their hour and minute.
		past.add(Calendar.DATE, -10);
		past.set(Calendar.SECOND, 0);
		past.set(Calendar.MILLISECOND, 0);
		set(true, past, 1);
		set(false, past, 2);

		long weekly = alarms(1).get(0).getTriggerAtMs();
		long daily = alarms(2).get(0).getTriggerAtMs();
		long now = System.currentTimeMillis();
		long day = 24L * 60 * 60 * 1000;
		assertTrue(weekly > now && weekly <= now + 7 * day);
		assertTrue(daily > now && daily <= now + day);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(weekly);
		assertEquals(past.get(Calendar.DAY_OF_WEEK), at.get(Calendar.DAY_OF_WEEK));
		assertEquals(past.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(past.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
		at.setTimeInMillis(daily);
		assertEquals(past.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(past.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
	}

	@Test
	public void sameIdReplacesAndCancelRemoves() {
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DATE, 2);
		set(true, later, 3);
		// An hour later with the same ID, there is still only one alarm for ID 3, at the new hour,
		// and the H extra in its intent is updated.
		later.add(Calendar.HOUR_OF_DAY, 1);
		set(true, later, 3);
		set(false, later, 4);
		assertEquals(1, alarms(3).size());
		assertEquals(later.get(Calendar.HOUR_OF_DAY), hourOf(alarms(3).get(0)));
		assertEquals(later.get(Calendar.HOUR_OF_DAY), shadowOf(alarms(3).get(0).operation).getSavedIntent().getIntExtra("H", -1));
		// A daily alarm with ID 3 then replaces the weekly one and carries its own hour.
		later.add(Calendar.HOUR_OF_DAY, 1);
		set(false, later, 3);
		assertEquals(later.get(Calendar.HOUR_OF_DAY), shadowOf(alarms(3).get(0).operation).getSavedIntent().getIntExtra("H", -1));

		// Cancelling ID 3 leaves the alarm for ID 4 in place.
		alarm.CancelAlarm(3);
		assertTrue(alarms(3).isEmpty());
		assertEquals(1, alarms(4).size());
	}

	private static int hourOf(ScheduledAlarm scheduled) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled.getTriggerAtMs());
		return at.get(Calendar.HOUR_OF_DAY);
	}

	@Test
	public void receiverSetsNextAlarmAndLaunchesAppWhenNotInFront() {
		// A weekly alarm's intent carries W, H, M and ID; the daily intent below has no W.
		Intent weekly = new Intent(RuntimeEnvironment.getApplication(), AlarmBroadcastReceiver.class)
				.putExtra("W", Calendar.MONDAY).putExtra("H", 6).putExtra("M", 45).putExtra("ID", 5);
		// The activity is paused, so the app is not in front and the fired alarm must launch it
		// with the alarm's ID.
		controller.pause();
		new AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), weekly);

		// Firing reschedules the weekly alarm for the coming Monday at 6:45.
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarms(5).get(0).getTriggerAtMs());
		assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
		assertEquals(6, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, next.get(Calendar.MINUTE));
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), launched.getComponent().getClassName());
		assertEquals(5, launched.getIntExtra("ID", -1));

		Intent daily = new Intent(RuntimeEnvironment.getApplication(), AlarmBroadcastReceiver.class)
				.putExtra("H", 6).putExtra("M", 45).putExtra("ID", 6);
		// The daily alarm fires twice: first while ads are shown with the activity still paused,
		// then with the activity resumed. The weekly launch was already taken from the queue, so
		// the single null check below proves neither firing launched the app.
		AppActivity.SetShowAds(true);
		new AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), daily);
		AppActivity.SetShowAds(false);
		controller.resume();
		new AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), daily);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The rescheduled daily alarm is at hour 6, within two days of now.
		long tomorrow = alarms(6).get(0).getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(tomorrow > 0 && tomorrow <= 2 * 24L * 60 * 60 * 1000);
		assertEquals(6, hourOf(alarms(6).get(0)));
	}
}
