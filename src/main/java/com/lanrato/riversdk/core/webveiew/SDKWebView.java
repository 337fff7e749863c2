package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.WebViewLifecycleListener;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

import java.util.Map;

/**
 * The SDK's WebView. It is built on a MutableContextWrapper so that a pooled view can move into
 * the activity that shows it. Its presenter (mPresenter, set by a subclass in init) hears its
 * creation, each loadUrl and its destruction.
 */
public class SDKWebView extends WebView {

    private static final String TAG = "SDKWebView";
    /**
     * Tag of the content view's tool bar.
     */
    private static final String NAVIGATION_CONTAINER_TAG = "NavigationContainer";

    protected SDKWebViewClient webViewClient;
    protected WebViewLifecycleListener mPresenter;
    private ProgressBar mProgressBar;
    private IContentView mContentView;
    private boolean mDestroyed;

    public SDKWebView(MutableContextWrapper context, ProgressBar progressBar, Dialog progressDialog) {
        super(context);
        init(context, progressBar, progressDialog);
        if (mPresenter != null) {
            mPresenter.onCreate(this);
        }
    }

    /**
     * Turns on JavaScript and DOM storage, shows the load progress on the progress bar and
     * installs an SDKWebViewClient that shows progressDialog while a page loads.
     */
    protected void init(Context context, ProgressBar progressBar, Dialog progressDialog) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mProgressBar = progressBar;
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
        webViewClient = new SDKWebViewClient(context, progressDialog);
        setWebViewClient(webViewClient);
        webViewClient.setSDKWebView(this);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    /**
     * The content view hosting this web view; its tool bar is the one hideNavigationContainer
     * hides.
     */
    public void setWebviewScroolCallback(IContentView contentView) {
        mContentView = contentView;
    }

    /**
     * Hides the host's tool bar (tagged NavigationContainer). Safe to call from the JS bridge
     * thread.
     */
    public void hideNavigationContainer() {
        post(new Runnable() {
            @Override
            public void run() {
                View root = mContentView != null ? mContentView : getRootView();
                View container = root.findViewWithTag(NAVIGATION_CONTAINER_TAG);
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks the page to close a dialog it shows (window.canHideDialog()); true when it did.
     */
    public void canHideDialog(ValueCallback<Boolean> callback) {
        askPage("canHideDialog", callback);
    }

    /**
     * Asks the page to go back within itself (window.canReturn()); true when it did.
     */
    public void canReturn(ValueCallback<Boolean> callback) {
        askPage("canReturn", callback);
    }

    /**
     * A page without the function answers false.
     */
    private void askPage(String function, final ValueCallback<Boolean> callback) {
        String script = "(function(){try{return window." + function + "()===true;}catch(e){return false;}})()";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue("true".equals(value));
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        notifyLoadUrl(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        notifyLoadUrl(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void notifyLoadUrl(String url) {
        LogHelper.d(TAG, "loadUrl " + url);
        if (mPresenter != null) {
            mPresenter.loadUrl(this, url);
        }
    }

    /**
     * Tells the presenter once, takes the view out of its parent and frees it.
     */
    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        if (mPresenter != null) {
            mPresenter.onDispose(this);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }

    boolean isDestroyed() {
        return mDestroyed;
    }
}
