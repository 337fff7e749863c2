/*
 * Funnels three public request overloads into one private builder, which fills a new NetRequest
 * and hands it to NetRequestManager; that manager sends it and reports the JSON reply or the error
 * to the callback. Unless a caller passes them, the progress dialog is off and the retry count is
 * 0. Method and body type are never set here, so every request keeps NetRequest's POST and form
 * defaults.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.core.callback.NetCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * Shortcut for the common request: POST the params as a form to url through NetRequestManager,
 * the JSON reply to callback.
 */
public class NetworkManager {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NetworkManager instance;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                // Second check under the lock: two threads that both saw null still create only
                // one instance.
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public void request(Context context, String url, Map<String, String> params, NetCallback<JSONObject> callback) {
        request(context, url, params, false, 0, callback);
    }

    public void request(Context context, String url, Map<String, String> params, boolean showProgress,
                        NetCallback<JSONObject> callback) {
        request(context, url, params, showProgress, 0, callback);
    }

    /**
     * @param maxRetryTimes times a failed request is sent again before callback hears the error
     */
    public void request(Context context, String url, Map<String, String> params, int maxRetryTimes,
                        NetCallback<JSONObject> callback) {
        request(context, url, params, false, maxRetryTimes, callback);
    }

    private void request(Context context, String url, Map<String, String> params, boolean showProgress,
                         int maxRetryTimes, NetCallback<JSONObject> callback) {
        // A fresh request per call, so concurrent calls share no state; context may be null, which
        // leaves the request without an activity for its progress dialog.
        NetRequest<JSONObject> request = NetRequest.obtain();
        request.setContext(context);
        request.setUrl(url);
        request.setParams(params);
        request.setShowProgress(showProgress);
        request.setMaxRetryTimes(maxRetryTimes);
        request.setCallback(callback);
        NetRequestManager.getInstance().send(request);
    }
}
