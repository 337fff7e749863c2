// Plain stand-in for the VK SDK's login. No VK app or web page is involved: login answers on the
// main looper, while the system property stubs.vk.userId is set (by a test or the launcher) with
// that id and the token in stubs.vk.accessToken, otherwise with a cancel, as when the user backs
// out. logout does nothing.
package com.vk.api.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class VK {

    public interface Callback {
        void onSuccess(String userId, String accessToken);

        void onCancel();
    }

    private VK() {
    }

    public static void login(Activity activity, Callback callback) {
        String userId = System.getProperty("stubs.vk.userId");
        String accessToken = System.getProperty("stubs.vk.accessToken");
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
