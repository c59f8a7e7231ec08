/*
 * Checks CustomRes.init against two contexts. One reports the package name "android" and must
 * throw, which shows lookups follow the reported package. The app context must return true and
 * leave every resource id field nonzero, with the four dimension fields equal to their dp values
 * converted to pixels.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomResTest {

	@Test
	public void initFillsEveryFieldFromTheProjectResources() {
		Context app = RuntimeEnvironment.getApplication();
		// This context has the same resources as the app; only the reported package name changes.
		Context otherPackage = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "android";
			}
		};
		try {
			CustomRes.init(otherPackage);
			fail("resources of another package were found");
		} catch (RuntimeException expected) {
			// the dimensions are missing there
		}

		assertTrue(CustomRes.init(app));

		int[] ids = {CustomRes.plugin_camera_activity_custom_camera, CustomRes.plugin_camera_activity_show_pic,
				CustomRes.plugin_camera_show_img, CustomRes.plugin_camera_surfaceView, CustomRes.plugin_camera_takePhoto,
				CustomRes.plugin_camera_camera_close, CustomRes.plugin_camera_reTakePhoto,
				CustomRes.plugin_camera_takePhotoOver, CustomRes.plugin_camera_showPhotoThumbLayout,
				CustomRes.plugin_camera_imgThumb1, CustomRes.plugin_camera_imgThumb2, CustomRes.plugin_camera_label,
				CustomRes.plugin_camera_viewpager, CustomRes.plugin_camera_deletePhoto,
				CustomRes.plugin_camera_indexTextview, CustomRes.plugin_camera_backButton, CustomRes.plugin_camera_img,
				CustomRes.plugin_camera_bt_camera, CustomRes.plugin_camera_bt_takepic_normal};
		// 0 is never a valid resource id, so it marks a failed lookup.
		for (int id : ids)
			assertNotEquals(0, id);

		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// The expected dp values are 60 and 80 for the thumbnail and 72 and 48 for the two active
		// widths.
		assertEquals(px(60, metrics), CustomRes.plugin_camera_dimens_thumb_image_width);
		assertEquals(px(80, metrics), CustomRes.plugin_camera_dimens_thumb_image_height);
		assertEquals(px(72, metrics), CustomRes.plugin_camera_dimens_custom_view_active_width);
		assertEquals(px(48, metrics), CustomRes.plugin_camera_dimens_show_image_view_active_width);
	}

	private static int px(float dp, DisplayMetrics metrics) {
		// The int cast truncates; at density 1.5, 60dp converts to exactly 90 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
}
