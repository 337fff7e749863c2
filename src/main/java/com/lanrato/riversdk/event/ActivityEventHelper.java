package com.lanrato.riversdk.event;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands an SDK activity's results, Back presses and end to the listener registered for it, so the
 * flow running in that activity (such as a store purchase) hears them.
 */
public class ActivityEventHelper {

    private static final String TAG = "ActivityEventHelper";

    public interface Listener {

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onDestroy(Activity activity);

        void onBackPressed();
    }

    private static final Map<Activity, Listener> LISTENERS = new WeakHashMap<>();

    /**
     * One listener per activity; registering again replaces it, and null removes it.
     */
    public static synchronized void register(Activity activity, Listener listener) {
        LogHelper.d(TAG, "register activity=" + activity + " listener=" + listener);
        if (listener == null) {
            LISTENERS.remove(activity);
        } else {
            LISTENERS.put(activity, listener);
        }
    }

    private static synchronized Listener get(Activity activity) {
        return LISTENERS.get(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        Listener listener = get(activity);
        if (listener != null) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Returns false when no listener is registered, so the activity handles Back itself.
     */
    public static boolean onBackPressed(Activity activity) {
        Listener listener = get(activity);
        if (listener == null) {
            return false;
        }
        listener.onBackPressed();
        return true;
    }

    /**
     * The listener hears the end of its activity and is then removed.
     */
    public static void onDestroy(Activity activity) {
        Listener listener;
        synchronized (ActivityEventHelper.class) {
            listener = LISTENERS.remove(activity);
        }
        if (listener != null) {
            listener.onDestroy(activity);
        }
    }
}
