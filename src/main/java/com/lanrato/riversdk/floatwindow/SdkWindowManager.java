package com.lanrato.riversdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 悬浮窗权限管理: asks the user, through the system settings page, to let the app draw over other
 * apps.
 */
public class SdkWindowManager {

    private static final String TAG = "SdkWindowManager";

    private final Context mContext;

    public SdkWindowManager(Context context) {
        this.mContext = context;
    }

    /**
     * Opens the system's overlay permission page for this app, unless the permission is already
     * granted (always so before Android 6) or there is no activity to start it from.
     */
    public void requestPermission(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(mContext)) {
            LogHelper.d(TAG, "requestPermission not needed");
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + mContext.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.w(TAG, "requestPermission error: " + e.getMessage());
        }
    }
}
