package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The host app's build as installed.
 */
public final class BuildInfoUtil {
    private static final String TAG = "BuildInfoUtil";

    private BuildInfoUtil() {
    }

    /**
     * The app's version name, e.g. "1.2.0"; "" when the package manager has none.
     */
    public static String getBuildVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w(TAG, e);
            return "";
        }
    }
}
