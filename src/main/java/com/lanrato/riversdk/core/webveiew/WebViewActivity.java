/*
 * Builds the page screen from its intent: the extras go into a DataBundle, the content view is
 * made by reflection, its web view loads the URL, and the WEBVIEW show callback hears that the
 * screen is up. onDestroy reverses this: it destroys the web view first, then fires dismiss only
 * for the callback this screen saw at creation.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

/**
 * Shows an SDK web page. The intent names the content view class (CONTENT_VIEW_PATH), which
 * gets all extras and injects the bridge they name (JS_METHOD_CLASS_PATH, INJECT_OBJECT_NAME),
 * and the URL, loaded unless URL_PRELOADED. WEB_VIEW_ORIENTATION (1 portrait, 2 landscape) fixes
 * the orientation. The WEBVIEW ShowViewCallback registered when the page opens hears it shown
 * and, unless it was removed meanwhile, dismissed.
 */
public class WebViewActivity extends Activity {

    private static final String TAG = "WebViewActivity";

    private IContentView mContentView;
    private ShowViewCallback mShowViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(intent.getExtras());

        // 0, the default when the extra is missing, matches neither constant, so the activity
        // keeps whatever orientation it would otherwise get.
        int orientation = intent.getIntExtra("WEB_VIEW_ORIENTATION", 0);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        String contentViewPath = dataBundle.getStringData("CONTENT_VIEW_PATH");
        try {
            // The named class needs a public constructor taking exactly (Activity, DataBundle);
            // any other signature lands in the catch below.
            mContentView = (IContentView) Class.forName(contentViewPath)
                    .getConstructor(Activity.class, DataBundle.class).newInstance(this, dataBundle);
        } catch (ReflectiveOperationException e) {
            LogHelper.exception(TAG, e);
            // mContentView stays null on this path, which is why finish and onDestroy check it
            // before use.
            finish();
            return;
        }
        setContentView(mContentView);
        // A preloaded web view already holds the page, so loading the URL again would restart it.
        if (!intent.getBooleanExtra("URL_PRELOADED", false)) {
            mContentView.getSdkWebView().loadUrl(dataBundle.getStringData("URL"));
        }

        mShowViewCallback = SDKCallbackInstance.getInstance()
                .getShowViewCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (mShowViewCallback != null) {
            mShowViewCallback.onViewShow();
        }
    }

    @Override
    public void onBackPressed() {
        mContentView.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Run after super.finish so the exit animation replaces the default one; 0 for the enter
        // side means no animation.
        if (mContentView != null && mContentView.getOptions().getExitAnimId() != 0) {
            overridePendingTransition(0, mContentView.getOptions().getExitAnimId());
        }
    }

    @Override
    protected void onDestroy() {
        if (mContentView != null) {
            // If this is a pooled web view, SDKWebViewManager.getWebView sees isDestroyed and
            // builds a new one for its tag.
            mContentView.getSdkWebView().destroy();
        }
        SDKCallbackInstance callbackInstance = SDKCallbackInstance.getInstance();
        // Identity check: a WEBVIEW callback registered by someone else meanwhile stays in place
        // and is not dismissed; removing before onViewDismiss stops the dismissed callback from
        // being handed out again.
        if (mShowViewCallback != null && mShowViewCallback == callbackInstance
                .getShowViewCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)) {
            callbackInstance.removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
            mShowViewCallback.onViewDismiss();
        }
        super.onDestroy();
    }
}
