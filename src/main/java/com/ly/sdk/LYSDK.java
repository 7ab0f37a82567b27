/*
 * Holds one shared state: the activity and listener given to init, settings loaded from assets,
 * and the signed-in player's token. Every result code is routed from here to the matching listener
 * callback. Until init sets a listener, onResult only logs, and sign-in and logout results reach
 * no callback. A sign-in result updates the stored token before the listener hears of it, so calls
 * made from inside the callback already see the new player. The lifecycle hooks only log.
 */
package com.ly.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ly.sdk.log.Log;
import com.ly.sdk.platform.LYInitListener;
import com.ly.sdk.verify.UToken;

/**
 * The SDK's state: the activity and listener given at init, the settings and the signed-in
 * player. Results reach the game through the listener.
 */
public class LYSDK {

	/**
	 * Login codes are not in onResult's switch; only onLoginResult hands them to the listener.
	 */
	public static final int CODE_INIT_SUCCESS = 1;
	public static final int CODE_INIT_FAIL = 2;
	public static final int CODE_LOGIN_SUCCESS = 4;
	public static final int CODE_LOGIN_FAIL = 5;
	public static final int CODE_PAY_SUCCESS = 10;
	public static final int CODE_PAY_FAIL = 11;
	public static final int CODE_PAY_CANCEL = 33;
	public static final int CODE_EXIT_SUCCESS = 40;
	public static final int CODE_REAL_NAME_SUCCESS = 50;
	public static final int CODE_REAL_NAME_FAIL = 51;

	private static LYSDK instance;

	private Activity context;
	private LYInitListener listener;
	private LYSDKParam params;
	private UToken token;

	private LYSDK() {
	}

	/**
	 * Created lazily on first call; every caller then shares the same state.
	 */
	public static LYSDK getInstance() {
		if (instance == null) {
			instance = new LYSDK();
		}
		return instance;
	}

	public void init(Activity activity, LYInitListener listener) {
		this.context = activity;
		this.listener = listener;
		// Settings are reloaded on each init. load never returns null, so getParams is null before
		// init and non-null after it, even when the asset is missing.
		this.params = LYSDKParam.load(activity);
	}

	public Activity getContext() {
		return context;
	}

	public LYSDKParam getParams() {
		return params;
	}

	public UToken getToken() {
		return token;
	}

	public void onResult(int code, String msg) {
		Log.d("LYSDK", "onResult code:" + code + ";msg:" + msg);
		if (listener == null) {
			return;
		}
		// Codes outside these cases, the login codes among them, reach no callback.
		switch (code) {
			case CODE_INIT_SUCCESS:
			case CODE_INIT_FAIL:
				listener.onInitResult(code, msg);
				break;
			case CODE_PAY_SUCCESS:
			case CODE_PAY_FAIL:
			case CODE_PAY_CANCEL:
				listener.onPayResult(code, msg);
				break;
			case CODE_EXIT_SUCCESS:
				listener.onExit(code);
				break;
			case CODE_REAL_NAME_SUCCESS:
			case CODE_REAL_NAME_FAIL:
				listener.onRealNameRegister(code);
				break;
		}
	}

	/** A sign-in while a player is signed in is a switch of account. A failed one keeps the player. */
	public void onLoginResult(UToken result) {
		// Computed before the token is replaced: a success counts as a switch only when a player
		// was already signed in. A first success gives onLoginResult(4), a second success gives
		// onSwitchAccount, and a failure gives onLoginResult(5) and keeps the old token.
		boolean switched = token != null && result.isSuc();
		if (result.isSuc()) {
			token = result;
		}
		if (listener == null) {
			return;
		}
		if (switched) {
			listener.onSwitchAccount(result);
		} else {
			listener.onLoginResult(result.isSuc() ? CODE_LOGIN_SUCCESS : CODE_LOGIN_FAIL, result);
		}
	}

	public void onLogout() {
		// With the token cleared, realNameRegister reports failure and getOrder sends an empty
		// userID.
		token = null;
		if (listener != null) {
			listener.onLogout();
		}
	}

	/**
	 * Lifecycle hooks forwarded from the game's activity; each one only writes a debug line.
	 */
	public void onCreate() {
		Log.d("LYSDK", "onCreate");
	}

	public void onStart() {
		Log.d("LYSDK", "onStart");
	}

	public void onResume() {
		Log.d("LYSDK", "onResume");
	}

	public void onPause() {
		Log.d("LYSDK", "onPause");
	}

	public void onStop() {
		Log.d("LYSDK", "onStop");
	}

	public void onRestart() {
		Log.d("LYSDK", "onRestart");
	}

	public void onDestroy() {
		Log.d("LYSDK", "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		Log.d("LYSDK", "onNewIntent");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("LYSDK", "onActivityResult requestCode:" + requestCode + ";resultCode:" + resultCode);
	}
}
