/*
 * Shares images and links to Line through a PlatformShareImpl bound to the Line platform; the
 * constructor also runs PlatformInfo.initLine. Images go by their uri and links as ShareContent
 * with title and url, and both report success as status 1 with the localized
 * r1_social_share_success text, failures with the platform code, and cancel through notifyCancel.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.platformshare.PlatformShareImpl;
import com.lanrato.riversdk.share2.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class LineShare extends BaseShareHandler {

	public LineShare() {
		platformShare = new PlatformShareImpl().forPlatform(PlatformInfo.Platform.LINE);
		PlatformInfo.initLine();
	}

	/**
	 * The text argument is not sent; unlike KakaoShare, the image uri is passed straight to the
	 * platform without an upload step.
	 */
	@Override
	public void shareImage(final Activity activity, String text, Uri imageUri, final SDKCallback callback) {
		final Context appContext = activity.getApplicationContext();
		platformShare.shareImage(activity, imageUri, new Callback2<Bundle>() {
			@Override
			public void onError(int realCode, String msg, Map<String, Object> options) {
				// The options map is ignored and the error is reported like a failure.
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

			// The result bundle is not read; only the fixed success message is returned.
			@Override
			public void onSuccess(Bundle result) {
				Map<String, String> extra = new HashMap<>();
				String msg = ResourceUtils.getString(appContext, "r1_social_share_success");
				extra.put("msg", msg);
				callback.onResult(1, extra);
			}
		});
	}

	/**
	 * The text becomes the share title and the url the content url.
	 */
	@Override
	public void shareLink(final Activity activity, String text, String url, final SDKCallback callback) {
		final Context appContext = activity.getApplicationContext();
		ShareContent shareContent = new ShareContent();
		shareContent.title = text;
		shareContent.contentUrl = url;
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
				String msg = ResourceUtils.getString(appContext, "r1_social_share_success");
				extra.put("msg", msg);
				callback.onResult(1, extra);
			}
		});
	}
}
