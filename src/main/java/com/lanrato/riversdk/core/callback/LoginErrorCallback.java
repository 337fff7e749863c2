package com.lanrato.riversdk.core.callback;

import android.app.Activity;

/**
 * Optional extra for a registered LOGIN callback: it is also told about login errors shown on the
 * login screen.
 */
public interface LoginErrorCallback {

    void onLoginError(Activity activity, int errorCode, String errorMsg);
}
