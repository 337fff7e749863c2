/*
 * Callback for a request that ends in a typed result, a status-coded failure, a business error
 * with extras, or cancellation.
 */
package com.lanrato.riversdk.callback;

import java.util.Map;

public interface Callback2<T> {

    /**
     * 请求成功
     */
    void onSuccess(T result);

    /**
     * 请求失败
     */
    void onFailure(int statusCode, String errorMsg);

    /**
     * 业务错误通知接口
     */
    void onError(int errorCode, String message, Map<String, Object> extras);

    /**
     * 取消请求
     */
    void onCancel();
}
