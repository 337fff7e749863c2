/*
 * Shares images and links to Facebook through a PlatformShareImpl bound to the Facebook platform,
 * turning each platform callback into an SDKCallback result. Success reports status 1 with the
 * returned postId and msg success; failures pass the platform code and message through sendResult;
 * cancel goes through notifyCancel.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.platformshare.PlatformShareImpl;
import com.lanrato.riversdk.share2.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class FacebookShare extends BaseShareHandler {

    public FacebookShare() {
        platformShare = new PlatformShareImpl().forPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * Exposes the same instance the share methods use, so callers can act on it directly.
     */
    public PlatformShareImpl getPlatformShare() {
        return platformShare;
    }

    /**
     * The text argument is not used; only the image uri is shared.
     */
    @Override
    public void shareImage(final Activity activity, String text, Uri imageUri,
            final SDKCallback callback) {

        final Context appContext = activity.getApplicationContext();
        platformShare.shareImage(activity, imageUri, new Callback2<Bundle>() {
            @Override
            public void onError(int realCode, String msg, Map<String, Object> options) {
                // The options map is dropped and the error is handled like any other failure.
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
                Map<String, String> extra = new HashMap<>();
                // Bundle.getString returns null if the platform result has no postId, so the map
                // can hold a null value.
                extra.put("postId", result.getString("postId"));
                extra.put("msg", "success");
                callback.onResult(1, extra);
            }
        });
    }

    /**
     * Shares only the url; text is not used. MessengerShare shares links on the same platform with
     * minVersion 2 instead of 1.
     */
    @Override
    public void shareLink(final Activity activity, String text, String url, final SDKCallback callback) {

        final Context appContext = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = url;
        shareContent.minVersion = 1;
        platformShare.share(activity, shareContent, new Callback2<Bundle>() {
            @Override
            public void onError(int realCode, String msg, Map<String, Object> options) {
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
                Map<String, String> extra = new HashMap<>();
                extra.put("postId", result.getString("postId"));
                extra.put("msg", "success");

                callback.onResult(1, extra);
            }
        });
    }
}
