package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Looks resources up by name in the host package (context.getPackageName()), so the SDK needs no
 * generated R class. A name that is not found gives id 0.
 */
public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    private static int getId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            LogHelper.w(TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }

    /**
     * View id (R.id.name).
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }

    public static int getIntegerId(Context context, String name) {
        return getId(context, name, "integer");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * The string named name, formatted with formatArgs when any are given. A missing string gives
     * "".
     */
    public static String getString(Context context, String name, Object... formatArgs) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        return formatArgs.length == 0 ? context.getString(id) : context.getString(id, formatArgs);
    }

    /**
     * The color value (ARGB) named name.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getColorId(context, name), context.getTheme());
    }
}
