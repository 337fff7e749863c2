package com.lanrato.riversdk.core.firebase;

/**
 * Result of a Firebase or Play service call: the value, or a code and message.
 */
public interface ResultCallback2<T> {

    void onSuccess(T result);

    void onFailed(int code, String msg);
}
