// Plain stand-in for Huawei's game service sign-in (HMS Games). No HMS Core is involved: signIn
// answers on the main looper, while the system property stubs.huawei.playerId is set (by a test or
// the launcher) with that id and stubs.huawei.playerLevel, stubs.huawei.playerSign and
// stubs.huawei.ts, otherwise with a cancel, as when the user backs out. signOut does nothing.
package com.huawei.hms.jos.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Games {

    public interface Callback {
        void onSuccess(String playerId, String playerLevel, String playerSign, String ts);

        void onCancel();
    }

    private Games() {
    }

    public static void signIn(Activity activity, Callback callback) {
        String playerId = System.getProperty("stubs.huawei.playerId");
        String playerLevel = System.getProperty("stubs.huawei.playerLevel");
        String playerSign = System.getProperty("stubs.huawei.playerSign");
        String ts = System.getProperty("stubs.huawei.ts");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playerId == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(playerId, playerLevel, playerSign, ts);
            }
        });
    }

    public static void signOut() {
    }
}
