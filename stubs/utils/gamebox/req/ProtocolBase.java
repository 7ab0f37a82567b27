// Stand-in for the store's start-up request: it counts the calls.
package utils.gamebox.req;

import android.app.Activity;

public class ProtocolBase {

	public static int calls;

	public static void postRequest(Activity activity) {
		calls++;
	}
}
