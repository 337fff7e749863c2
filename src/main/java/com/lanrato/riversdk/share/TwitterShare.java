/*
 * Shares images and links to Twitter. Before each share, configure reads the Twitter consumer key
 * and secret from SDK settings and initializes the platform with the proxy configuration. For apps
 * targeting API 29 or higher, an image uri is first resolved on TaskExecutor to a file and
 * rewritten as a FileProvider uri; otherwise the uri is shared as given. Image shares send the
 * text along with the image, and every success reports status 1 with the localized
 * r1_social_share_success text.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.platformshare.PlatformShareImpl;
import com.lanrato.riversdk.proxy.ProxyConfigProvider;
import com.lanrato.riversdk.share2.ShareContent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TwitterShare extends BaseShareHandler {

	public TwitterShare() {
		platformShare = new PlatformShareImpl().forPlatform(PlatformInfo.Platform.TWITTER);
	}

	/**
	 * Runs on every share call, so changed settings take effect on the next share;
	 * getTwitterSettings must return non-null settings or this throws.
	 */
	private void configure(Context context) {
		TwitterSettings settings = SDKInformation.getInstance().getTwitterSettings(context);
		PlatformInfo.initTwitter(settings.getConsumerKey(), settings.getConsumerSecret(),
				ProxyConfigProvider.getConfig());
	}

	@Override
	public void shareImage(final Activity activity, final String text, final Uri imageUri,
			final SDKCallback callback) {

		configure(activity);

		// API level 29 is Android 10; apps targeting lower levels share the uri on the calling
		// thread.
		if (activity.getApplicationInfo().targetSdkVersion >= 29) {
			// share the image through a FileProvider uri
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Runs on the TaskExecutor. If the resolved file does not exist, the given uri
					// is shared as is, so the callback still receives the result.
					String sFilePath = FileUtils.getFilePath(activity, imageUri);
					File oStoreFile = sFilePath == null ? null : new File(sFilePath);

					if (oStoreFile != null && oStoreFile.exists()) {
						// The authority from FileUtils must match a FileProvider the app declares,
						// and the file must lie under its configured paths, or getUriForFile
						// throws.
						Uri oUri = FileProvider.getUriForFile(activity, FileUtils.getFileProviderAuthority(activity), oStoreFile);
						shareImageInternal(activity, text, oUri, callback);
					} else {
						shareImageInternal(activity, text, imageUri, callback);
					}
				}
			});
		} else {
			shareImageInternal(activity, text, imageUri, callback);
		}
	}

	/**
	 * Used by both branches of shareImage; shareImageWithText sends the text too, unlike the
	 * Facebook and Line image shares.
	 */
	private void shareImageInternal(final Activity activity, final String text, final Uri imageUri,
			final SDKCallback callback) {
		final Context appContext = activity.getApplicationContext();
		platformShare.shareImageWithText(activity, text, imageUri, new Callback2<Bundle>() {
			@Override
			public void onError(int realCode, String msg, Map<String, Object> options) {
				// Options are dropped; the error is reported with the platform code.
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

	@Override
	public void shareLink(final Activity activity, String text, String url, final SDKCallback callback) {
		// Link sharing always uses the url as given, with the text as title.
		configure(activity);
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
}
