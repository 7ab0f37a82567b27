/*
 * Plays one looping clip through a static AudioTrack on the alarm stream. Load skips a fixed
 * 40-byte header and treats the rest as 8-bit stereo PCM at 22050 Hz, then loops the whole clip
 * without end. Play starts or resumes it, Stop pauses and Release frees the track. Initialize must
 * come first because Load gets the audio service from the stored activity.
 */
package jp.briberel.makessei.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class MediaPlayer
{
	private Activity activity;
	private AudioTrack audioTrack = null;

	public void Initialize( Activity activity )
	{
		this.activity = activity;
	}

	//--- BGM ---
	public void Load(byte[] data)
	{
		final int headerLength = 40;
		final int sampleRate = 22050;

		AudioManager audioService = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		// The track buffer is exactly the bytes after the header: 40,040 bytes of data give
		// 40,000; data of 40 bytes or fewer gives a size AudioTrack rejects.
		int bufSize = data.length - headerLength;
		// A clip loaded before is released first.
		Release();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setLegacyStreamType(AudioManager.STREAM_ALARM)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
			AudioFormat audioFormat = new AudioFormat.Builder()
				.setSampleRate(sampleRate)
				.setEncoding(AudioFormat.ENCODING_PCM_8BIT)
				.setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
				.build();
			audioTrack = new AudioTrack(audioAttributes, audioFormat, bufSize, AudioTrack.MODE_STATIC, audioService.generateAudioSessionId());
		}
		else
		{
			audioTrack = new AudioTrack(AudioManager.STREAM_ALARM, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, bufSize, AudioTrack.MODE_STATIC);
		}
		// Static mode needs the data written before play; the loop end counts frames, so 40,000
		// bytes make 20,000 frames, and a count of -1 repeats forever.
		audioTrack.write(data, headerLength, bufSize);
		// 8bitステレオなので1フレーム2バイト.
		audioTrack.setLoopPoints(0, bufSize / 2, -1);
	}

	public void Play()
	{
		if (audioTrack != null)
		{
			int state = audioTrack.getPlayState();
			// Every state leads to play(); on a paused static track that resumes from the paused
			// position.
			if (state != AudioTrack.PLAYSTATE_PLAYING && state != AudioTrack.PLAYSTATE_PAUSED)
			{
				audioTrack.play();
			}
			else
			{
				audioTrack.play();
			}
		}
	}

	public void Stop()
	{
		if (audioTrack != null)
		{
			// pause() throws IllegalStateException on an uninitialized track, hence the check.
			if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
			{
				audioTrack.pause();
			}
		}
	}

	public void Release()
	{
		if (audioTrack != null)
		{
			Stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
}
