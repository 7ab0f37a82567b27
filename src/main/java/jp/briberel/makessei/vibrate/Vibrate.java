/*
 * Vibrates the device for a given number of milliseconds from a background AsyncTask, and drops
 * calls made while an earlier task is still running.
 */
package jp.briberel.makessei.vibrate;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Vibrator;

public class Vibrate {
	private Vibrator mVibrator;

	public void Initialize(Activity activity){
		mVibrator =(Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Set on the calling thread and cleared in onPostExecute on the UI thread, so overlapping
	 * calls are ignored.
	 */
	private boolean isVibrate;
	public void Vibrate(int vibrateTime){
		if(isVibrate){ return; }
		isVibrate = true;
		(new AsyncTask<Integer, Void, Void>() {
			@Override
			protected Void doInBackground(Integer... vibrateTime) {
				mVibrator.vibrate(vibrateTime[0]);
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
				isVibrate = false;
			}
		}).execute(vibrateTime);
	}
}
