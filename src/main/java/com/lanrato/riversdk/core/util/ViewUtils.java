package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.common.utils.DisPlayUtil;

/**
 * Window and layout helpers for the SDK's own screens shown over the game.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Puts the window in full-screen mode: no status bar, and the navigation bar hidden until the
     * user swipes it in, as in the game.
     */
    public static void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Pads a full-screen view so its content stays clear of the activity's visible status bar
     * (top) and navigation bar (bottom).
     */
    public static void adjustLayout(Activity activity, View view) {
        int top = DisPlayUtil.isStatusBarVisible(activity) ? DisPlayUtil.getStatusHeight(activity) : 0;
        int bottom = DisPlayUtil.isSupportNavBar(activity) && DisPlayUtil.isNavBarVisible(activity)
                ? DisPlayUtil.getNavBarHeight(activity) : 0;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
    }
}
