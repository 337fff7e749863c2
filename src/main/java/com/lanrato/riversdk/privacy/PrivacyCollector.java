/*
 * Reports a user's privacy-policy consent as a tracking event: collect reads the DMA consent type
 * and status kept by UserInformation, pairs them with the given user id and sends them as event
 * collect_pp under custom_sdk_func.
 */
package com.lanrato.riversdk.privacy;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the privacy-policy consent a user gave (the DMA consent type and status) and reports
 * it with the user id as a tracking event.
 */
public class PrivacyCollector {

    private static final String TAG = "PrivacyCollector";

    private static volatile PrivacyCollector instance;

    private PrivacyCollector() {
    }

    public static PrivacyCollector getInstance() {
        // Double-checked locking on the volatile field creates the single instance once, even when
        // threads race on the first call.
        if (instance == null) {
            synchronized (PrivacyCollector.class) {
                if (instance == null) {
                    instance = new PrivacyCollector();
                }
            }
        }
        return instance;
    }

    public void collect(Activity activity, String userId) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("userId", userId);
        params.put("dmaType", UserInformation.getInstance().getDMAType());
        params.put("dmaStatus", UserInformation.getInstance().getDMAStatus());
        // The activity is only logged, not used otherwise.
        LogHelper.d(TAG, "collect activity=" + activity + " params=" + params);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "collect_pp", params);
    }
}
