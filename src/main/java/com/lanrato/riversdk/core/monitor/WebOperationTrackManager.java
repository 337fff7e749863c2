package com.lanrato.riversdk.core.monitor;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The trail of what the user did in the SDK's web pages: the operations the pages push
 * (pushOpStack) and the pages outside the SDK's site the web view went to (a third-party payment
 * page ...). The trail is stored as it grows and tracked as one event when the web view closes,
 * or with the third-party payment result; a trail left by a run that ended first is tracked at
 * the next start.
 */
public class WebOperationTrackManager {

    private static final String TAG = "WebOperationTrackManager";
    private static final String SP_NAME = "RIVERSDK_WEB_OPERATION_SP_STORAGE";
    private static final String KEY_OPERATIONS = "WEB_OPERATIONS";

    private static volatile WebOperationTrackManager instance;

    private String sdkBaseUrl = "";

    private WebOperationTrackManager() {
    }

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Pages under this url are the SDK's own.
     */
    public void setSDKBaseUrl(String sdkBaseUrl) {
        this.sdkBaseUrl = sdkBaseUrl == null ? "" : sdkBaseUrl;
    }

    /**
     * An operation a page reported; kept as the page sent it (JSON, or the text itself).
     */
    public synchronized void addOperation(String operation) {
        JSONArray operations = load();
        try {
            operations.put(new JSONObject(operation));
        } catch (JSONException | NullPointerException e) {
            operations.put(operation);
        }
        save(operations);
    }

    /**
     * A page the web view finished loading; pages outside the SDK's site join the trail.
     */
    public synchronized void interceptUrl(String url) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(sdkBaseUrl) || url.startsWith(sdkBaseUrl)) {
            return;
        }
        JSONArray operations = load();
        try {
            operations.put(new JSONObject().put("op", "open_url").put("url", url));
        } catch (JSONException e) {
            LogHelper.w(TAG, e);
        }
        save(operations);
    }

    /**
     * Tracks the trail so far and starts a new one.
     */
    public synchronized void reportOperations() {
        JSONArray operations = load();
        if (operations.length() == 0) {
            return;
        }
        Map<String, Object> data = new HashMap<>(2);
        data.put("operations", operations.toString());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "web_operation", data);
        save(new JSONArray());
    }

    /**
     * At start: tracks a trail the last run left.
     */
    public void reportExistedOperations() {
        reportOperations();
    }

    /**
     * The result a payment page reported (changeStoreStatus), tracked with the trail that led to
     * it; the trail then starts again.
     */
    public synchronized void reportThirdPartPayResult(String result) {
        Map<String, Object> data = new HashMap<>(4);
        data.put("result", result);
        data.put("operations", load().toString());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "third_part_pay_result", data);
        save(new JSONArray());
    }

    private JSONArray load() {
        Context context = RiverSDKApplicationProxy.getContext();
        String stored = context == null ? "" : SharePreferenceUtils.getString(context, SP_NAME, KEY_OPERATIONS, "");
        try {
            return StringUtils.isEmpty(stored) ? new JSONArray() : new JSONArray(stored);
        } catch (JSONException e) {
            LogHelper.w(TAG, e);
            return new JSONArray();
        }
    }

    private void save(JSONArray operations) {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context != null) {
            SharePreferenceUtils.putString(context, SP_NAME, KEY_OPERATIONS, operations.toString());
        }
    }
}
