/*
 * Robolectric tests of CustomPhotoHandler2.customPhotoHandle, called with a context, bitmap,
 * folder, byte limit and JPEG quality. Its result is read as {gallery content URI, saved photo
 * path, compressed copy path}. The tests cover a big photo, a photo already under the limit and a
 * folder that cannot be created.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.sytavik.wbpalmstar.plugin.uexcamera.custom.CustomPhotoHandlerTest.randomBitmap;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CustomPhotoHandler2Test {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void savesPhotoClosestCopyAndGalleryEntryIntoNewFolder() {
		// The nested folder does not exist yet, so the handler must create it.
		File saveDir = new File(app.getCacheDir(), "new/photos");
		Bitmap bitmap = randomBitmap(1200, 900);

		String[] result = CustomPhotoHandler2.customPhotoHandle(app, bitmap, saveDir.getPath(), 400 * 1000, 90);

		assertTrue(result[0], result[0].startsWith("content://"));
		assertTrue(new File(result[1]).exists());
		assertTrue(result[2], Pattern.matches(Pattern.quote(saveDir + "/cp_") + "\\d+\\.JPEG", result[2]));
		File compressed = new File(result[2]);
		assertTrue(compressed.exists());
		// Counts only digit-named photos, so the cp_ copy is not counted.
		String[] photos = saveDir.list((folder, name) -> name.matches("\\d+\\.JPEG"));
		assertEquals(1, photos.length);
		assertTrue(compressed.length() < new File(saveDir, photos[0]).length());
		assertArrayEquals(new String[]{compressed.getName()}, saveDir.list((folder, name) -> name.startsWith("cp_")));
		// The handler recycles the bitmap it is given, so callers cannot reuse it.
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void photoWithinMaxSizeIsItsOwnCompressedCopy() {
		File saveDir = new File(app.getCacheDir(), "small");

		String[] result = CustomPhotoHandler2.customPhotoHandle(app, randomBitmap(40, 30), saveDir.getPath(), 400 * 1000, 90);

		assertTrue(new File(result[1]).exists());
		// A 40x30 photo is far under 400 000 bytes, so its own path is returned as the copy and no
		// cp_ file is written.
		assertEquals(result[1], result[2]);
		assertEquals(0, saveDir.list((folder, name) -> name.startsWith("cp_")).length);
	}

	@Test
	public void folderThatCannotBeMadeGivesNoGalleryEntry() throws Exception {
		File regularFile = new File(app.getCacheDir(), "file");
		assertTrue(regularFile.createNewFile());
		// A folder below a regular file cannot be made, so nothing can be saved there.
		File saveDir = new File(regularFile, "photos");

		String[] result = CustomPhotoHandler2.customPhotoHandle(app, randomBitmap(40, 30), saveDir.getPath(), 1000, 90);

		assertNull(result[0]);
		// A photo path shaped like a saved one is still reported, though no gallery entry exists.
		assertTrue(result[1], Pattern.matches(Pattern.quote(saveDir + "/") + "\\d+\\.JPEG", result[1]));
		assertEquals(result[1], result[2]);
	}
}
