package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.base.BaseApplication;
import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.ref.WeakReference;

/**
 * The SDK's application-level entry. The host application hands itself over in its onCreate;
 * from then on the proxy gives the application and the activity in front, starts the flavour's
 * SDK application and passes the SDK lifecycle codes on to it.
 */
public class RiverSDKApplicationProxy {
    public static final String TAG = "RiverSDKApplicationProxy";

    // The flavour's SDK application, named by class like the flavour classes in GlobalSDKConstant
    private static final String SDK_APPLICATION_CLASS_PATH = "com.lanrato.riversdk.global.GlobalSDKApplication";

    private static Application sApplication;
    private static BaseApplication sSDKApplication;
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);

    /**
     * Called by the host application in its onCreate: tracks its activities from now on, then
     * creates the SDK application and calls its onCreate.
     */
    public static void onCreate(Application application) {
        LogHelper.d(TAG, "onCreate application=" + application);
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        try {
            sSDKApplication = (BaseApplication) Class.forName(SDK_APPLICATION_CLASS_PATH)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogHelper.e(TAG, "no SDK application " + SDK_APPLICATION_CLASS_PATH + ": " + e);
            return;
        }
        sSDKApplication.onCreate(application);
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    /**
     * The activity last created or resumed, until it is destroyed; null when there is none.
     */
    public static Activity getCurrentActivity() {
        return sCurrentActivity.get();
    }

    /**
     * Passes an SDK lifecycle code to the SDK application: 1 init, 2 switch account, 3 logout,
     * 4 enter server.
     */
    public static void dispatchSDKLifecycleCallbacks(int code) {
        if (sSDKApplication != null) {
            sSDKApplication.onSDKLifecycleCallbacks(code);
        }
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (sCurrentActivity.get() == activity) {
                sCurrentActivity = new WeakReference<>(null);
            }
        }
    }
}
