// Plain stand-in for the Facebook SDK's ShareDialog. Nothing is shown: show() answers the
// registered callback on the main looper after the system property stubs.share.result (set by a
// test or the launcher): "success" (with a post id), "fail", or anything else / unset, a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        answer(callback, content);
    }

    static void answer(final FacebookCallback<Sharer.Result> callback, final ShareContent content) {
        if (callback == null) {
            return;
        }
        final String result = System.getProperty("stubs.share.result");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("success".equals(result)) {
                    callback.onSuccess(new Sharer.Result("stub-post-" + System.currentTimeMillis()));
                } else if ("fail".equals(result)) {
                    callback.onError(new FacebookException("share failed (stubs.share.result)"));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
