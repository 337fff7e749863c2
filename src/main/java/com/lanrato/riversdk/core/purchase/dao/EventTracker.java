package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 事件上报: logs an SDK event, with its JSON data as the "data" parameter, to Firebase Analytics.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void track(Context context, String eventKey, String data) {
        LogHelper.d(TAG, "track eventKey=" + eventKey + " data=" + data);
        Bundle params = new Bundle();
        params.putString("data", data);
        FirebaseAnalytics.getInstance(context).logEvent(eventKey, params);
    }
}
