// Plain stand-in for the Google Play Games SDK's sign-in (PlayGamesSdk.initialize, the player id and
// the server-side access code). No Play Games app is involved: signIn answers on the main looper,
// while the system property stubs.pgs.playerId is set (by a test or the launcher) with that id and
// the code in stubs.pgs.serverAuthCode, otherwise with a cancel, as when the user backs out.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class PlayGames {

    public interface Callback {
        void onSuccess(String playerId, String serverAuthCode);

        void onCancel();
    }

    private PlayGames() {
    }

    public static void initialize(Context context) {
    }

    public static void signIn(Activity activity, String serverClientId, Callback callback) {
        String playerId = System.getProperty("stubs.pgs.playerId");
        String serverAuthCode = System.getProperty("stubs.pgs.serverAuthCode");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playerId == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(playerId, serverAuthCode);
            }
        });
    }
}
