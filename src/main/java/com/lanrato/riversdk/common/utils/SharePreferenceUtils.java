package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Reads and writes one SharedPreferences file, named by the caller (or the SDK's default file for
 * the forms without a file name). Writes are applied asynchronously; reads see them at once.
 */
public class SharePreferenceUtils {

    /** The file used by the forms that take no file name. */
    private static final String DEFAULT_SP_NAME = "RIVERSDK_SP_STORAGE";

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String spName, String key, boolean defaultValue) {
        return sp(context, spName).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String spName, String key, int defaultValue) {
        return sp(context, spName).getInt(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, DEFAULT_SP_NAME, key, defaultValue);
    }

    public static long getLong(Context context, String spName, String key, long defaultValue) {
        return sp(context, spName).getLong(key, defaultValue);
    }

    public static String getString(Context context, String spName, String key, String defaultValue) {
        return sp(context, spName).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String spName, String key, boolean value) {
        sp(context, spName).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String spName, String key, int value) {
        sp(context, spName).edit().putInt(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, DEFAULT_SP_NAME, key, value);
    }

    public static void putLong(Context context, String spName, String key, long value) {
        sp(context, spName).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String spName, String key, String value) {
        sp(context, spName).edit().putString(key, value).apply();
    }

    /**
     * Writes every entry of bundle in one edit, keeping booleans, ints and longs as such and
     * storing any other value as its text. A null bundle writes nothing.
     */
    public static void putBundle(Context context, String spName, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = sp(context, spName).edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // A null value removes the key, as SharedPreferences does for putString(key, null).
                editor.putString(key, value == null ? null : value.toString());
            }
        }
        editor.apply();
    }

    public static boolean contains(Context context, String spName, String key) {
        return sp(context, spName).contains(key);
    }

    public static void remove(Context context, String spName, String key) {
        sp(context, spName).edit().remove(key).apply();
    }

    /**
     * Removes every key in the file.
     */
    public static void clear(Context context, String spName) {
        sp(context, spName).edit().clear().apply();
    }
}
