/*
 * The Builder fills one private CompressHelper. compressToFile decodes a file, scales it through
 * compressToBitmap, saves it with BitmapUtil at the set quality into the set folder, and recycles
 * both bitmaps. Output goes to the app cache folder unless another folder is set.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.utils.ompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.sytavik.wbpalmstar.plugin.uexcamera.utils.BitmapUtil;

import java.io.File;

/**
 * Scales an image to fit within maxWidth x maxHeight, keeping its aspect ratio and never
 * enlarging it.
 */
public class CompressHelper {

	private String fileName;
	private String destinationDirectoryPath;
	/**
	 * Limits left unset stay 0, which makes the ratio 0 and the output 1x1.
	 */
	private float maxWidth;
	private float maxHeight;
	private int quality;

	private CompressHelper() {
	}

	/**
	 * Writes the scaled image as JPEG to exactly destinationDirectoryPath/fileName and returns
	 * that file.
	 */
	public File compressToFile(File file) {
		// decodeFile returns null for an unreadable file, and compressToBitmap then throws.
		Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
		Bitmap scaled = compressToBitmap(source);
		File dest = new File(destinationDirectoryPath, fileName);
		BitmapUtil.saveJPEG_After(scaled, dest.getAbsolutePath(), quality);
		// Recycling both works because compressToBitmap never hands back its input.
		scaled.recycle();
		source.recycle();
		return dest;
	}

	/**
	 * Returns a new scaled bitmap; the source is left to the caller.
	 */
	public Bitmap compressToBitmap(Bitmap bitmap) {
		// Example: 1200x900 with limits 600x600 gives min(0.5, 0.667) = 0.5, so 600x450. The outer
		// min caps the ratio at 1.
		float ratio = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
		int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
		int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can return its input when the size is unchanged, so a copy keeps the
		// result separate from the source.
		return scaled != bitmap ? scaled : bitmap.copy(bitmap.getConfig(), true);
	}

	public static class Builder {
		/**
		 * build returns this same object, so setters called after build still change it.
		 */
		private final CompressHelper helper = new CompressHelper();

		public Builder(Context context) {
			helper.destinationDirectoryPath = context.getCacheDir().getPath();
		}

		public Builder setFileName(String fileName) {
			helper.fileName = fileName;
			return this;
		}

		public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
			helper.destinationDirectoryPath = destinationDirectoryPath;
			return this;
		}

		public Builder setMaxWidth(float maxWidth) {
			helper.maxWidth = maxWidth;
			return this;
		}

		public Builder setMaxHeight(float maxHeight) {
			helper.maxHeight = maxHeight;
			return this;
		}

		public Builder setQuality(int quality) {
			helper.quality = quality;
			return this;
		}

		public CompressHelper build() {
			return helper;
		}
	}
}
