/*
 * Checks what MainActivity does at startup and how its rewarded-ad call answers the game through
 * Unity messages. appStart records static call counters on protocol, ProtocolBase and TeaAgent
 * before building the activity. It expects each counter to rise by exactly one, along with one
 * permission request and the LYSDK lifecycle log lines in order. setUp empties the shared message
 * list so each test sees only its own messages.
 */
package com.obnelor.makes.taptap;

import static jp.briberel.makessei.start.AppStart.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.game.plugin.protocol;
import com.ss.android.common.applog.TeaAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.briberel.makessei.GameScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import utils.gamebox.req.ProtocolBase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		GameScript.clear();
	}

	@Test
	public void appStart() {
		int plugin = protocol.calls;
		int request = ProtocolBase.calls;
		int resumes = TeaAgent.resumes;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
				asked.requestedPermissions);
		List<String> hooks = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LYSDK")) {
			hooks.add(item.msg);
		}
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), hooks);
		assertEquals(plugin + 1, protocol.calls);
		assertEquals(request + 1, ProtocolBase.calls);
		assertEquals(resumes + 1, TeaAgent.resumes);

		// After startup settles, a full rewarded ad reports show, video complete and close, in
		// that order.
		settle();
		activity.ShowTTAds(true);
		settle();
		assertEquals(Arrays.asList("OnAdShow", "OnVideoComplete", "OnAdClose"), GameScript.methods());
	}

	@Test
	public void rewardedAdBeforeOneIsLoaded() {
		// The activity is only created, never started or resumed. ShowTTAds(false) then sends
		// nothing, and ShowTTAds(true) answers only OnAdClose.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		controller.get().ShowTTAds(false);
		assertTrue(GameScript.methods().isEmpty());
		controller.get().ShowTTAds(true);
		assertEquals(Arrays.asList("OnAdClose"), GameScript.methods());
	}
}
