/*
 * Looks resources up by name in the app's package (getIdentifier), so the SDK code needs no
 * generated R class. A name that does not exist gives id 0, and getString gives "".
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /** View id declared as @+id/name. */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getThemeId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        if (id == 0) {
            LogHelper.e("string not found: " + name);
            return "";
        }
        return context.getString(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name), context.getTheme());
    }
}
