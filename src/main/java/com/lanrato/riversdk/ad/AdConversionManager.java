/*
 * Both the attribution SDK's answers and each registration go through deliver, which reads the
 * stored outcome under this object's lock and calls the target outside it. onConversionDataSuccess
 * and onConversionDataFail each replace the stored outcome and then push it to the game's callback
 * and to every added listener. So a target registered before the answer hears it when it comes,
 * and one registered after hears it at once. A newer answer replaces the older one, whether
 * success or failure.
 */
package com.lanrato.riversdk.ad;

import com.appsflyer.AppsFlyerConversionListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.LoginCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The install's attribution (conversion) data from the attribution SDK, handed to the game's
 * ad-channel callback (setCallback, one at a time) and to the SDK's own listeners (addCallback).
 * The outcome is kept, so a callback registered after it arrived gets it at once.
 */
public class AdConversionManager implements AppsFlyerConversionListener {

    private static final String TAG = "AdConversionManager";

    /**
     * volatile so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    private static volatile AdConversionManager instance;

    private volatile LoginCallback<Map<String, String>> callback;
    private final List<LoginCallback<Map<String, String>>> callbacks = new CopyOnWriteArrayList<>();
    /**
     * At most one of conversionData and failureMsg is set, and only under this object's lock; both
     * stay null until the attribution SDK answers.
     */
    private Map<String, String> conversionData;
    private String failureMsg;

    private AdConversionManager() {
    }

    public static AdConversionManager getInstance() {
        if (instance == null) {
            synchronized (AdConversionManager.class) {
                if (instance == null) {
                    instance = new AdConversionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The game's callback; it replaces the one set before.
     */
    public void setCallback(LoginCallback<Map<String, String>> callback) {
        this.callback = callback;
        deliver(callback);
    }

    public void addCallback(LoginCallback<Map<String, String>> callback) {
        callbacks.add(callback);
        deliver(callback);
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> data) {
        LogHelper.i(TAG, "onConversionDataSuccess " + data);
        // Each value is copied as text through String.valueOf, so a Boolean true becomes "true"
        // and a null value becomes "null".
        Map<String, String> conversion = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            conversion.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        synchronized (this) {
            conversionData = conversion;
            failureMsg = null;
        }
        deliverAll();
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
        LogHelper.w(TAG, "onConversionDataFail " + errorMessage);
        synchronized (this) {
            conversionData = null;
            failureMsg = errorMessage;
        }
        deliverAll();
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        LogHelper.i(TAG, "onAppOpenAttribution " + attributionData);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        LogHelper.w(TAG, "onAttributionFailure " + errorMessage);
    }

    private void deliverAll() {
        deliver(callback);
        for (LoginCallback<Map<String, String>> listener : callbacks) {
            deliver(listener);
        }
    }

    /**
     * The outcome is read under the lock but the target runs outside it, so a callback that
     * registers another one cannot deadlock here.
     */
    private void deliver(LoginCallback<Map<String, String>> target) {
        Map<String, String> data;
        String failure;
        synchronized (this) {
            data = conversionData;
            failure = failureMsg;
        }
        // A null game callback, as after setCallback(null), just gets nothing.
        if (target == null) {
            return;
        }
        if (data != null) {
            // Status 1 with the data on success, status 0 with the message on failure; while
            // neither has arrived the target hears nothing.
            target.onSuccess(1, data);
        } else if (failure != null) {
            target.onFailure(0, failure);
        }
    }
}
