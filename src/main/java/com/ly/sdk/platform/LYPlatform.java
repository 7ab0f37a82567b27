/*
 * Each entry point hands off to LYSDK, LYPay or LYProxy. init must come first, because it stores
 * the activity and listener and loads the settings that the server requests read.
 */
package com.ly.sdk.platform;

import android.app.Activity;
import android.os.AsyncTask;

import com.ly.sdk.LYSDK;
import com.ly.sdk.LYSDKParam;
import com.ly.sdk.PayParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.plugin.LYPay;
import com.ly.sdk.utils.GUtils;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.UToken;

/**
 * What the game calls. Server requests run on a background thread, and their results reach the
 * listener on the UI thread.
 */
public class LYPlatform {

	private static LYPlatform instance;

	private LYPlatform() {
	}

	public static LYPlatform getInstance() {
		if (instance == null) {
			instance = new LYPlatform();
		}
		return instance;
	}

	/**
	 * LYSDK is set up before LYPay.init runs, and init success is reported without checking either
	 * step.
	 */
	public void init(Activity activity, LYInitListener listener) {
		LYSDK.getInstance().init(activity, listener);
		LYPay.getInstance().init();
		LYSDK.getInstance().onResult(LYSDK.CODE_INIT_SUCCESS, "init success");
	}

	public void login(final Activity activity) {
		// The device id is read on the calling thread, before the task starts.
		final String deviceId = GUtils.getDeviceID(activity);
		new AsyncTask<Void, Void, UToken>() {
			@Override
			protected UToken doInBackground(Void... args) {
				return LYProxy.auth(deviceId);
			}

			@Override
			protected void onPostExecute(UToken token) {
				// Runs on the UI thread. auth never returns null, so a failed request arrives here
				// as an unsuccessful token.
				LYSDK.getInstance().onLoginResult(token);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void submitExtraData(final UserExtraData data) {
		// The post's answer is discarded and no callback reports it.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				LYProxy.submitExtraData(data);
			}
		});
	}

	public void pay(Activity activity, PayParams data) {
		LYPay.getInstance().pay(data);
	}

	public void realNameRegister() {
		// Only checks that a player is signed in; no request is sent.
		boolean signedIn = LYSDK.getInstance().getToken() != null;
		LYSDK.getInstance().onResult(signedIn ? LYSDK.CODE_REAL_NAME_SUCCESS : LYSDK.CODE_REAL_NAME_FAIL,
				signedIn ? "real name registered" : "not logged in");
	}

	public void getInitParams(Activity activity, String[] names, LYSDKParam.IParamsContent callback) {
		// Reloads the settings asset instead of using the copy cached by init, so it works before
		// init as well. The callback runs at once on this thread.
		callback.getParamsContent(LYSDKParam.load(activity).getParams(names));
	}

	public void exitSDK() {
		LYSDK.getInstance().onResult(LYSDK.CODE_EXIT_SUCCESS, "exit");
	}

	public void logout() {
		LYSDK.getInstance().onLogout();
	}
}
