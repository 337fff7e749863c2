package com.lanrato.riversdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device facts the SDK reports: ids, model and system, language and time zone, memory, screen
 * class, sensors, installed WebView and Play services, battery and debug state.
 */
@SuppressWarnings("deprecation")
public final class CommonUtils {
    private static final String TAG = "CommonUtils";

    /** The ANDROID_ID that many old devices share, so it identifies none. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private CommonUtils() {
    }

    /**
     * An id made from the device's build properties only: the same on every device of one build,
     * and across reinstalls and data resets.
     */
    public static String getDeviceId() {
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Settings.Secure.ANDROID_ID; "" when the system gives none.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * A UUID named by ANDROID_ID, so it lasts across reinstalls; where ANDROID_ID is missing or the
     * shared value, the install's kept id (DeviceIdUtil).
     */
    public static String getDeviceUuid(Context context) {
        String androidId = getAndroidId(context);
        if (androidId.isEmpty() || SHARED_ANDROID_ID.equals(androidId)) {
            return new DeviceIdUtil(context).getUuid().toString();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The Wi-Fi MAC address as the system reports it (a fixed placeholder since Android 6);
     * "" when it may not be read.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (SecurityException e) {
            LogHelper.w(TAG, e);
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The system's language code, e.g. "en", whatever language the SDK applies to itself.
     */
    public static String getSystemLanguage() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /**
     * The system's country code, e.g. "US".
     */
    public static String getSystemCountry() {
        return Resources.getSystem().getConfiguration().locale.getCountry();
    }

    /**
     * The time zone id, e.g. "Asia/Tokyo".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * "tablet" for large and extra-large screens, "phone" otherwise.
     */
    public static String getPhoneTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    /**
     * Total memory, formatted, e.g. "7.64 GB".
     */
    public static String getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return Formatter.formatFileSize(context, info.totalMem);
    }

    /**
     * The OpenGL ES version the device supports, e.g. "3.2".
     */
    public static String getOpenGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().getGlEsVersion();
    }

    /**
     * The names of the device's sensors, joined with ",".
     */
    public static String getDeviceSensors(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(sensor.getName());
        }
        return names.toString();
    }

    /**
     * The version name of the WebView in use; "" when unknown.
     */
    public static String getWebViewVersion(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo webView = WebView.getCurrentWebViewPackage();
            if (webView != null && webView.versionName != null) {
                return webView.versionName;
            }
        }
        return getPackageVersion(context, "com.google.android.webview");
    }

    /**
     * The version name of Google Play services; "" when not installed.
     */
    public static String getGmsVersion(Context context) {
        return getPackageVersion(context, "com.google.android.gms");
    }

    /**
     * The WebView's user agent, or the system HTTP agent where no WebView can be had.
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            LogHelper.w(TAG, e);
            return System.getProperty("http.agent", "");
        }
    }

    /**
     * The Widevine DRM device id in hex, which survives factory resets; "" where there is no
     * Widevine.
     */
    public static String getDrmId() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder hex = new StringBuilder(id.length * 2);
            for (byte b : id) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception | LinkageError e) {
            LogHelper.w(TAG, "getDrmId failed: " + e);
            return "";
        } finally {
            if (drm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    drm.close();
                } else {
                    drm.release();
                }
            }
        }
    }

    /**
     * Whether the app itself is a debug build (android:debuggable).
     */
    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether USB debugging is switched on in the developer options.
     */
    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /**
     * Whether the device is plugged into USB.
     */
    public static boolean isUsbConnected(Context context) {
        Intent battery = getBatteryStatus(context);
        return battery != null
                && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * The battery charge in percent, e.g. "85"; "" when unknown.
     */
    public static String getBattery(Context context) {
        Intent battery = getBatteryStatus(context);
        if (battery == null) {
            return "";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? "" : String.valueOf(level * 100 / scale);
    }

    private static Intent getBatteryStatus(Context context) {
        // the battery broadcast is sticky: a null receiver just reads the last one
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private static String getPackageVersion(Context context, String packageName) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
