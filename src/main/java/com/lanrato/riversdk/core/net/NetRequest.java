package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.core.callback.NetCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次网络请求: url, method, params, headers, callback and retry counts, sent through
 * NetRequestManager. The reply reaches the callback as a JSONObject.
 */
public class NetRequest<T> {

    /**
     * 请求方式: params go out as the query string.
     */
    public static final int METHOD_GET = 1;
    /**
     * 请求方式: params go out as the body.
     */
    public static final int METHOD_POST = 4;
    /**
     * Body of a POST: form-urlencoded, the only body the encrypt interceptors work on.
     */
    public static final int TYPE_FORM = 3;
    /**
     * Body of a POST: the params as one JSON object.
     */
    public static final int TYPE_JSON = 4;

    private Context context;
    private String url;
    private int requestMethod = METHOD_POST;
    private int requestType = TYPE_FORM;
    private Map<String, String> params;
    private final Map<String, String> headers = new HashMap<>();
    private NetCallback<? extends T> callback;
    private boolean showProgress;
    private int maxRetryTimes;
    private int retryTimes;

    public static <T> NetRequest<T> obtain() {
        return new NetRequest<>();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    /**
     * METHOD_GET or METHOD_POST (the default).
     */
    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * TYPE_FORM (the default) or TYPE_JSON; only a POST has a body, so a GET ignores it.
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Extra request headers; callers add to the returned map.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public NetCallback<? extends T> getCallback() {
        return callback;
    }

    public void setCallback(NetCallback<? extends T> callback) {
        this.callback = callback;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    /**
     * Shows the SDK progress dialog over the request's activity (or the current one) while the
     * request runs.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    /**
     * How many times a failed request is sent again before its callback hears the error.
     */
    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public boolean needRetry() {
        return retryTimes < maxRetryTimes;
    }

    /**
     * Never: a failed request reports its error to its callback, and the callers that must not
     * lose a report keep it themselves (DataStore) instead of parking it in the retry queue.
     */
    public boolean needRetryLater() {
        return false;
    }

    public void increaseRetryTimes() {
        retryTimes++;
    }

    /**
     * Drops everything the request holds (context, callback, params), once it is done.
     */
    public void clear() {
        context = null;
        url = null;
        params = null;
        headers.clear();
        callback = null;
        showProgress = false;
        maxRetryTimes = 0;
        retryTimes = 0;
    }

    /**
     * Method, url and retry count for the log; params stay out, as they may hold passwords.
     */
    public String getRequestDescription() {
        return (requestMethod == METHOD_GET ? "GET " : "POST ") + url
                + " retry=" + retryTimes + "/" + maxRetryTimes;
    }
}
