package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.lanrato.riversdk.analytics.AnalyticsTrackCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics SDKs the SDK's events go to. Each one logs an event through its SDK and tells the
 * outcome to the callback, when one is given.
 */
public enum AnalyticsProvider {

    APPSFLYER {
        @Override
        public void logEvent(Context context, String eventName, Map<String, Object> values,
                final AnalyticsTrackCallback callback) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, values, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        Map<String, String> info = new HashMap<>(2);
                        info.put("msg", "success");
                        callback.onEventTrackSuccess(info);
                    }
                }

                @Override
                public void onError(int code, String description) {
                    if (callback != null) {
                        Map<String, String> info = new HashMap<>(4);
                        info.put("code", String.valueOf(code));
                        info.put("msg", description);
                        callback.onEventTrackFailure(info);
                    }
                }
            });
        }
    };

    /**
     * Sends one event; callback may be null.
     */
    public abstract void logEvent(Context context, String eventName, Map<String, Object> values,
            AnalyticsTrackCallback callback);
}
