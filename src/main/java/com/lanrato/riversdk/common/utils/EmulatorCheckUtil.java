package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the marks emulator images leave in the build properties and
 * the carrier name.
 */
public final class EmulatorCheckUtil {

    private EmulatorCheckUtil() {
    }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                // the emulator's radio reports the carrier "Android"
                || "Android".equals(NetworkUtils.getNetworkOperator(context));
    }
}
