package com.lanrato.riversdk.core.callback;

/**
 * Outcome of one network request: the parsed reply, or an error message.
 */
public interface NetCallback<T> {

    /**
     * 请求成功
     */
    void callbackSuccess(T result);

    /**
     * 请求失败
     */
    void callbackError(String error);
}
