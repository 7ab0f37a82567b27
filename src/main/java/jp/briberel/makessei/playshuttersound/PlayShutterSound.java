/*
 * Loads the shutter_sound raw resource into a MediaPlayer on the alarm stream and plays it on
 * demand. Before each playback it lowers the alarm stream to half its maximum and the music stream
 * to 1. When a headset is present it also switches output to the speaker, and a completion
 * listener puts volumes, mode and routing back. Initialize must run before PlayShutterSound.
 * Release frees the players, and after that PlayShutterSound does nothing until Initialize runs
 * again.
 */
package jp.briberel.makessei.playshuttersound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class PlayShutterSound {
	Activity activity;
	
	String[] targetModels = new String[]{"Nexus", "SO"};
	String[] targetBrand = new String[]{"docomo", "SONY"};
	MediaPlayer mediaPlayer = null;
	SoundPool soundPool = null;
	/**
	 * Values saved before playback and written back by the completion listener.
	 */
	int originalVolume = 0;
	int originalMusicVolume = 0;
	int originalMode = 0;
	int soundID = 0;
	
	public void Initialize(Activity activity){
		this.activity = activity;
		String soundFileName = "shutter_sound";
		// Resolved by name at runtime; this gives 0 if the app has no raw resource of that name.
		int resId = activity.getResources().getIdentifier(soundFileName, "raw", activity.getPackageName());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			for(String model: targetModels){
				
				if(Build.MODEL.toUpperCase().contains(model.toUpperCase())){
					break;
				}
			}
			for(String brand: targetBrand){
				if(Build.BRAND.toUpperCase().contains(brand.toUpperCase())){
					break;
				}
			}
			// The attributes take effect only when given before prepare, which create does.
			AudioAttributes attribute = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build(); 
			// MediaPlayer.create prepares the player itself and returns null on failure, which
			// sends PlayShutterSound to the SoundPool branch.
			mediaPlayer = MediaPlayer.create(activity, resId, attribute, ((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId());
		}else{
			// Before Lollipop the player is set up by hand; any failure here is only logged and
			// the player is still kept.
			mediaPlayer = new MediaPlayer();
			try {
				Uri uri = Uri.parse( "android.resource://" + activity.getPackageName() + "/" + resId );
				mediaPlayer.setDataSource( activity, uri );
				mediaPlayer.setAudioStreamType( AudioManager.STREAM_ALARM );
				mediaPlayer.setLooping( false );
				mediaPlayer.prepare();
			} catch (Exception e) {
				// 例外の取得
				android.util.Log.e("MakeS", e.toString());
			}
		}
	}
	
	/**
	 * Each player is released once and then nulled, so a second call does nothing more.
	 */
	public void Release(){
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(soundPool != null){
			soundPool.release();
			soundPool = null;
		}
	}
	
	public void PlayShutterSound(){
		if (mediaPlayer != null){
			try {
				AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
				// Mode is captured on every call, both volumes only when no shutter sound plays (else
				// they are already lowered); the completion listener below restores them.
				originalMode = audioManager.getMode();
				// With a headset, the sound is forced to the speaker through
				// AudioSystem.setForceUse, reached by reflection; a failure there is logged and
				// playback goes on.
				if (isHeadsetOn()){
					audioManager.setMode(AudioManager.MODE_CURRENT);
					audioManager.setSpeakerphoneOn(true);
					try {
						Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
						Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
						// The completion listener repeats this call with 0 as the second argument.
						setForceUse.invoke(null, 1, 1);
					} catch (Exception e) {
						// 例外の取得
						android.util.Log.e("MakeS", e.toString());
					}
				}
				
				if (!mediaPlayer.isPlaying()){
					originalVolume = audioManager.getStreamVolume( AudioManager.STREAM_ALARM );
					originalMusicVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
				}
				// Half of the alarm maximum, truncated: a maximum of 7 gives (int)3.5 = 3.
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.5f), 0);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
				// Set anew on each call and reads the fields, so it restores whatever was last
				// saved; it checks the headset again at completion rather than reusing the earlier
				// answer.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {	
					@Override
					public void onCompletion(MediaPlayer mp) {
						AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamVolume( AudioManager.STREAM_ALARM, originalVolume, 0 );
						audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, originalMusicVolume, 0 );
						if(isHeadsetOn()){
							audioManager.setMode(originalMode);
							audioManager.setSpeakerphoneOn(false);
							try {
								Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
								Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
								setForceUse.invoke(null, 1, 0);
							} catch (Exception e) {
								// 例外の取得
								android.util.Log.e("MakeS", e.toString());
							}
						}
					}
				});
		        // Rewinding first means a call made during playback restarts the sound from the
		        // beginning.
		        mediaPlayer.seekTo(0);	
	            mediaPlayer.start();
			} catch (Exception e) {
				// 例外の取得
				android.util.Log.e("MakeS", e.toString());
			}
		}else{
			if(soundPool != null){
				// SoundPool.play returns 0 on failure; one retry follows after 10 ms, and its
				// result is not checked.
				if(soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 1f) == 0){
					// 一度目の失敗時再生をリトライ
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						// 例外の取得
						android.util.Log.e("MakeS", e.toString());
					}
					soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 1f);
				}
			}
		}
	}
	
	// ヘッドフォンが接続されているかを返す
	// 返り値 true : ヘッドフォン接続時、false : ヘッドフォン未接続時
	private boolean isHeadsetOn(){
		AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		// Below Android 6.0 only the wired headset and A2DP flags are checked, so SCO output is
		// not counted there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn());
		}else{
			// Only wired headphones or headsets, Bluetooth A2DP and SCO outputs count as a headset.
			AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
			for(int i = 0; i < audioDevices.length; i++) {
				AudioDeviceInfo deviceInfo = audioDevices[i];
				if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
					return true;
				}
			}
			return false;
		}
}

}
