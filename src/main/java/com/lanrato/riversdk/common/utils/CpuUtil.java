package com.lanrato.riversdk.common.utils;

import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's processor: name, core count, instruction set.
 */
public final class CpuUtil {
    private static final String TAG = "CpuUtil";

    private CpuUtil() {
    }

    /**
     * The "Hardware" (or "model name") line of /proc/cpuinfo, e.g. "Qualcomm Technologies, Inc
     * SM8250"; Build.HARDWARE when the file has neither.
     */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int colon = line.indexOf(':');
                    if (colon >= 0) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (IOException e) {
            LogHelper.w(TAG, e);
        }
        return Build.HARDWARE;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The preferred ABI, e.g. "arm64-v8a".
     */
    public static String getCpuArchitecture() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch", "");
    }
}
