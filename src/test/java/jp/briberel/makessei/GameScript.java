package jp.briberel.makessei;

import static org.junit.Assert.fail;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/** What the game's scripts read: the messages sent to Unity. */
public final class GameScript {

	private GameScript() {
	}

	public static void clear() {
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
	}

	/** The methods called on Unity, oldest first. */
	public static List<String> methods() {
		List<String> methods = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String[] message : UnityPlayer.messages) {
				methods.add(message[1]);
			}
		}
		return methods;
	}

	/** The last message sent to that method. */
	public static String last(String method) {
		synchronized (UnityPlayer.messages) {
			for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
				if (UnityPlayer.messages.get(i)[1].equals(method)) {
					return UnityPlayer.messages.get(i)[2];
				}
			}
		}
		fail("no message to " + method + " in " + methods());
		return null;
	}
}
