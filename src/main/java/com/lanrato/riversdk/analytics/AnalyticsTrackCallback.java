package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * Outcome of an event sent to one analytics SDK (RiverDataMonitor.trackEventInSingleAnalytics).
 * The info map carries "msg" and, on failure, "code".
 */
public interface AnalyticsTrackCallback {

    void onEventTrackFailure(Map<String, String> info);

    void onEventTrackSuccess(Map<String, String> info);
}
