// Stand-in for the ad SDK's entry point.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

	private static final TTAdManager adManager = new TTAdManager();

	public static TTAdManager getAdManager() {
		return adManager;
	}
}
