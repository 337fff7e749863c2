/*
 * Static helpers that read screen state fresh on every call and keep nothing between calls.
 * Orientation, density and layout direction come from the context's resource configuration, and
 * bar visibility comes from an activity's window flags. Sizes in pixels come from the display's
 * real metrics through getRealMetrics. Bar heights are framework dimensions looked up by name
 * through getSystemDimension, which yields 0 when the framework lacks one.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

/**
 * The screen: orientation, size, density, layout direction, and the system bars an activity
 * shows.
 */
@SuppressWarnings("deprecation")
public final class DisPlayUtil {

    private DisPlayUtil() {
    }

    public static boolean isScreenPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Converts a length in dp to pixels, rounded: 20 dp at density 3 gives 60.
     */
    public static int toDp(Context context, int dp) {
        // The added 0.5 before truncating to int rounds to nearest: 1 dp at density 2.75 gives
        // 2.75 + 0.5 = 3.25, cast to 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLTR(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    public static boolean isStatusBarVisible(Activity activity) {
        // Both the window's FLAG_FULLSCREEN and the decor view's SYSTEM_UI_FLAG_FULLSCREEN can
        // hide the bar, so it counts as visible only when both are clear.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0
                && (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    /**
     * Whether the device draws a navigation bar at all (rather than hardware keys).
     */
    public static boolean isSupportNavBar(Activity activity) {
        Resources resources = activity.getResources();
        // Reads the framework's own bool by name from the "android" package; an id of 0 means the
        // resource does not exist, so the check short-circuits to false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static boolean isNavBarVisible(Activity activity) {
        // Looks only at the HIDE_NAVIGATION flag and does not check isSupportNavBar itself.
        return (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    public static int getNavBarHeight(Activity activity) {
        // Any orientation other than portrait, including undefined, uses the landscape dimension
        // name.
        return getSystemDimension(activity, isScreenPortrait(activity)
                ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    /**
     * The whole display in pixels, system bars included: {width, height}.
     */
    public static int[] getRealScreenSize(Activity activity) {
        DisplayMetrics metrics = getRealMetrics(activity);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static float getScreenRefreshRate(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRefreshRate();
    }

    /**
     * The diagonal in inches with one decimal, e.g. "6.1".
     */
    public static String getScreenPhysicSize(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        // xdpi and ydpi are physical pixels per inch per axis, so this gives inches: 1080/400 =
        // 2.7 and 2340/400 = 5.85, whose diagonal is about 6.44 and is formatted as "6.4".
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return String.format(Locale.US, "%.1f", Math.sqrt(width * width + height * height));
    }

    public static int getScreenDensityDpi() {
        // Uses the system Resources, so it needs no Context.
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * The whole display as "width*height" in pixels, e.g. "1080*2340".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics counts the area under the system bars too.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // A missing framework dimension yields 0 pixels instead of a resource lookup failure.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
