/*
 * Small file helpers for moving, deleting and creating folders; their boolean results are logged
 * or dropped rather than returned.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.utils;

import android.util.Log;

import java.io.File;

public class FileUtil {

	/**
	 * Moves src to dest, creating dest's folder first.
	 */
	public static void moveFile(String src, String dest) {
		File destFile = new File(dest);
		destFile.getParentFile().mkdirs();
		// renameTo does not copy, so a src and dest on different file systems make it fail and
		// only log.
		if (!new File(src).renameTo(destFile))
			Log.e("FileUtil", "moveFile failed: " + src + " -> " + dest);
	}

	public static void deleteSDCardFile(String path) {
		new File(path).delete();
	}

	/**
	 * Creates the folder and its parents when missing.
	 */
	public static void checkFolderPath(String dir) {
		File folder = new File(dir);
		if (!folder.exists())
			folder.mkdirs();
	}
}
