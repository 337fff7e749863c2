/*
 * Shares links and images to Kakao. A link is shared directly as ShareContent with the text as
 * title. An image takes two steps: ShareImageTask runs on TaskExecutor, resolves the uri to a file
 * path and uploads it, then ShareImageCallback takes the uploaded RESOURCE_URL and calls
 * shareUrlImage, which shares the text with that image URL. Every success reports status 1 with
 * the localized r1_social_share_success text.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.common.utils.DebugUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.platformshare.PlatformShareImpl;
import com.lanrato.riversdk.share2.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class KakaoShare extends BaseShareHandler {

	/**
	 * Each new instance also calls PlatformInfo.initKakao before any share can run.
	 */
	public KakaoShare() {
		platformShare = new PlatformShareImpl().forPlatform(PlatformInfo.Platform.KAKAO);
		PlatformInfo.initKakao();
	}

	/**
	 * Reached only from ShareImageCallback once the upload has succeeded; failures here keep the
	 * platform code, unlike upload failures.
	 */
	final void shareUrlImage(final Activity activity, String text, String imageUrl, final SDKCallback callback) {

		final Context appContext = activity.getApplicationContext();
		ShareContent shareContent = new ShareContent(text, "", imageUrl, "");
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

	/**
	 * Returns at once; the upload and share run on TaskExecutor and the callback fires from their
	 * callbacks.
	 */
	@Override
	public void shareImage(Activity activity, String text, Uri imageUri, SDKCallback callback) {
		Context appContext = activity.getApplicationContext();

		TaskExecutor.getInstance().execute(new ShareImageTask(this, activity, imageUri, callback, appContext, text));
	}

	@Override
	public void shareLink(final Activity activity, String text, String url, final SDKCallback callback) {
		ShareContent shareContent = new ShareContent();
		shareContent.title = text;
		shareContent.contentUrl = url;

		final Context appContext = activity.getApplicationContext();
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

	/**
	 * Carries the request state from shareImage through the upload so the callback can reach the
	 * handler, activity, text and SDKCallback.
	 */
	static class ShareImageTask implements Runnable{

		final Activity activity;
		final Uri imageUri;
		final SDKCallback callback;
		final Context appContext;
		final KakaoShare kakaoShare;
		final String text;

		ShareImageTask(final KakaoShare kakaoShare, final Activity activity, final Uri imageUri, final SDKCallback callback, final Context appContext,
				final String text) {
			this.kakaoShare = kakaoShare;
			this.activity = activity;
			this.imageUri = imageUri;
			this.callback = callback;
			this.appContext = appContext;
			this.text = text;
		}

		@Override
		public void run() {

			// The path is resolved on the executor thread, not the caller's.
			String path = FileUtils.getFilePath(activity, imageUri);
			DebugUtils.log(path);

			kakaoShare.platformShare.uploadImage(activity, path, new ShareImageCallback(this));
		}
	}

	/**
	 * Maps upload outcomes onto the SDKCallback and, on success, starts the second step.
	 */
	static class ShareImageCallback implements Callback2<Bundle> {

		final ShareImageTask task;

		ShareImageCallback(final ShareImageTask task) {
			this.task = task;
		}

		@Override
		public void onCancel() {
			task.kakaoShare.notifyCancel(task.appContext, task.callback);
		}

		@Override
		public void onError(int realCode, String msg, Map<String, Object> options) {
			onFailure(realCode, msg);
		}

		@Override
		public void onFailure(int realCode, String msg) {
			// Upload failures are reported with status 0 whatever realCode the platform gave.
			task.kakaoShare.sendResult(0, msg, task.callback);
		}

		@Override
		public void onSuccess(Bundle result) {

			// A result without RESOURCE_URL gives null here, and that null is passed on as the
			// image URL.
			String imageLink = result.getString("RESOURCE_URL");
			// share the uploaded image by its link
			task.kakaoShare.shareUrlImage(task.activity, task.text, imageLink, task.callback);
		}
	}
}
