/*
 * Reads and sets a stream volume as a fraction from 0 to 1 through the platform audio service,
 * which Initialize must fetch first. Only audio type 0 maps to a stream, the alarm stream; other
 * types read as 0 and ignore sets.
 */
package jp.briberel.makessei.audiomanager;

import android.app.Activity;
import android.content.Context;

public class AudioManager
{
	private android.media.AudioManager audioManager = null;

	public void Initialize(Activity activity)
	{
		audioManager = (android.media.AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	public float GetVolume(int audioType)
	{
		int stream = -1;
		// 0:アラーム.
		if (audioType == 0)
		{
			stream = android.media.AudioManager.STREAM_ALARM;
		}

		if (stream >= 0)
		{
			int maxVolume = audioManager.getStreamMaxVolume(stream);
			int currentVolume = audioManager.getStreamVolume(stream);

			return (float)currentVolume / maxVolume;
		}

		return 0.0f;
	}

	public void SetVolume(int audioType, float value)
	{
		int stream = -1;
		// 0:アラーム.
		if (audioType == 0)
		{
			stream = android.media.AudioManager.STREAM_ALARM;
		}

		if (stream >= 0)
		{
			int maxVolume = audioManager.getStreamMaxVolume(stream);

			value = Math.min(value, 1.0f);
			value = Math.max(value, 0.0f);

			// The cast truncates: with a maximum of 7 and value 0.1, 7 × 0.1 = 0.7 becomes 0, so
			// the next check lifts any nonzero request to level 1 rather than muting.
			int volume = (int)(maxVolume * value);
			if (value > 0.0f && volume == 0)
			{
				volume = 1;
			}

			audioManager.setStreamVolume(stream, volume, 0);
		}
	}
}
