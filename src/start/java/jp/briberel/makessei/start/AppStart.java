/*
 * Drives the app from a script read line by line from standard input and echoes every effect to
 * standard output. run starts the local LY server and builds and resumes MainActivity. For each
 * line it finds a method on the activity or on a plugin created on first use, and invokes it on a
 * worker thread while pumping the main looper. Afterwards it reports messages, dialogs, alarms and
 * started activities. Input is shared: a permission prompt or dialog that blocks a call takes the
 * next line, and once the web pay page is open it takes Link and Back. settle is the wait for
 * quiet used after every step.
 */
package jp.briberel.makessei.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ly.sdk.LYSDKParam;
import com.ly.sdk.WebPayActivity;
import com.ly.server.LYServer;
import com.obnelor.makes.taptap.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs the app under Robolectric, the Android host here, with the LY server stand-in,
 * then takes calls a game script would make, one a line, from standard input:
 * "Method args…" on the running activity, "Class.Method args…" on a plugin under
 * jp.briberel.makessei. After each it prints the return value and every UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Plugin classes, relative to jp.briberel.makessei. plugin() matches on the part after the
	 * dot, so the script name Alarm resolves to alarm.Alarm.
	 */
	static final String[] PLUGINS = { "alarm.Alarm", "audiomanager.AudioManager", "battery.Battery",
			"calendarmanager.CalendarManager", "camera.CameraViewer", "externalstorageio.ExternalStorageIO",
			"facedetector.FaceDetection", "mediaplayer.MediaPlayer", "notification.Notification",
			"permissioncheck.PermissionCheck", "playshuttersound.PlayShutterSound", "popupmessage.PopupMessage",
			"vibrate.Vibrate" };

	/**
	 * Plugins created so far, keyed by the short name typed in the script, so each one is created
	 * and initialized once.
	 */
	private final Map<String, Object> plugins = new HashMap<String, Object>();
	private BufferedReader in;
	private MainActivity activity;
	private WebPayActivity webPay;
	/**
	 * Index into UnityPlayer.messages up to which report has printed; only newer messages are
	 * echoed.
	 */
	private int printedMessages;
	/**
	 * The last permission request already handled, compared by identity so the same request is
	 * never asked twice.
	 */
	private Object seenRequest;
	/**
	 * The dialog already printed, so report and answerUser each show it once.
	 */
	private AlertDialog seenDialog;
	/**
	 * The dialog most recently seen as the latest, and when it became so; answerUser uses both for
	 * its 500 ms wait.
	 */
	private AlertDialog waitingDialog;
	private long waitingSince;
	/**
	 * The alarm list as last printed; report prints only when the list changes.
	 */
	private String alarms = "";

	@Test
	public void run() throws Exception {
		// The host plays every sound of the app as a short clip, and its battery is charging at 80%.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Sent as sticky, so a receiver registered later still gets the charging status and level
		// 80 of 100 at once.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		String url = LYSDKParam.load(RuntimeEnvironment.getApplication()).getString("LY_SERVER_URL");
		// Web pay is off only when the webpay system property is exactly "false"; unset means on.
		LYServer server = new LYServer(url, !"false".equals(System.getProperty("webpay")));
		server.start();
		try {
			// setup() drives create, start and resume; settle then drains the work those steps
			// posted.
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
			System.out.println("MainActivity resumed; external storage "
					+ android.os.Environment.getExternalStorageDirectory() + ", app files " + activity.getFilesDir());
			// A request made during startup is marked as seen, so answerUser does not prompt for
			// it again during the first call.
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			seenRequest = request;
			if (request != null) {
				System.out.println("permissions requested (code " + request.requestCode + "): "
						+ Arrays.toString(request.requestedPermissions));
			}
			report();
			in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			// Blank lines and lines starting with # are skipped. End of input ends the loop, and
			// the server is then stopped.
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					Object result = call(line);
					// A byte[] result is shown by its length only: a 1024-byte result prints
					// byte[1024].
					System.out.println("= " + (result instanceof byte[] ? "byte[" + ((byte[]) result).length + "]" : result));
				} catch (Exception e) {
					// Prints the innermost cause, because FutureTask and reflection wrap the real
					// exception in ExecutionException and InvocationTargetException.
					Throwable cause = e;
					while (cause.getCause() != null) {
						cause = cause.getCause();
					}
					System.out.println("! " + cause);
				}
				report();
			}
		} finally {
			// Stops the server even if startup or a call throws.
			server.stop();
		}
	}

	/**
	 * Calls one line on a thread of its own, as the game's scripts do from theirs, while the UI
	 * thread runs. A permission request or dialog that the call waits on is answered from the
	 * next line of input.
	 */
	private Object call(String line) throws Exception {
		String[] parts = line.split("\\s+", 2);
		String rest = parts.length > 1 ? parts[1] : "";
		// Link and Back go to the pay page only while it is open; otherwise they are looked up as
		// activity methods.
		if (webPay != null && (parts[0].equals("Link") || parts[0].equals("Back"))) {
			return webPage(parts[0], rest);
		}
		Object target = activity;
		String name = parts[0];
		int dot = name.indexOf('.');
		// dot > 0, so a leading dot is not taken as a plugin prefix; "X.Y args" calls Y on the
		// plugin named X.
		if (dot > 0) {
			target = plugin(name.substring(0, dot));
			name = name.substring(dot + 1);
		}
		Method method = null;
		// Matches by name alone and keeps the last public method found, so overloads are not told
		// apart. The arguments are then parsed for that method's parameter types.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				method = m;
			}
		}
		if (method == null) {
			throw new NoSuchMethodException(line);
		}
		final Object self = target;
		final Method m = method;
		final Object[] args = arguments(method.getParameterTypes(), rest);
		// Looper.prepare gives the worker thread a looper, so code that makes a Handler on the
		// calling thread does not throw.
		FutureTask<Object> task = new FutureTask<Object>(() -> {
			Looper.prepare();
			return m.invoke(self, args);
		});
		new Thread(task, "UnityMain").start();
		// While the call runs, the main looper is drained and new permission requests or dialogs
		// are answered, so a call that waits on the UI thread can finish. The 5 ms sleep keeps the
		// loop from spinning.
		while (!task.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			answerUser();
			Thread.sleep(5);
		}
		settle();
		// task.get rethrows the call's exception wrapped in ExecutionException, which run unwraps;
		// a void method prints as "void".
		return m.getReturnType() == void.class ? "void" : task.get();
	}

	/** The player on the web pay page: follows a link there, or presses back. */
	private Object webPage(String action, String url) {
		if (action.equals("Back")) {
			// A full down and up pair, as a real key press delivers, so handlers keyed on either
			// action see it.
			webPay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			webPay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			WebView view = findWebView(webPay.getWindow().getDecorView());
			// Asks the page's WebViewClient whether it takes the URL, as the WebView does when a
			// link is followed.
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		}
		settle();
		boolean finished = webPay.isFinishing();
		// Once the page is finishing, webPay is cleared, so Link and Back go back to being
		// activity methods.
		if (finished) {
			webPay = null;
		}
		return finished ? "pay page closed" : "pay page open";
	}

	/**
	 * Depth-first search of the view tree; returns the first WebView found, or null.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The user's answer to a permission request or a dialog that a call waits on. */
	private void answerUser() throws Exception {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Only a request object not seen before raises a prompt.
		if (request != null && request != seenRequest) {
			seenRequest = request;
			System.out.println("permission asked: " + Arrays.toString(request.requestedPermissions) + " (y to grant)");
			// Any answer but y, end of input included, denies.
			boolean granted = "y".equalsIgnoreCase(nextLine());
			// The array starts as zeros, which equal PERMISSION_GRANTED, so only the deny path has
			// to fill it.
			int[] results = new int[request.requestedPermissions.length];
			if (granted) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			} else {
				Arrays.fill(results, PackageManager.PERMISSION_DENIED);
			}
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog is answered only after it has stayed the latest for over 500 ms, so one that
		// the call shows and closes quickly raises no prompt.
		if (dialog != waitingDialog) {
			waitingDialog = dialog;
			waitingSince = System.currentTimeMillis();
		} else if (dialog != null && dialog != seenDialog && dialog.isShowing()
				&& System.currentTimeMillis() - waitingSince > 500) {
			printDialog(dialog);
			System.out.println("(enter to press OK)");
			nextLine();
			// Presses the positive button, whatever the user typed.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	private String nextLine() throws Exception {
		String line = in.readLine();
		System.out.println("> " + line);
		// End of input reads as an empty answer.
		return line == null ? "" : line.trim();
	}

	private void printDialog(AlertDialog dialog) {
		seenDialog = dialog;
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
	}

	/** Prints what the app did: new messages to Unity, a dialog it shows, activities it started. */
	private void report() {
		// Holds the list's lock while it prints the messages not yet printed.
		synchronized (UnityPlayer.messages) {
			for (; printedMessages < UnityPlayer.messages.size(); printedMessages++) {
				String[] message = UnityPlayer.messages.get(printedMessages);
				System.out.println("UnitySendMessage(" + message[0] + ", " + message[1] + ", " + message[2] + ")");
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != seenDialog && dialog.isShowing()) {
			printDialog(dialog);
		}
		// The whole alarm list is rebuilt each time and compared as text, so a change in any alarm
		// reprints all of them. Each alarm gives a line with the receiver's short class name, its
		// ID extra (-1 if absent) and its trigger time.
		StringBuilder scheduled = new StringBuilder();
		AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			scheduled.append("\n  ").append(intent.getComponent().getShortClassName()).append(" ID ")
					.append(intent.getIntExtra("ID", -1)).append(" at ").append(new Date(alarm.getTriggerAtMs()));
		}
		if (!scheduled.toString().equals(alarms)) {
			alarms = scheduled.toString();
			System.out.println("alarms set:" + (alarms.isEmpty() ? " none" : alarms));
		}
		// Drains every activity started since the last report; permission-request intents are
		// skipped because answerUser handles them.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
				continue;
			}
			System.out.println("started: " + intent + (intent.getData() != null ? " " + intent.getData() + " " + intent.getType() : ""));
			// The pay page is built as a real activity from its intent, so its WebView can be
			// driven by Link and Back.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WebPayActivity.class.getName())) {
				webPay = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
				settle();
				System.out.println("pay page loaded: " + shadowOf(findWebView(webPay.getWindow().getDecorView())).getLastLoadedUrl()
						+ " (Link <url> follows a link there, Back leaves it)");
			}
		}
	}

	private Object plugin(String className) throws Exception {
		// A plugin is created and given the activity through Initialize(Activity) only on its
		// first use.
		Object plugin = plugins.get(className);
		if (plugin == null) {
			for (String name : PLUGINS) {
				if (name.endsWith("." + className)) {
					// An unknown name leaves plugin null, which makes the check below throw
					// ClassNotFoundException.
					plugin = Class.forName("jp.briberel.makessei." + name).getConstructor().newInstance();
					plugin.getClass().getMethod("Initialize", Activity.class).invoke(plugin, activity);
					plugins.put(className, plugin);
				}
			}
		}
		if (plugin == null) {
			throw new ClassNotFoundException(className);
		}
		return plugin;
	}

	/** int, float, boolean and String from words; a last String takes the rest; byte[] a file's bytes. */
	static Object[] arguments(Class<?>[] types, String rest) throws Exception {
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			String word = rest;
			// Every parameter takes one word, except a String in last place, which takes the whole
			// rest of the line. Types (int, String) with "3 hello world" give 3 and "hello world";
			// types (String, int) with "a 5" give "a" and 5.
			if (i < types.length - 1 || types[i] != String.class) {
				// A missing word comes out as an empty string, which int and float parsing reject
				// with NumberFormatException.
				String[] parts = rest.split("\\s+", 2);
				word = parts[0];
				rest = parts.length > 1 ? parts[1] : "";
			}
			if (types[i] == int.class) {
				args[i] = Integer.parseInt(word);
			} else if (types[i] == float.class) {
				args[i] = Float.parseFloat(word);
			} else if (types[i] == boolean.class) {
				// Anything but "true", in any letter case, parses as false.
				args[i] = Boolean.parseBoolean(word);
			} else if (types[i] == byte[].class) {
				// The word is a file path, and the parameter gets that file's bytes.
				args[i] = Files.readAllBytes(Paths.get(word));
			} else {
				// Any other parameter type receives the word as a String.
				args[i] = word;
			}
		}
		return args;
	}

	/** Lets the UI thread and the background tasks finish what they have. */
	public static void settle() {
		// AsyncTask's shared pool is cast to ThreadPoolExecutor so its active count and queue can
		// be read.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Needs three quiet rounds in a row, about 60 ms, each with an idle main looper and no
		// pool work. Any busy round resets the count, so work that posts more work is waited out.
		for (int quiet = 0; quiet < 3;) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without waiting any further.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
