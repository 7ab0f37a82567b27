/*
 * An immutable record of a sign-in answer: success flag, numeric and SDK user ids, names, session
 * token and extension. The no-argument form gives suc false, userID 0 and empty strings rather
 * than nulls, so callers can read the fields of a failed sign-in without null checks.
 */
package com.ly.sdk.verify;

/** The LY server's answer to a sign-in. One made with no arguments is a failed sign-in. */
public class UToken {

	private final boolean suc;
	private final int userID;
	private final String sdkUserID;
	private final String username;
	private final String sdkUsername;
	private final String token;
	private final String extension;

	public UToken() {
		this(false, 0, "", "", "", "", "");
	}

	/**
	 * LYProxy.auth fills the strings through optString, so they are empty rather than null when
	 * the server leaves them out.
	 */
	public UToken(boolean suc, int userID, String sdkUserID, String username, String sdkUsername,
			String token, String extension) {
		this.suc = suc;
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.username = username;
		this.sdkUsername = sdkUsername;
		this.token = token;
		this.extension = extension;
	}

	public boolean isSuc() {
		return suc;
	}

	public int getUserID() {
		return userID;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public String getUsername() {
		return username;
	}

	public String getSdkUsername() {
		return sdkUsername;
	}

	public String getToken() {
		return token;
	}

	public String getExtension() {
		return extension;
	}
}
