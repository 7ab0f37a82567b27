/*
 * Exercises each native plugin the way the game's scripts use it, against a freshly built
 * AppActivity and the platform audio service. Tests call a plugin's public methods, then check the
 * Android state it changed through Robolectric shadows. Anything sent to Unity is read through
 * GameScript, which setUp empties. Where an effect lands only on the main looper or after time
 * passes, the test idles the looper, calls settle(), or advances the clock first.
 */
package jp.briberel.makessei;

import static jp.briberel.makessei.start.AppStart.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioTrack;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

import jp.briberel.makessei.audiomanager.AudioManager;
import jp.briberel.makessei.battery.Battery;
import jp.briberel.makessei.camera.CameraViewer;
import jp.briberel.makessei.externalstorageio.ExternalStorageIO;
import jp.briberel.makessei.facedetector.FaceDetection;
import jp.briberel.makessei.mediaplayer.MediaPlayer;
import jp.briberel.makessei.permissioncheck.PermissionCheck;
import jp.briberel.makessei.playshuttersound.PlayShutterSound;
import jp.briberel.makessei.popupmessage.PopupMessage;
import jp.briberel.makessei.vibrate.Vibrate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The native plugins as the game's scripts create them: new, then Initialize with the activity. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	private AppActivity activity;
	/**
	 * The platform audio manager, written in full because the plugin under test is also named
	 * AudioManager.
	 */
	private android.media.AudioManager audio;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		audio = activity.getSystemService(android.media.AudioManager.class);
		GameScript.clear();
	}

	@Test
	public void volumeOfTheAlarmStream() {
		AudioManager volume = new AudioManager();
		volume.Initialize(activity);
		int max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_ALARM);
		// Index 0 is the alarm stream. The fraction is scaled by the stream's max and truncated,
		// so 0.5 of a max of 7 sets 3, and GetVolume reads back 3/7, not 0.5.
		volume.SetVolume(0, 0.5f);
		assertEquals((int) (max * 0.5f), audio.getStreamVolume(android.media.AudioManager.STREAM_ALARM));
		assertEquals((int) (max * 0.5f) / (float) max, volume.GetVolume(0), 1e-6);
		// A small nonzero fraction still sets 1 instead of the 0 that truncation would give;
		// values above 1 or below 0 read back as 1 and 0.
		volume.SetVolume(0, 0.01f);
		assertEquals(1, audio.getStreamVolume(android.media.AudioManager.STREAM_ALARM));
		volume.SetVolume(0, 3f);
		assertEquals(1f, volume.GetVolume(0), 1e-6);
		volume.SetVolume(0, -1f);
		assertEquals(0f, volume.GetVolume(0), 1e-6);

		int[] before = new int[6];
		for (int stream = 0; stream < before.length; stream++) {
			before[stream] = audio.getStreamVolume(stream);
		}
		// Index 1 changes none of streams 0 to 5 and reads back 0.
		volume.SetVolume(1, 0.9f);
		for (int stream = 0; stream < before.length; stream++) {
			assertEquals(before[stream], audio.getStreamVolume(stream));
		}
		assertEquals(0f, volume.GetVolume(1), 1e-6);
	}

	@Test
	public void batteryFromTheLastBroadcast() {
		Battery battery = new Battery();
		battery.Initialize(activity);
		// Each pair is a broadcast status and the BatteryState it should map to. The level is 40
		// plus that value, so every broadcast has its own level and a stale reading would show.
		int[][] states = { { BatteryManager.BATTERY_STATUS_CHARGING, 1 }, { BatteryManager.BATTERY_STATUS_NOT_CHARGING, 0 },
				{ BatteryManager.BATTERY_STATUS_FULL, 2 }, { BatteryManager.BATTERY_STATUS_UNKNOWN, -1 } };
		for (int[] state : states) {
			activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_STATUS, state[0]).putExtra(BatteryManager.EXTRA_LEVEL, 40 + state[1]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(state[1], battery.BatteryState());
			assertEquals(40 + state[1], battery.BatteryLevel());
		}
	}

	@Test
	public void cameraPictureSize() {
		CameraViewer camera = new CameraViewer();
		camera.Initialize(activity);
		// GetCameraPreviewSizeW and GetCameraPreviewSizeH are checked against the first supported
		// picture size of camera 0.
		android.hardware.Camera.Size first = android.hardware.Camera.open(0).getParameters().getSupportedPictureSizes().get(0);
		assertEquals(first.width, camera.GetCameraPreviewSizeW(0));
		assertEquals(first.height, camera.GetCameraPreviewSizeH(0));
	}

	@Test
	public void pictureFilesUnderDcimCamera() throws Exception {
		ExternalStorageIO storage = new ExternalStorageIO();
		storage.Initialize(activity);
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		byte[] png = { 1, 2, 3 };
		byte[] jpeg = { 4, 5, 6, 7 };
		assertTrue(storage.SavePngImageFile("a.png", png, true));
		assertTrue(storage.SaveJpegImageFile("b.jpg", jpeg, true));
		assertArrayEquals(jpeg, storage.ReadJpegImageFile("b.jpg"));
		// Counts this process's open file descriptors. Fifty more reads must leave fewer than 25
		// extra open, so each read has to close its file.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			storage.ReadJpegImageFile("b.jpg");
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 25);

		ShadowContentResolver gallery = shadowOf(activity.getContentResolver());
		// Each save inserts one media-store row, PNG first. The JPEG row points at its file under
		// DCIM/Camera.
		assertEquals(2, gallery.getInsertStatements().size());
		ContentValues row = gallery.getInsertStatements().get(1).getContentValues();
		assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals(new File(folder, "b.jpg").getPath(), row.getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/png", gallery.getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.Media.MIME_TYPE));

		// Delete removes both the file and its media row. A second delete returns false, and
		// reading the deleted file returns null.
		assertTrue(storage.DeleteFile("b.jpg"));
		assertFalse(new File(folder, "b.jpg").exists());
		assertEquals(1, gallery.getDeleteStatements().size());
		assertFalse(storage.DeleteFile("b.jpg"));
		assertNull(storage.ReadJpegImageFile("b.jpg"));
	}

	@Test
	public void faceDetection() throws Exception {
		FaceDetection detection = new FaceDetection();
		detection.Initialize(activity);
		// A path with no image answers NotFoundFace with the text image == null.
		detection.DetectFace("/no/such/picture.jpg");
		assertEquals("image == null", GameScript.last("NotFoundFace"));

		File picture = new File(activity.getFilesDir(), "face.png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		java.nio.file.Files.write(picture.toPath(), bytes.toByteArray());
		GameScript.clear();
		detection.DetectFace(picture.getPath());
		settle();
		// The host's detector finds no face, so only the not-found answer can come here.
		assertEquals("", GameScript.last("NotFoundFace"));
		assertEquals(1, UnityPlayer.messages.size());
	}

	@Test
	public void bgmLoadPlayPauseRelease() throws Exception {
		MediaPlayer player = new MediaPlayer();
		player.Initialize(activity);
		player.Load(new byte[40 + 1000]);
		// The AudioTrack is private, so it is read by reflection. Stop pauses the track rather
		// than stopping it, and Release both releases it and nulls the field.
		AudioTrack track = (AudioTrack) field(player, "audioTrack");
		assertEquals(AudioTrack.STATE_INITIALIZED, track.getState());
		player.Play();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		player.Stop();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		player.Release();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
		assertNull(field(player, "audioTrack"));
	}

	private static Object field(Object plugin, String name) throws Exception {
		// getDeclaredField looks only at the plugin's own class, not at its superclasses.
		Field field = plugin.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(plugin);
	}

	@Test
	public void permissionGrantedAtOnce() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With CAMERA already granted, CheckPermission returns true without asking, so no answer
		// is used and no request is recorded.
		assertTrue(checkOffUiThread(null));
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void permissionDeniedThenReasonThenGranted() throws Exception {
		// The rationale flag makes the plugin show a reason dialog after the first denial. The
		// first request is denied, the dialog's positive button is clicked, and the second request
		// is granted.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		assertTrue(checkOffUiThread(new boolean[] { false, true }));
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Camera", shadowOf(reason).getTitle());
		assertEquals("To take pictures", shadowOf(reason).getMessage());
	}

	/** Runs CheckPermission on a thread of its own and answers each request with the next of answers. */
	private boolean checkOffUiThread(boolean[] answers) throws Exception {
		PermissionCheck check = new PermissionCheck();
		check.Initialize(activity);
		FutureTask<Boolean> task = new FutureTask<Boolean>(
				() -> check.CheckPermission(Manifest.permission.CAMERA, "Camera", "To take pictures"));
		new Thread(task).start();
		ShadowActivity.PermissionsRequest answered = null;
		int next = 0;
		// Each round idles the main looper, answers any new request, clicks OK on a showing
		// dialog, then sleeps briefly so the plugin's thread can move on.
		while (!task.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			// Requests are compared by identity, so one that is still reported as the last request
			// is answered only once.
			if (request != null && request != answered) {
				answered = request;
				boolean grant = answers[next++];
				if (grant) {
					// The grant is also applied to the application, so a later check by the plugin
					// agrees with the result passed to onRequestPermissionsResult.
					shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
				}
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
						new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			Thread.sleep(5);
		}
		// Every supplied answer must have been used; with no answers, no request may have been
		// made.
		assertEquals(answers == null ? 0 : answers.length, next);
		return task.get();
	}

	@Test
	public void shutterSoundRestoresVolumes() throws Exception {
		// The media reports a 300 ms duration, so advancing the looper 300 ms below reaches the
		// end of the sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		audio.setStreamVolume(android.media.AudioManager.STREAM_ALARM, 6, 0);
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 9, 0);
		shadowOf(audio).setOutputDevices(java.util.Collections.singletonList(
				AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
		PlayShutterSound shutter = new PlayShutterSound();
		shutter.Initialize(activity);
		// It is called twice. The volumes restored at the end are still 6 and 9, so the second
		// call does not save the already-changed ones.
		shutter.PlayShutterSound();
		shutter.PlayShutterSound();
		android.media.MediaPlayer player = (android.media.MediaPlayer) field(shutter, "mediaPlayer");
		assertTrue(player.isPlaying());
		// While it plays, the sound goes to the speaker even with a wired headset attached. The
		// alarm stream sits at half its max and music drops to 1.
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(audio.getStreamMaxVolume(android.media.AudioManager.STREAM_ALARM) / 2,
				audio.getStreamVolume(android.media.AudioManager.STREAM_ALARM));
		assertEquals(1, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));

		// Reaching the end of the sound stops it and puts back both volumes and the speaker
		// setting.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(player.isPlaying());
		assertEquals(6, audio.getStreamVolume(android.media.AudioManager.STREAM_ALARM));
		assertEquals(9, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		assertFalse(audio.isSpeakerphoneOn());
		shutter.Release();
	}

	@Test
	public void popupMessage() {
		PopupMessage popup = new PopupMessage();
		popup.Initialize(activity);
		popup.PopupMessage("Notice", "Saved.");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Notice", shadowOf(dialog).getTitle());
		assertEquals("Saved.", shadowOf(dialog).getMessage());
		// The dialog carries the given title and message, with a positive button labelled OK.
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void vibrateDropsCallsDuringOne() {
		Vibrate vibrate = new Vibrate();
		vibrate.Initialize(activity);
		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		vibrate.Vibrate(300);
		// A call made while a vibration runs is dropped: the 800 ms request leaves the 300 ms one
		// in place, and after settle() a new 500 ms call takes effect.
		vibrate.Vibrate(800);
		settle();
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		vibrate.Vibrate(500);
		settle();
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}
}
