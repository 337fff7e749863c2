package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log. Everything goes to the Android log under "tag-prefix/tag"; debug and info lines
 * only while the debug switch is on (BaseApplication.initDebug, or a log mode saved with
 * saveLogMode), warnings and errors always.
 */
public class LogHelper {

    private static final String SP_NAME = "RIVERSDK_LOG_SP_STORAGE";
    private static final String KEY_LOG_MODE = "PREF_LOG_MODE";

    private static volatile boolean debug = false;
    private static volatile String prefix = "RiverSDK";

    public static void init(Context context, String tagPrefix, boolean debugOn) {
        if (tagPrefix != null && !tagPrefix.isEmpty()) {
            prefix = tagPrefix;
        }
        debug = debugOn || (context != null && getLogMode(context) == 1);
    }

    public static void setDebug(boolean debugOn) {
        debug = debugOn;
    }

    /**
     * Mode 1 turns the debug log on now and on later starts; 0 turns it off.
     */
    public static void saveLogMode(Context context, int mode) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_LOG_MODE, mode).apply();
        debug = mode == 1;
    }

    private static int getLogMode(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_LOG_MODE, 0);
    }

    public static boolean logToConsole() {
        return debug;
    }

    private static String tag(String tag) {
        return prefix + "/" + tag;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, Throwable e) {
        Log.w(tag(tag), e);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void exception(String tag, Throwable e) {
        Log.e(tag(tag), String.valueOf(e), e);
    }
}
