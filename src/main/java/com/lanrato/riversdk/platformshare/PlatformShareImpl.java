/*
 * Sends share content through one chosen platform's SDK and turns each SDK's own callback into the
 * Callback2 the caller passed. forPlatform picks the platform before any share call; share and
 * shareImage switch on it, shareImageWithText and uploadImage compare against it, and a platform a
 * method does not handle gets a failure with code 0. Facebook dialogs report back through a
 * CallbackManager made at the first Facebook share, so the host activity must pass its results to
 * onActivityResult, and release drops that manager.
 */
package com.lanrato.riversdk.platformshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.kakao.sdk.share.ShareClient;
import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.linecorp.linesdk.share.LineShareClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shares through one platform's SDK (forPlatform): Facebook (Messenger for content asking
 * minVersion 2), Twitter, Kakao or LINE. The outcome goes to a Callback2: success with a Bundle
 * ("postId" where the platform gives one, "RESOURCE_URL" for an uploaded image), cancel, or
 * failure (code 0).
 */
public class PlatformShareImpl {

    private static final String TAG = "PlatformShareImpl";
    private static final String KEY_POST_ID = "postId";
    private static final String KEY_RESOURCE_URL = "RESOURCE_URL";

    /**
     * share and shareImage switch on this, so calling them before forPlatform, while it is null,
     * throws NullPointerException.
     */
    private PlatformInfo.Platform platform;
    /**
     * Created lazily by showFacebook and kept across shares so one manager routes all Facebook
     * dialog results; null before the first Facebook share and again after release.
     */
    private CallbackManager callbackManager;

    public PlatformShareImpl forPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Shares a link (contentUrl, titled by title), or on Kakao a picture already online
     * (imageUrl).
     */
    public void share(Activity activity, com.lanrato.riversdk.share2.ShareContent content, Callback2<Bundle> callback) {
        LogHelper.d(TAG, "share platform=" + platform + " content=" + content);
        switch (platform) {
            case FACEBOOK:
                // Only contentUrl goes into the Facebook link; a null contentUrl gives a link with
                // no url.
                ShareLinkContent link = new ShareLinkContent.Builder()
                        .setContentUrl(content.contentUrl == null ? null : Uri.parse(content.contentUrl))
                        .build();
                // minVersion 2 selects Messenger's dialog, any other value the regular share
                // dialog.
                showFacebook(activity, content.minVersion == 2, link, callback);
                break;
            case TWITTER:
                tweet(activity, content.title, content.contentUrl, null, callback);
                break;
            case KAKAO:
                ShareClient.getInstance().shareDefault(activity, content.title, content.description,
                        content.imageUrl, content.contentUrl, kakaoCallback(callback));
                break;
            case LINE:
                // Title and url are joined on a new line, so title Play and url u give Play, a
                // line break, then u; with an empty title only the url is sent.
                String text = StringUtils.isEmpty(content.title) ? content.contentUrl : content.title + "\n" + content.contentUrl;
                new LineShareClient(activity).shareText(text, lineCallback(callback));
                break;
            default:
                unsupported("share", callback);
        }
    }

    public void shareImage(Activity activity, Uri imageUri, Callback2<Bundle> callback) {
        LogHelper.d(TAG, "shareImage platform=" + platform + " uri=" + imageUri);
        switch (platform) {
            case FACEBOOK:
                SharePhotoContent photo = new SharePhotoContent.Builder()
                        .addPhoto(new SharePhoto.Builder().setImageUrl(imageUri).build())
                        .build();
                // Photos always use the regular share dialog, never Messenger.
                showFacebook(activity, false, photo, callback);
                break;
            case TWITTER:
                // Empty text, since only the image is shared here.
                tweet(activity, "", null, imageUri, callback);
                break;
            case LINE:
                new LineShareClient(activity).shareImage(imageUri, lineCallback(callback));
                break;
            // Kakao has no case here, so it fails; a Kakao image is first uploaded with
            // uploadImage and then shared by its url through share.
            default:
                unsupported("shareImage", callback);
        }
    }

