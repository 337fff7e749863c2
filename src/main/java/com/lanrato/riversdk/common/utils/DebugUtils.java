package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Untagged debug log lines, shown only while the SDK's debug log is on.
 */
public class DebugUtils {

    private static final String TAG = "DebugUtils";

    public static void log(String msg) {
        LogHelper.d(TAG, msg);
    }
}
