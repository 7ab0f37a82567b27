/*
 * A pay backend answers whether it supports a named method, and starts a payment for the given
 * params.
 */
package com.ly.sdk;

public interface IPay {
	boolean isSupportMethod(String methodName);

	void pay(PayParams data);
}
