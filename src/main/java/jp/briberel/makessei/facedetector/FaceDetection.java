/*
 * Finds a face in an image file off the calling thread and reports to the Unity object
 * AndroidMessageReceiver through UnitySendMessage. The isRunning flag allows one detection at a
 * time, and a call made while one runs is dropped with no message. A hit goes to FoundFace as "x,
 * y, confidence" for the first face's midpoint; a miss or an error goes to NotFoundFace with a
 * reason string.
 */
package jp.briberel.makessei.facedetector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

public class FaceDetection
{
	Activity activity;
	boolean isRunning = false;

	public void Initialize(Activity activity)
	{
		this.activity = activity;
	}

	public void DetectFace(final String path)
	{
		try
		{
			if( !isRunning )
			{
				isRunning = true;

				// 画像の取得.
				Bitmap image = BitmapFactory.decodeFile(path);
				// decodeFile gives null for a missing or undecodable file; the flag is cleared
				// before reporting so later calls are accepted.
				if( image == null )
				{
					isRunning = false;
					UnityPlayer.UnitySendMessage("AndroidMessageReceiver", "NotFoundFace", "image == null");
					return;
				}

				// 顔検出.
				new AsyncTask<Bitmap, String, String>()
				{
					@Override
					protected String doInBackground(Bitmap... param)
					{
						// 画像の取得.
						Bitmap image = param[0];

						// face detection: first convert the image from RGBA to RGB 565.
						android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[2];

						// The platform face detector only takes RGB_565 bitmaps, hence the copy.
						Bitmap bitmap565 = image.copy(Bitmap.Config.RGB_565, true);

						android.media.FaceDetector faceDetector = new android.media.FaceDetector(bitmap565.getWidth(), bitmap565.getHeight(), faces.length);
						int numFaces = faceDetector.findFaces(bitmap565, faces);

						if (numFaces > 0)
						{
							android.graphics.PointF pointF = new android.graphics.PointF();
							faces[0].getMidPoint(pointF);
							String location = pointF.x + ", ";
							location = location + pointF.y + ", ";
							location = location + faces[0].confidence();
							return location;
						}
						else
						{
							return null;
						}
					}

					@Override
					protected void onPostExecute(String result)
					{
						// Cleared before messaging, so a new request is accepted as soon as a
						// result has been sent.
						isRunning = false;
						if (result != null)
						{
							UnityPlayer.UnitySendMessage("AndroidMessageReceiver", "FoundFace", result);
						}
						else
						{
							UnityPlayer.UnitySendMessage("AndroidMessageReceiver", "NotFoundFace", "");
						}
					}
				}.execute(image);
			}
		}
		catch( Exception e)
		{
			UnityPlayer.UnitySendMessage("AndroidMessageReceiver", "NotFoundFace", e.toString());
			isRunning = false;
		}
	}
}
