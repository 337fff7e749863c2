/*
 * Contract each platform share handler fulfils: share an image uri or a link with results sent to
 * the SDKCallback, forward activity results, and release platform resources.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;

public interface ShareHandler {

    void shareImage(Activity activity, String text, Uri imageUri, SDKCallback callback);

    void shareLink(Activity activity, String text, String url, SDKCallback callback);

    void release(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
