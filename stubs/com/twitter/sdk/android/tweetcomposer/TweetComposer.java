// Plain stand-in for Twitter Kit's TweetComposer. Nothing is shown: show() answers the callback
// (a stand-in addition; Twitter Kit reports through a broadcast) on the main looper after the
// system property stubs.share.result (set by a test or the launcher): "success", "fail", or
// anything else / unset, a cancel.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class TweetComposer {

    public interface Callback {
        void onSuccess(long tweetId);

        void onCancel();

        void onError(String message);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder text(String text) {
            return this;
        }

        public Builder url(URL url) {
            return this;
        }

        public Builder image(Uri image) {
            return this;
        }

        public void show(final Callback callback) {
            final String result = System.getProperty("stubs.share.result");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if ("success".equals(result)) {
                        callback.onSuccess(System.currentTimeMillis());
                    } else if ("fail".equals(result)) {
                        callback.onError("tweet failed (stubs.share.result)");
                    } else {
                        callback.onCancel();
                    }
                }
            });
        }
    }
}
