/*
 * Drives the channel SDK through AppActivity's game-facing methods, then checks what reached the
 * LYServer the test started and what the SDK reported back to Unity, read through GameScript. Each
 * test gets a new server at the URL the SDK loads from its params, and a freshly built activity on
 * which LogOut and then Init have run. tearDown stops the server. Results are read only after
 * settle() has run. Tests that need the server down stop it. Tests that need another pay mode
 * start a new one in the field, so tearDown stops the current server.
 */
package com.ly.sdk;

import static jp.briberel.makessei.start.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ly.sdk.plugin.LYPay;
import com.ly.server.LYServer;

import jp.briberel.makessei.AppActivity;
import jp.briberel.makessei.GameScript;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel SDK as the game calls it through AppActivity, against the LY server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LYSDKTest {

	/**
	 * Full pay request used by the pay tests; payWithMissingKeyFails sends one without productId,
	 * productName and payNotifyUrl.
	 */
	static final String PAY = "{\"price\":600,\"productId\":\"p1\",\"productName\":\"Gems\",\"extension\":\"e1\","
			+ "\"serverId\":\"s1\",\"serverName\":\"One\",\"payNotifyUrl\":\"\",\"vip\":\"0\"}";

	private String url;
	private LYServer server;
	private AppActivity activity;

	@Before
	public void setUp() throws Exception {
		// The server is built with the same URL the SDK reads from its params, and webPayPage
		// checks that the pay page starts with it.
		url = LYSDKParam.load(RuntimeEnvironment.getApplication()).getString("LY_SERVER_URL");
		startServer(true);
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Every fresh activity gets LogOut and then Init, so the init test only has to read the
		// OnInitCallback message this produced.
		activity.LogOut();
		activity.Init();
		settle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Overwrites the server field, so a test that changes pay mode must stop the old server first,
	 * as pluginPayIsUnpaid does.
	 */
	private void startServer(boolean webPay) throws Exception {
		server = new LYServer(url, webPay);
		server.start();
	}

	/**
	 * Parses the newest message sent to that Unity method as JSON; GameScript.last fails the test
	 * when no such message was sent.
	 */
	private static JSONObject last(String method) throws Exception {
		return new JSONObject(GameScript.last(method));
	}

	@Test
	public void init() throws Exception {
		assertEquals(LYSDK.CODE_INIT_SUCCESS, last("OnInitCallback").getInt("resultCode"));
	}

	@Test
	public void loginThenSwitchAccount() throws Exception {
		activity.Login();
		settle();
		JSONObject login = last("OnLoginCallback");
		assertEquals(LYSDK.CODE_LOGIN_SUCCESS, login.getInt("resultCode"));
		assertTrue(login.getBoolean("suc"));
		assertTrue(login.getInt("userId") > 0);
		assertFalse(login.getString("token").isEmpty());

		// A second Login after a successful one is reported as an account switch, with the same
		// userId but a new token.
		activity.Login();
		settle();
		JSONObject switched = last("OnSwitchAccountCallback");
		assertTrue(switched.getBoolean("suc"));
		assertEquals(login.getInt("userId"), switched.getInt("userId"));
		assertNotEquals(login.getString("token"), switched.getString("token"));
	}

	@Test
	public void loginWithServerDown() throws Exception {
		// With the server stopped before Login, the answer is suc false with CODE_LOGIN_FAIL.
		server.stop();
		activity.Login();
		settle();
		JSONObject login = last("OnLoginCallback");
		assertFalse(login.getBoolean("suc"));
		assertEquals(LYSDK.CODE_LOGIN_FAIL, login.getInt("resultCode"));
	}

	@Test
	public void roleDataReachesServer() {
		activity.SubmitExtraData("{\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"serverID\":\"s1\"}");
		// An empty string is sent as well and must add no role, so the server holds exactly one.
		activity.SubmitExtraData("");
		settle();
		assertEquals(1, server.roles.size());
		assertEquals("Hero", server.roles.get(0).get("roleName"));
		// The level goes in as the number 3 and is checked as the string the server recorded.
		assertEquals("3", server.roles.get(0).get("roleLevel"));
		assertEquals("s1", server.roles.get(0).get("serverID"));
	}

	@Test
	public void webPayPage() throws Exception {
		// Each pass ends the pay page in a different way. The success URL should give code 10, the
		// failed URL 11, and both the on-screen back mark and the back key 33.
		String[] ways = { "https://pay.example/wap/success", "https://pay.example/wap/failed", "back mark", "back key" };
		int[] codes = { 10, 11, 33, 33 };
		for (int i = 0; i < ways.length; i++) {
			activity.Pay(PAY);
			settle();
			// Pay must open WebPayActivity with the page in the url extra: a pay/web path on the
			// test server that carries an order ID.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
			String page = intent.getStringExtra("url");
			assertTrue(page, page.startsWith(url + "/pay/web?orderID="));

			WebPayActivity payPage = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
			// The WebView is the last child of the page's root layout, and the WebView must have
			// loaded exactly the page from the intent.
			ViewGroup layout = (ViewGroup) ((ViewGroup) payPage.findViewById(android.R.id.content)).getChildAt(0);
			WebView webView = (WebView) layout.getChildAt(layout.getChildCount() - 1);
			assertEquals(page, shadowOf(webView).getLastLoadedUrl());
			// The back mark is the first child of the layout's first child.
			if (ways[i].equals("back mark")) {
				((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
			} else if (ways[i].equals("back key")) {
				// Messages are cleared so the checks below see only what the volume key causes: a
				// key other than back neither reports nor closes the page.
				GameScript.clear();
				payPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
				payPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
				assertFalse(GameScript.methods().contains("PayCallback"));
				assertFalse(payPage.isFinishing());
				payPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				payPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else {
				// The success and failed URLs are fed to the page's WebViewClient as if the page
				// had navigated there.
				shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ways[i]);
			}
			// Whatever the way, the result code lands on PayCallback and the page is finishing.
			assertEquals(codes[i], last("PayCallback").getInt("resultCode"));
			assertTrue(payPage.isFinishing());
		}
	}

	@Test
	public void pluginPayIsUnpaid() throws Exception {
		server.stop();
		// A server started with webPay false makes Pay open no page and report unpaid with code
		// 11.
		startServer(false);
		activity.Pay(PAY);
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		JSONObject result = last("PayCallback");
		assertEquals(11, result.getInt("resultCode"));
		assertTrue(result.getString("msg").startsWith("unpaid"));
	}

	@Test
	public void payWithMissingKeyFails() throws Exception {
		// Without productId, productName and payNotifyUrl, Pay fails with 11 and no page opens.
		activity.Pay("{\"price\":600,\"extension\":\"e1\",\"serverId\":\"s1\",\"serverName\":\"One\",\"vip\":\"0\"}");
		settle();
		assertEquals(11, last("PayCallback").getInt("resultCode"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void payWithNoPluginUsesDefaultPayWithoutOrder() throws Exception {
		// Removing LY_PAY_PLUGIN and re-running LYPay init leaves no plugin. With the server also
		// down, the message is the missing-plugin one, not the sdk pay failed. that
		// payWithFailedOrderRequest gets from the same stopped server.
		LYSDK.getInstance().getParams().properties.remove("LY_PAY_PLUGIN");
		LYPay.getInstance().init();
		server.stop();
		activity.Pay(PAY);
		settle();
		JSONObject result = last("PayCallback");
		assertEquals(11, result.getInt("resultCode"));
		assertEquals("no pay plugin.", result.getString("msg"));
	}

	@Test
	public void payWithFailedOrderRequest() throws Exception {
		server.stop();
		activity.Pay(PAY);
		settle();
		JSONObject result = last("PayCallback");
		assertEquals(11, result.getInt("resultCode"));
		assertEquals("sdk pay failed.", result.getString("msg"));
	}

	@Test
	public void realNameNeedsLogin() {
		// The answer here is the bare code as a string, not JSON: fail before any Login, success
		// after one.
		activity.OnRealNameRegister();
		settle();
		assertEquals(String.valueOf(LYSDK.CODE_REAL_NAME_FAIL), GameScript.last("OnRealNameRegisterCallback"));
		activity.Login();
		settle();
		activity.OnRealNameRegister();
		settle();
		assertEquals(String.valueOf(LYSDK.CODE_REAL_NAME_SUCCESS), GameScript.last("OnRealNameRegisterCallback"));
	}

	@Test
	public void initParams() throws Exception {
		// Keys are split on ';' and unknown keys are left out, so only LY_APPID comes back. The
		// result is read without settle(), so it is already sent when the call returns.
		activity.getInitParams("LY_APPID;NOPE");
		JSONObject params = last("ParamsContentCallBack");
		assertEquals(1, params.length());
		assertEquals("1001", params.getString("LY_APPID"));
		// When no key is known, the answer is an empty string rather than an empty JSON object.
		activity.getInitParams("NOPE");
		assertEquals("", GameScript.last("ParamsContentCallBack"));
	}

	@Test
	public void exitAndLogout() {
		activity.ExitSDK();
		activity.LogOut();
		settle();
		assertEquals(String.valueOf(LYSDK.CODE_EXIT_SUCCESS), GameScript.last("OnExitCallback"));
		assertNull(GameScript.last("OnLogOutCallback"));
	}
}
