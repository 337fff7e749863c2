package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;

/**
 * The SDK web view's client: shows the progress dialog (if any) while a page loads, sends the
 * page's own http(s) link navigations through the SDKWebView's loadUrl (so its presenter and URL
 * handling see them too; server redirects are left to the web view so that history holds only
 * their target) and answers requests from the web cache when it is open.
 */
public class SDKWebViewClient extends WebViewClient {

    private static final String TAG = "SDKWebViewClient";

    protected final Context mContext;
    private final Dialog mProgressDialog;
    private SDKWebView mSDKWebView;

    public SDKWebViewClient(Context context) {
        this(context, null);
    }

    public SDKWebViewClient(Context context, Dialog progressDialog) {
        mContext = context;
        mProgressDialog = progressDialog;
    }

    public void setSDKWebView(SDKWebView webView) {
        mSDKWebView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mProgressDialog != null && !mProgressDialog.isShowing() && TimeUtils.isActivityValid(mContext)) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogHelper.d(TAG, "onPageFinished " + url);
        TimeUtils.safeDismiss(mProgressDialog);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (mSDKWebView != null && !request.isRedirect() && url.startsWith("http")) {
            mSDKWebView.loadUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if ("GET".equals(request.getMethod())) {
            WebResourceResponse response = WebViewCacheInterceptor.interceptRequest(request.getUrl().toString());
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}
