package com.ly.sdk.impl;

import com.ly.sdk.IPay;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;

/** The pay used when no plugin is configured: it cannot take money, so every pay fails. */
public class SimpleDefaultPay implements IPay {

	@Override
	public boolean isSupportMethod(String methodName) {
		return false;
	}

	@Override
	public void pay(PayParams data) {
		LYSDK.getInstance().onResult(LYSDK.CODE_PAY_FAIL, "no pay plugin.");
	}
}
