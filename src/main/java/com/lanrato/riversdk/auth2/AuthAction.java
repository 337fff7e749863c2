/*
 * Holds a platform and a listener and hands every auth step to the AuthDispatcher singleton,
 * passing itself so the dispatcher can read both back through the getters. The setters return this
 * for chaining. Because the dispatcher gets this object rather than the values, set the platform
 * and listener before calling init or login.
 */
package com.lanrato.riversdk.auth2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthDispatcher;
import com.lanrato.riversdk.listener.AuthListener;

public class AuthAction {
    public static final String TAG = "AuthAction";
    private PlatformInfo.Platform platform;
    private AuthListener authListener;

    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public void init(Context context) {
        AuthDispatcher.getInstance().init(context, this);
    }

    public AuthAction setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
        return this;
    }

    public void login(Activity activity, int function) {
        AuthDispatcher.getInstance().login(activity, function, this);
    }

    public void loginWithExtra(Activity activity, int function, Bundle extra) {
        AuthDispatcher.getInstance().loginWithExtra(activity, function, extra, this);
    }

    /**
     * Passes the activity result fields through unchanged; any matching of request codes is left
     * to the dispatcher.
     */
    public void handleActivityResult(Activity activity,
                                                int requestCode, int resultCode, Intent data) {
        AuthDispatcher.getInstance().handleActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void dispose(Context context) {
        AuthDispatcher.getInstance().dispose(context, this);
    }
}
