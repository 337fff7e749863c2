package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.preference.PreferenceManager;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Request timestamps, the click throttle of the login entry points, and the small activity,
 * dialog, clipboard and device-id helpers the SDK keeps beside them.
 */
public class TimeUtils {

    private static final String TAG = "TimeUtils";

    /** Calls closer together than this count as too frequent. */
    private static final long MIN_CLICK_INTERVAL = 1000L;

    private static long lastClickTime = 0L;

    /**
     * The current time in whole seconds since the epoch, as text: the "timeStamp" that requests
     * send and sign.
     */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * True when the previous accepted call was less than a second ago. An accepted call (false)
     * starts a new interval.
     */
    public static synchronized boolean isTooFrequent() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Lets the next isTooFrequent call pass at once.
     */
    public static synchronized void resetClickTime() {
        lastClickTime = 0L;
    }

    /**
     * True when context is, or wraps, an activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityValid(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Dismisses a showing dialog; a null, hidden or detached dialog is left alone.
     */
    public static void safeDismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * After the web page switched the account, closes the page's activity so the game is in front
     * again, as the logout path does.
     */
    public static void handleAccountSwitched(Activity activity) {
        if (isActivityValid(activity)) {
            activity.finish();
        }
    }

    /**
     * True when the consent data (IAB TCF, written to the default preferences by the consent SDK)
     * says GDPR applies to the user.
     */
    public static boolean isGdprRegion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /**
     * The Google advertising id, or "" when Google Play services' identifier client is absent or
     * fails. Blocks, so call it off the main thread.
     */
    public static String getAdId(Context context) {
        return readAdId(context, "com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }

    /**
     * The Huawei advertising id (OAID), or "" when HMS' identifier client is absent or fails.
     * Blocks, so call it off the main thread.
     */
    public static String getHuaweiAdId(Context context) {
        return readAdId(context, "com.huawei.hms.ads.identifier.AdvertisingIdClient");
    }

    /**
     * Both identifier clients have the same shape, getAdvertisingIdInfo(Context).getId(); they are
     * reached by name so that the SDK runs without them.
     */
    private static String readAdId(Context context, String clientClass) {
        try {
            Object info = Class.forName(clientClass).getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, context);
            Object id = info == null ? null : info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            LogHelper.w(TAG, "ad id unavailable from " + clientClass + ": " + e);
            return "";
        }
    }
}
