/*
 * Thin wrapper that saves a bitmap through BitmapUtil at the highest JPEG quality, with the same
 * failure handling.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.utils.ompress;

import android.graphics.Bitmap;

import org.sytavik.wbpalmstar.plugin.uexcamera.utils.BitmapUtil;

public class CompressBitmapUtil2 {

	/**
	 * Writes the bitmap as JPEG at quality 100 to path.
	 */
	public static void saveBitmapFile(Bitmap bitmap, String path) {
		BitmapUtil.saveJPEG_After(bitmap, path, 100);
	}
}
