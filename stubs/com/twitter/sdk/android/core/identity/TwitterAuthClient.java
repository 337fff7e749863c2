// Plain stand-in for the Twitter Kit's TwitterAuthClient. No Twitter app or web page is involved:
// authorize answers on the main looper, while the system property stubs.twitter.userId is set (by
// a test or the launcher) with that id and stubs.twitter.userName, stubs.twitter.token and
// stubs.twitter.secret, otherwise with a cancel, as when the user backs out. logout does nothing.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TwitterAuthClient {

    public interface Callback {
        void onSuccess(String userId, String userName, String token, String secret);

        void onCancel();
    }

    public void authorize(Activity activity, Callback callback) {
        String userId = System.getProperty("stubs.twitter.userId");
        String userName = System.getProperty("stubs.twitter.userName");
        String token = System.getProperty("stubs.twitter.token");
        String secret = System.getProperty("stubs.twitter.secret");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userId == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(userId, userName, token, secret);
            }
        });
    }

    public void logout() {
    }
}
