/*
 * Shares links to Messenger through a PlatformShareImpl bound to the Facebook platform, with
 * ShareContent.minVersion set to 2 where FacebookShare uses 1. Image sharing is not offered.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.platformshare.PlatformShareImpl;
import com.lanrato.riversdk.share2.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class MessengerShare extends BaseShareHandler {

    public MessengerShare() {
        platformShare = new PlatformShareImpl().forPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * Only logs a warning and returns; the callback is not called, so a caller waiting on it gets
     * no result.
     */
    @Override
    public void shareImage(Activity activity, String text, Uri imageUri, SDKCallback callback) {
        LogHelper.w("MessengerShare", "messenger do not support share photo!");
    }

    /**
     * The text argument is not used; only the url is shared.
     */
    @Override
    public void shareLink(final Activity activity, String text, String url, final SDKCallback callback) {

        final Context appContext = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = url;
        shareContent.minVersion = 2;
        platformShare.share(activity, shareContent, new Callback2<Bundle>() {
            @Override
            public void onError(int realCode, String msg, Map<String, Object> options) {
                // Options are dropped and the error goes through onFailure.
                onFailure(realCode, msg);
            }

            @Override
            public void onFailure(int realCode, String msg) {
                sendResult(realCode, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onSuccess(Bundle result) {
                // Success returns status 1 with the platform postId, null if absent, and msg
                // success; failures keep the platform code, and cancel is -1 via notifyCancel.
                Map<String, String> extra = new HashMap<>();
                extra.put("postId", result.getString("postId"));
                extra.put("msg", "success");

                callback.onResult(1, extra);
            }
        });
    }
}
