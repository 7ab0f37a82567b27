// Stand-in for the store's plugin hook: it counts the calls.
package com.game.plugin;

import android.app.Activity;

public class protocol {

	public static int calls;

	public static void r(Activity activity) {
		calls++;
	}
}
