// Plain stand-in for the Kakao SDK's ShareClient (KakaoTalk sharing). Nothing is sent: an image
// upload succeeds with the file's own uri as its link; a share answers on the main looper after
// the system property stubs.share.result (set by a test or the launcher): "success", "fail", or
// anything else / unset, a cancel. Java callbacks stand for the SDK's Kotlin lambdas.
package com.kakao.sdk.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class ShareClient {

    private static final ShareClient INSTANCE = new ShareClient();

    public interface Callback {
        void onSuccess();

        void onCancel();

        void onError(String message);
    }

    public interface UploadCallback {
        void onUploaded(String imageUrl);

        void onError(String message);
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public static ShareClient getInstance() {
        return INSTANCE;
    }

    public void shareDefault(Context context, String title, String description, String imageUrl,
            String link, final Callback callback) {
        final String result = System.getProperty("stubs.share.result");
        main.post(new Runnable() {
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

    public void uploadImage(final File image, final UploadCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (image.isFile()) {
                    callback.onUploaded(Uri.fromFile(image).toString());
                } else {
                    callback.onError("no such image: " + image);
                }
            }
        });
    }
}