    public void shareImageWithText(Activity activity, String text, Uri imageUri, Callback2<Bundle> callback) {
        // Only Twitter sends the text with the image; on other platforms the text is dropped and
        // the image alone is shared.
        if (platform == PlatformInfo.Platform.TWITTER) {
            tweet(activity, text, null, imageUri, callback);
        } else {
            shareImage(activity, imageUri, callback);
        }
    }

    /**
     * Puts a local image online for sharing by link (Kakao); the link comes back as RESOURCE_URL.
     */
    public void uploadImage(Activity activity, String path, final Callback2<Bundle> callback) {
        // Only Kakao uploads; other platforms and a null path fail at once without touching the
        // file.
        if (platform != PlatformInfo.Platform.KAKAO || path == null) {
            unsupported("uploadImage", callback);
            return;
        }
        ShareClient.getInstance().uploadImage(new File(path), new ShareClient.UploadCallback() {
            @Override
            public void onUploaded(String imageUrl) {
                Bundle result = new Bundle();
                result.putString(KEY_RESOURCE_URL, imageUrl);
                callback.onSuccess(result);
            }

            @Override
            public void onError(String message) {
                callback.onFailure(0, message);
            }
        });
    }

    /**
     * Hands an activity result to the platform's SDK (Facebook's dialogs answer through it).
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that arrive before any Facebook share, or after release, are ignored because no
        // manager exists to route them.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release(Context context) {
        // Later activity results go nowhere until the next Facebook share creates a fresh manager.
        callbackManager = null;
    }

    private void showFacebook(Activity activity, boolean messenger, ShareContent content, final Callback2<Bundle> callback) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_POST_ID, result.getPostId());
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(0, error.getMessage());
            }
        };
        if (messenger) {
            MessageDialog dialog = new MessageDialog(activity);
            // The dialog's result reaches facebookCallback only when the activity result is passed
            // through onActivityResult to this same manager.
            dialog.registerCallback(callbackManager, facebookCallback);
            dialog.show(content);
        } else {
            ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(callbackManager, facebookCallback);
            dialog.show(content);
        }
    }

    private void tweet(Activity activity, String text, String url, Uri imageUri, final Callback2<Bundle> callback) {
        TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(text);
        // A malformed url fails with code 0 before the composer opens, and the return keeps the
        // callback to that single failure.
        if (StringUtils.isNotEmpty(url)) {
            try {
                builder.url(new URL(url));
            } catch (MalformedURLException e) {
                callback.onFailure(0, "bad url: " + url);
                return;
            }
        }
        if (imageUri != null) {
            builder.image(imageUri);
        }
        builder.show(new TweetComposer.Callback() {
            @Override
            public void onSuccess(long tweetId) {
                Bundle bundle = new Bundle();
                // The tweet id becomes the postId string, so 123 gives "123".
                bundle.putString(KEY_POST_ID, String.valueOf(tweetId));
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String message) {
                callback.onFailure(0, message);
            }
        });
    }

    private static ShareClient.Callback kakaoCallback(final Callback2<Bundle> callback) {
        return new ShareClient.Callback() {
            @Override
            public void onSuccess() {
                // Kakao success carries an empty Bundle, with no postId.
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String message) {
                callback.onFailure(0, message);
            }
        };
    }

    private static LineShareClient.Callback lineCallback(final Callback2<Bundle> callback) {
        return new LineShareClient.Callback() {
            @Override
            public void onSuccess() {
                // LINE success carries an empty Bundle, with no postId.
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String message) {
                callback.onFailure(0, message);
            }
        };
    }

    /**
     * Logs and fails with code 0, so shareImage on KAKAO reports "shareImage not supported on
     * KAKAO".
     */
    private void unsupported(String action, Callback2<Bundle> callback) {
        LogHelper.w(TAG, action + " not supported on " + platform);
        callback.onFailure(0, action + " not supported on " + platform);
    }
}
