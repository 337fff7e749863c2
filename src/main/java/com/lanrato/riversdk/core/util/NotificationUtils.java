package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Whether the app may post notifications, and the way to the system page where the user turns
 * them on.
 */
public final class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    private NotificationUtils() {
    }

    /**
     * Whether notifications from this app are on. Before Android 7 they cannot be turned off per
     * app, so they count as on.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings (Android 8 and later) or its app details page, where
     * the user can turn notifications on. Nothing opens without an activity.
     */
    public static void openPermissionSettings(Activity activity) {
        if (activity == null) {
            LogHelper.w(TAG, "openPermissionSettings: no activity");
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
