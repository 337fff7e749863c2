package com.lanrato.riversdk.core.callback;

/**
 * Result of an SDK-internal request. onFailure is a rejection the server or platform reported,
 * onError a request that did not complete (for example a network error).
 */
public interface LoginCallback<T> {

    void onSuccess(int statusCode, T data);

    void onFailure(int statusCode, String errorMsg);

    void onError(int statusCode, String errorMsg);
}
