// Stand-in for the analytics SDK's TeaAgent: it counts the calls.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaAgent {

	public static int resumes;
	public static int pauses;

	public static void onResume(Context context) {
		resumes++;
	}

	public static void onPause(Context context) {
		pauses++;
	}
}
