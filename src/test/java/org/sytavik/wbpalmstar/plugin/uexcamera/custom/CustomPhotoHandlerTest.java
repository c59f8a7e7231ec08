/*
 * Robolectric tests of CustomPhotoHandler.customPhotoHandle, whose result here is {gallery file
 * path, compressed copy path} rather than a content URI. They also supply randomBitmap to
 * CustomPhotoHandler2Test. The checks cover the copy's place under compress/, removal of tmp_
 * files, the media-scan broadcast, and the cases needing no compression pass or one pass.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CustomPhotoHandlerTest {

	/**
	 * Random pixels barely compress, so the JPEG's size follows its dimensions.
	 */
	static Bitmap randomBitmap(int width, int height) {
		int[] colors = new int[width * height];
		// The fixed seed 42 gives the same pixels on every call. The one-pass case relies on this
		// to measure a twin bitmap's JPEG size.
		Random random = new Random(42);
		for (int i = 0; i < colors.length; i++)
			colors[i] = 0xff000000 | random.nextInt(0x1000000);
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void savesPhotoCompressedCopyAndGalleryEntry() {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "photos");
		File photo = new File(dir, "photo.jpg");
		Bitmap bitmap = randomBitmap(800, 600);

		String[] result = CustomPhotoHandler.customPhotoHandle(app, bitmap, photo.getPath(), 110 * 1000, 90);

		File gallery = new File(result[0]);
		assertTrue(gallery.exists());
		// The gallery file lies outside the photo's folder but has the same byte length.
		assertNotEquals(dir, gallery.getParentFile());
		assertEquals(photo.length(), gallery.length());
		assertTrue(result[1], Pattern.matches(Pattern.quote(dir + "/compress/cp_tmp_") + "\\d+", result[1]));
		File compressed = new File(result[1]);
		assertTrue(compressed.exists());
		assertTrue(compressed.length() < photo.length());
		// Intermediate tmp_ files must be gone from the photo folder.
		assertEquals(0, dir.list((folder, name) -> name.startsWith("tmp_")).length);
		assertTrue(bitmap.isRecycled());

		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		// The scan broadcast carries a content URI, not a file path.
		assertEquals("content", broadcasts.get(0).getData().getScheme());
	}

	@Test
	public void photoNeedingNoPassOrOnePassStillGivesACopy() {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "few");

		String[] none = CustomPhotoHandler.customPhotoHandle(app, randomBitmap(40, 30),
				new File(dir, "small.jpg").getPath(), 400 * 1000, 90);
		// Under the limit, both entries name the same file.
		assertEquals(none[0], none[1]);

		// Just over maxSize: the one pass lands farther from it than the photo itself.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		randomBitmap(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The limit sits one byte below the twin's JPEG size at the same quality 90, so exactly
		// one pass is due.
		String[] one = CustomPhotoHandler.customPhotoHandle(app, randomBitmap(400, 300),
				new File(dir, "big.jpg").getPath(), jpeg.size() - 1, 90);
		assertTrue(one[1], Pattern.matches(Pattern.quote(dir + "/compress/cp_tmp_") + "\\d+", one[1]));
		assertTrue(new File(one[1]).exists());
	}
}
