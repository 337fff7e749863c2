package com.lanrato.riversdk.common.utils;

import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;

/**
 * Signs that the device's system may be changed by the user: a rooted device, a debuggable
 * system build.
 */
public final class RootCheckUtil {
    private static final String TAG = "RootCheckUtil";

    private static final String[] SU_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"
    };

    private RootCheckUtil() {
    }

    /**
     * True for a build signed with test keys or an "su" binary in one of the usual places.
     */
    public static boolean isRoot() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the system image itself is debuggable (ro.debuggable=1), as on eng and userdebug
     * builds.
     */
    public static boolean isDebuggable() {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.debuggable");
            return "1".equals(value);
        } catch (ReflectiveOperationException e) {
            LogHelper.w(TAG, e);
            return false;
        }
    }
}
