/*
 * Looks up the plugin's layout, view id, drawable and dimension resources by name at runtime and
 * caches them in static fields. init resolves every name against the calling app's package with
 * Resources.getIdentifier, so the fields follow the ids that app's build assigned. It must run
 * before any field is read, and later calls return at once.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.custom;

import android.content.Context;
import android.content.res.Resources;

public class CustomRes {

    /**
     * Layout resource ids; each stays 0 until init runs.
     */
    public static int plugin_camera_activity_custom_camera;
    public static int plugin_camera_activity_show_pic;
    public static int plugin_camera_show_img;

    /**
     * View ids. getIdentifier yields 0 for a name the package lacks, so a missing view leaves its
     * field 0 instead of failing.
     */
    public static int plugin_camera_surfaceView, plugin_camera_takePhoto, plugin_camera_camera_close, plugin_camera_reTakePhoto,
            plugin_camera_takePhotoOver, plugin_camera_showPhotoThumbLayout, plugin_camera_imgThumb1, plugin_camera_imgThumb2,
            plugin_camera_label;

    public static int plugin_camera_viewpager, plugin_camera_deletePhoto, plugin_camera_indexTextview, plugin_camera_backButton;

    public static int plugin_camera_img;


    /**
     * Drawable resource ids.
     */
    public static int plugin_camera_bt_camera, plugin_camera_bt_takepic_normal;

    /**
     * Pixel sizes, not resource ids: init stores each dimen's value for the current display.
     */
    public static int plugin_camera_dimens_thumb_image_width, plugin_camera_dimens_thumb_image_height,
            plugin_camera_dimens_custom_view_active_width, plugin_camera_dimens_show_image_view_active_width;

    /**
     * Set only at the end of init, so a lookup that throws leaves it false and the next call
     * starts over.
     */
    private static boolean init;
    public static boolean init(Context context){
        if (init)
            return init;

        // Names are resolved in the host app's package, not through a compiled R class.
        String packageName = context.getPackageName();
        Resources res = context.getResources();

        //布局activity
        plugin_camera_activity_custom_camera = res.getIdentifier("plugin_camera_activity_custom_camera","layout", packageName);
        plugin_camera_activity_show_pic = res.getIdentifier("plugin_camera_activity_show_pic","layout", packageName);
        plugin_camera_show_img = res.getIdentifier("plugin_camera_show_img","layout", packageName);

        //拍照布局控件
        plugin_camera_surfaceView = res.getIdentifier("plugin_camera_surfaceView","id", packageName);
        plugin_camera_takePhoto = res.getIdentifier("plugin_camera_takePhoto","id", packageName);
        plugin_camera_camera_close = res.getIdentifier("plugin_camera_camera_close","id", packageName);

        plugin_camera_reTakePhoto = res.getIdentifier("plugin_camera_reTakePhoto","id", packageName);
        plugin_camera_takePhotoOver = res.getIdentifier("plugin_camera_takePhotoOver","id", packageName);
        plugin_camera_showPhotoThumbLayout = res.getIdentifier("plugin_camera_showPhotoThumbLayout","id", packageName);

        plugin_camera_imgThumb1 = res.getIdentifier("plugin_camera_imgThumb1","id", packageName);
        plugin_camera_imgThumb2 = res.getIdentifier("plugin_camera_imgThumb2","id", packageName);
        plugin_camera_label = res.getIdentifier("plugin_camera_label","id", packageName);


        //查看图片布局
        plugin_camera_viewpager = res.getIdentifier("plugin_camera_viewpager","id", packageName);
        plugin_camera_deletePhoto = res.getIdentifier("plugin_camera_deletePhoto","id", packageName);
        plugin_camera_indexTextview = res.getIdentifier("plugin_camera_indexTextview","id", packageName);
        plugin_camera_backButton = res.getIdentifier("plugin_camera_backButton","id", packageName);

        //单独的图片布局
        plugin_camera_img =res.getIdentifier("plugin_camera_img","id", packageName);

        // 拍照按钮
        plugin_camera_bt_camera = res.getIdentifier("plugin_camera_bt_camera","drawable", packageName);
        plugin_camera_bt_takepic_normal = res.getIdentifier("plugin_camera_bt_takepic_normal","drawable", packageName);

        // 尺寸id
        int rid =res.getIdentifier("plugin_camera_dimens_thumb_image_width","dimen", packageName);
        // getDimension returns pixels as a float and the cast truncates: 40dp at density 1.5 gives
        // 60, and 52.5 would give 52. A missing dimen name gives rid 0, and getDimension then
        // throws Resources.NotFoundException out of init.
        plugin_camera_dimens_thumb_image_width = (int)res.getDimension(rid);
        rid = res.getIdentifier("plugin_camera_dimens_thumb_image_height","dimen", packageName);
        plugin_camera_dimens_thumb_image_height = (int)res.getDimension(rid);
        rid = res.getIdentifier("plugin_camera_dimens_custom_view_active_width","dimen", packageName);
        plugin_camera_dimens_custom_view_active_width = (int)res.getDimension(rid);
        rid = res.getIdentifier("plugin_camera_dimens_show_image_view_active_width","dimen", packageName);
        plugin_camera_dimens_show_image_view_active_width = (int)res.getDimension(rid);


        // Reached only after every lookup succeeded.
        init = true;
        return init;
    }
}
