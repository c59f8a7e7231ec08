/*
 * Writes bitmaps to JPEG files and copies an existing image file into the shared image collection.
 * saveJPEG_After is a self-contained write. insertImage2 inserts a MediaStore row, streams the
 * file's bytes into it, then queries the row for its on-disk path, and deletes the row again if
 * any of those steps throws.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

	/**
	 * Writes the bitmap as JPEG to path, creating its folder first. On failure the stack trace is
	 * printed and no file is left to read.
	 */
	public static void saveJPEG_After(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		// The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream throws
		// and the catch below handles it.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like MediaStore.Images.Media.insertImage, but from a file. Returns {the entry's URI, the
	 * gallery file's path}, or {null, imagePath} when the entry could not be made.
	 */
	public static String[] insertImage2(ContentResolver cr, String imagePath, String name, String description)
			throws FileNotFoundException {
		// This stream is opened before the try, so a missing file throws FileNotFoundException to
		// the caller instead of yielding {null, imagePath}. The finally block closes it on every
		// later path.
		InputStream in = new FileInputStream(imagePath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		Uri url = null;
		try {
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = cr.openOutputStream(url)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			}
			String path = null;
			// An empty or null cursor leaves path null, so the second element can be null even
			// when the insert succeeds.
			try (Cursor cursor = cr.query(url, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
				if (cursor != null && cursor.moveToFirst())
					path = cursor.getString(0);
			}
			return new String[]{url.toString(), path};
		} catch (Exception e) {
			Log.e("BitmapUtil", "Failed to insert image", e);
			// Removes the row made before the copy failed, so no empty entry stays in the
			// collection.
			if (url != null)
				cr.delete(url, null, null);
			return new String[]{null, imagePath};
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
