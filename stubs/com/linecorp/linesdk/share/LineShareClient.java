// Plain stand-in for sharing to LINE (text or an image). Nothing is sent: each share answers on
// the main looper after the system property stubs.share.result (set by a test or the launcher):
// "success", "fail", or anything else / unset, a cancel.
package com.linecorp.linesdk.share;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class LineShareClient {

    public interface Callback {
        void onSuccess();

        void onCancel();

        void onError(String message);
    }

    public LineShareClient(Activity activity) {
    }

    public void shareText(String text, Callback callback) {
        answer(callback);
    }

    public void shareImage(Uri image, Callback callback) {
        answer(callback);
    }

    private static void answer(final Callback callback) {
        final String result = System.getProperty("stubs.share.result");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("success".equals(result)) {
                    callback.onSuccess();
                } else if ("fail".equals(result)) {
                    callback.onError("share failed (stubs.share.result)");
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
