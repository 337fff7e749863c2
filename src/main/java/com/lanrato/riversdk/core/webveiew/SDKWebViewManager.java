package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the SDK's web views, of the class registered by the flavour (SDKWebView until one is),
 * and keeps a pool of them by tag so that a page loaded in the background (the pop-up) can be
 * shown later in another activity.
 */
public class SDKWebViewManager {

    private static final String TAG = "SDKWebViewManager";

    private static volatile SDKWebViewManager instance;

    private Class<? extends SDKWebView> mWebViewClass = SDKWebView.class;
    private final Map<String, SDKWebView> mWebViews = new HashMap<>();

    private SDKWebViewManager() {
    }

    public static SDKWebViewManager getInstance() {
        if (instance == null) {
            synchronized (SDKWebViewManager.class) {
                if (instance == null) {
                    instance = new SDKWebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * The class must have the (MutableContextWrapper, ProgressBar, Dialog) constructor.
     */
    public void register(Class<? extends SDKWebView> webViewClass) {
        LogHelper.d(TAG, "register " + webViewClass);
        mWebViewClass = webViewClass;
    }

    /**
     * A new web view that is not pooled.
     */
    public SDKWebView createWebView(Activity activity) {
        return newWebView(activity);
    }

    /**
     * An empty tag gives a new web view. Otherwise the pooled web view of that tag, moved into
     * context; a new one is made and pooled when there is none or it was destroyed.
     */
    public synchronized SDKWebView getWebView(Context context, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return newWebView(context);
        }
        SDKWebView webView = mWebViews.get(tag);
        if (webView == null || webView.isDestroyed()) {
            webView = newWebView(context);
            mWebViews.put(tag, webView);
        } else {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        }
        return webView;
    }

    private SDKWebView newWebView(Context context) {
        try {
            return mWebViewClass.getConstructor(MutableContextWrapper.class, ProgressBar.class, Dialog.class)
                    .newInstance(new MutableContextWrapper(context), null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create web view " + mWebViewClass, e);
        }
    }
}
