/*
 * Holds a lazily created shared instance whose one method rotates a captured photo by the camera's
 * sensor orientation.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

public class CameraUtil {

	private static CameraUtil instance;

	public static synchronized CameraUtil getInstance() {
		if (instance == null)
			instance = new CameraUtil();
		return instance;
	}

	/**
	 * Returns the photo turned upright by the sensor orientation of camera cameraId.
	 */
	public Bitmap setTakePicktrueOrientation(int cameraId, Bitmap bitmap) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		Matrix matrix = new Matrix();
		// The rotation is in degrees: with orientation 90, a 1200x900 photo comes back 900x1200.
		// The source bitmap is not recycled here.
		matrix.postRotate(info.orientation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
