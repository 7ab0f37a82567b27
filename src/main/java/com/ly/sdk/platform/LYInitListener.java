/*
 * LYSDK calls these callbacks. None of them fire if init was given a null listener.
 */
package com.ly.sdk.platform;

import com.ly.sdk.verify.UToken;

/** The game's callbacks for the SDK's results. */
public interface LYInitListener {
	void onInitResult(int code, String msg);

	/**
	 * code is 4 on success and 5 on failure; token is the server's answer either way.
	 */
	void onLoginResult(int code, UToken token);

	/**
	 * Called instead of onLoginResult when a sign-in succeeds while a player is already signed in.
	 */
	void onSwitchAccount(UToken token);

	void onLogout();

	void onPayResult(int code, String msg);

	void onExit(int code);

	void onRealNameRegister(int code);
}
