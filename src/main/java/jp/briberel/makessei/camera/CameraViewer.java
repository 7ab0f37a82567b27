/*
 * Opens a camera by index just long enough to read the first entry of its supported picture sizes,
 * releasing it before returning the width or height. Each call opens the camera again, so it
 * throws if another client holds that camera.
 */
package jp.briberel.makessei.camera;

import android.app.Activity;
import android.hardware.Camera;

import java.util.List;

import jp.briberel.makessei.AppActivity;

public class CameraViewer
{
	AppActivity activity;

	public void Initialize(Activity activity)
	{
		this.activity = (AppActivity)activity;
	}

	public void StartCamera()
	{
	}

	public void StopCamera()
	{
	}

	public int GetCameraPreviewSizeW(int cameraNo)
	{
		Camera camera = Camera.open(cameraNo);
		Camera.Parameters cp = camera.getParameters();
		List<Camera.Size> psList = cp.getSupportedPictureSizes();
		camera.release();
		// Index 0 is whichever size the camera lists first, which is not necessarily the largest.
		return psList.get(0).width;
	}

	public int GetCameraPreviewSizeH(int cameraNo)
	{
		Camera camera = Camera.open(cameraNo);
		Camera.Parameters cp = camera.getParameters();
		List<Camera.Size> psList = cp.getSupportedPictureSizes();
		camera.release();
		return psList.get(0).height;
	}
}
