// Plain stand-in for the Facebook SDK's LoginManager. No Facebook app or web page is involved:
// logIn answers on the main looper, while the system property stubs.facebook.accessToken is set (by
// a test or the launcher; AccessToken reads the same one) with that token and the user id in
// stubs.facebook.userId, otherwise with a cancel, as when the user backs out. logOut does nothing.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

public final class LoginManager {

    public interface Callback {
        void onSuccess(String accessToken, String userId);

        void onCancel();
    }

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, Collection<String> permissions, Callback callback) {
        String accessToken = System.getProperty("stubs.facebook.accessToken");
        String userId = System.getProperty("stubs.facebook.userId");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(accessToken, userId);
            }
        });
    }

    public void logOut() {
    }
}
