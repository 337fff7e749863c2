package com.lanrato.riversdk.listener;

import java.util.Map;

/**
 * Result of a platform sign-in or sign-out started through an AuthAction. Exactly one of the four
 * methods is called per request: onFailure is a refusal the platform reported, onError a request
 * that did not complete, onCancel the user backing out.
 */
public interface AuthListener<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorMsg);

    void onError(int errorCode, String errorMsg, Map<String, String> extras);

    void onCancel();
}
