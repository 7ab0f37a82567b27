// Stand-in for the ad SDK's ad loader: it hands over a stand-in reward ad on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

	public interface RewardVideoAdListener {
		void onError(int code, String message);

		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();
	}

	public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
				listener.onRewardVideoCached();
			}
		});
	}
}
