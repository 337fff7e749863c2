package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The host app's identity: package name, signing key hash, installer, and the user agent the SDK
 * reports for it.
 */
public final class AppSignUtil {
    private static final String TAG = "AppSignUtil";

    private AppSignUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The key hash that Facebook and similar consoles ask for: Base64 of the SHA-1 of the app's
     * signing certificate; "" when the app carries no signature.
     */
    @SuppressWarnings("deprecation")
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            return Base64.encodeToString(sha1, Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            LogHelper.w(TAG, e);
            return "";
        }
    }

    /**
     * The SDK's user agent for the app, "packageName/versionName", e.g. "com.example.game/1.2.0".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + BuildInfoUtil.getBuildVersion(context);
    }

    /**
     * The device's own locale (not the language the SDK applies), e.g. "en_US".
     */
    public static String getDeviceLocale(Context context) {
        return Resources.getSystem().getConfiguration().locale.toString();
    }

    /**
     * The package that installed the app, e.g. "com.android.vending"; "" when installed another
     * way (adb, a file).
     */
    @SuppressWarnings("deprecation")
    public static String getInstallerPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        String installer;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(context.getPackageName());
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            LogHelper.w(TAG, e);
            installer = null;
        }
        return installer == null ? "" : installer;
    }
}
