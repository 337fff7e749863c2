// Plain stand-in for the DMM GAMES SDK (the DMM emulator's user id and its signature). No DMM
// player is involved: getUserId answers on the main looper, while the system property
// stubs.dmm.userId is set (by a test or the launcher) with that id and the signature in
// stubs.dmm.signature, otherwise with a cancel, as when the user backs out.
package com.dmm.games.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class DmmGamesSdk {

    public interface Callback {
        void onSuccess(String userId, String signature);

        void onCancel();
    }

    private DmmGamesSdk() {
    }

    public static void getUserId(Activity activity, Callback callback) {
        String userId = System.getProperty("stubs.dmm.userId");
        String signature = System.getProperty("stubs.dmm.signature");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userId == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(userId, signature);
            }
        });
    }
}
