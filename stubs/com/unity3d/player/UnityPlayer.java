// Stand-in for the Unity engine's UnityPlayer: it records each message sent to the game's scripts.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** Each message as {object, method, message}, in the order sent. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, methodName, message });
		}
	}
}
