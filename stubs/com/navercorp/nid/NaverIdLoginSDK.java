// Plain stand-in for the Naver login SDK (NaverIdLoginSDK). No Naver app or web page is involved:
// authenticate answers on the main looper, while the system property stubs.naver.accessToken is
// set (by a test or the launcher) with that token, otherwise with a cancel, as when the user backs
// out. logout does nothing.
package com.navercorp.nid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class NaverIdLoginSDK {

    public interface Callback {
        void onSuccess(String accessToken);

        void onCancel();
    }

    private NaverIdLoginSDK() {
    }

    public static void authenticate(Activity activity, Callback callback) {
        String accessToken = System.getProperty("stubs.naver.accessToken");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(accessToken);
            }
        });
    }

    public static void logout() {
    }
}
