/*
 * Checks how AppActivity handles a launch from an alarm and how it hands an APK to the installer.
 * A launch intent with an ID extra must turn on all three ALARM_FLAGS on the window and make the
 * ID readable once. An ordinary launch sets none of them and reads -1.
 */
package jp.briberel.makessei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	static final int ALARM_FLAGS = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

	@Test
	public void alarmLaunch() {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("ID", 7);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		assertEquals(ALARM_FLAGS, activity.getWindow().getAttributes().flags & ALARM_FLAGS);
		assertEquals(7, activity.GetLaunchAlarmId());
		// The ID is handed out once, so the second read gives -1.
		assertEquals(-1, activity.GetLaunchAlarmId());

		activity.ClearAlarmFlags();
		// Idling the main looper lets the clearing run before the flags are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & ALARM_FLAGS);
	}

	@Test
	public void ordinaryLaunchSetsNoAlarmFlags() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertEquals(0, activity.getWindow().getAttributes().flags & ALARM_FLAGS);
		assertEquals(-1, activity.GetLaunchAlarmId());
	}

	@Test
	public void installApk() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/update.apk");
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The APK goes out as a VIEW intent with a content URI from the app's file provider, not a
		// file path, typed as an Android package.
		activity.InstallApk(apk.getPath());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("content", intent.getData().getScheme());
		assertEquals("jp.briberel.makessei.fileprovider", intent.getData().getAuthority());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}
}
