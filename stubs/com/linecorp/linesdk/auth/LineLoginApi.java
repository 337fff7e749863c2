// Plain stand-in for the LINE SDK's login. No LINE app or web page is involved: login answers on
// the main looper, while the system property stubs.line.userId is set (by a test or the launcher)
// with that id and the token in stubs.line.accessToken, otherwise with a cancel, as when the user
// backs out. logout does nothing.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class LineLoginApi {

    public interface Callback {
        void onSuccess(String userId, String accessToken);

        void onCancel();
    }

    private LineLoginApi() {
    }

    public static void login(Activity activity, Callback callback) {
        String userId = System.getProperty("stubs.line.userId");
        String accessToken = System.getProperty("stubs.line.accessToken");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userId == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(userId, accessToken);
            }
        });
    }

    public static void logout() {
    }
}
