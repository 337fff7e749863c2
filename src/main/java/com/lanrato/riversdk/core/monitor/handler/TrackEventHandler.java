package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's tracked events to every analytics SDK (AnalyticsProvider), each with the public
 * params (TrackEventUtil.getPublicParams) and its own data. The analytics event is named after the
 * event type ("custom_sdk_ui", "custom_sdk_func" ...) and carries the event name as "eventName";
 * an event without a type is named after its name. Subclasses add their own handling and call
 * super.
 */
public class TrackEventHandler {

    private static final String TAG = "TrackEventHandler";

    public void trackEvent(String eventType, String eventName, Map<String, Object> data) {
        send(eventType, eventName, data);
    }

    public void trackEvent(String eventName) {
        send("", eventName, null);
    }

    public void trackEvent(String eventType, String eventName) {
        send(eventType, eventName, null);
    }

    public void trackEvent(String eventName, Map<String, Object> data) {
        send("", eventName, data);
    }

    /**
     * A game event; its value travels as "eventValue".
     */
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        Map<String, Object> data = new HashMap<>(2);
        data.put("eventValue", eventValue);
        send(eventType, eventName, data);
    }

    // The overloads above call this rather than each other, so a subclass that overrides them all
    // sees each event once.
    private void send(String eventType, String eventName, Map<String, Object> data) {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            LogHelper.w(TAG, "no context, event dropped: " + eventType + "/" + eventName);
            return;
        }
        Map<String, Object> values = TrackEventUtil.getPublicParams();
        if (data != null) {
            values.putAll(data);
        }
        values.put("eventName", eventName);
        String analyticsName = StringUtils.isEmpty(eventType) ? eventName : eventType;
        LogHelper.d(TAG, "trackEvent " + analyticsName + " " + values);
        for (AnalyticsProvider provider : AnalyticsProvider.values()) {
            provider.logEvent(context, analyticsName, values, null);
        }
    }
}
