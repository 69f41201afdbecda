/*
 * Looks up resource ids by name and type through Resources.getIdentifier in the app's own package,
 * so SDK resources can be found by name. Only getLayout takes a Context; the others use the one
 * saved by PDAppInfoUtils.init, which must already have run.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按名字查找资源 id; 没有 Context 参数的方法使用 PDAppInfoUtils 中的 Context
 */
public class ResourcesUtil {

    public static int getLayout(String name, Context context) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(null, name, "id");
    }

    public static int getString(String name) {
        return getIdentifier(null, name, "string");
    }

    public static int getDimen(String name) {
        return getIdentifier(null, name, "dimen");
    }

    public static int getDrawable(String name) {
        return getIdentifier(null, name, "drawable");
    }

    public static int getAnim(String name) {
        return getIdentifier(null, name, "anim");
    }

    public static int getStyle(String name) {
        return getIdentifier(null, name, "style");
    }

    /**
     * Returns null if the resource cannot be decoded as a bitmap.
     */
    public static Bitmap GetBitmapByName(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    private static int getIdentifier(Context context, String name, String type) {
        Context ctx = context != null ? context : PDAppInfoUtils.getInstance().getContext();
        // getIdentifier returns 0 when no resource with that name and type exists, so callers
        // receive 0 rather than an exception.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
