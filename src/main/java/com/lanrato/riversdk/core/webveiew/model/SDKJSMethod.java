package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the objects injected into pages (addJavascriptInterface). Android exposes only
 * methods marked @JavascriptInterface, so a page reaches the subclass's other public methods
 * that take one JSON string through callNative, e.g.
 * {@code sdkCtrl.callNative("initPageInfo", JSON.stringify({callback: "onInit"}))}. Replies go
 * back through invokeJSMethod, which calls the page's function with the JSON as a string.
 */
public class SDKJSMethod {

    private static final String TAG = "SDKJSMethod";

    protected WeakReference<SDKWebView> mWebViewWF = new WeakReference<>(null);
    private DataBundle extraData;

    public void setWebView(SDKWebView webView) {
        mWebViewWF = new WeakReference<>(webView);
    }

    public SDKWebView getWebView() {
        return mWebViewWF.get();
    }

    /**
     * The activity the web view sits in now. A pooled web view is moved from activity to
     * activity through its MutableContextWrapper, so this is read each time.
     */
    public Activity getActivity() {
        SDKWebView webView = getWebView();
        Context context = webView == null ? null : webView.getContext();
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public DataBundle getExtraData() {
        return extraData;
    }

    /**
     * The extras the page was opened with (for example purchase_info).
     */
    public void setExtraData(DataBundle extraData) {
        this.extraData = extraData;
    }

    /**
     * Runs the public method methodName(String) of this object with the page's JSON. Called on
     * the JavaBridge thread, as an annotated method would be.
     */
    @JavascriptInterface
    public void callNative(String methodName, String jsonParams) {
        LogHelper.i(TAG, "callNative method=" + methodName);
        try {
            Method method = getClass().getMethod(methodName, String.class);
            // the bridge classes of dialogs are private ones (e.g. KoreaWebPrivacyDialog's)
            method.setAccessible(true);
            method.invoke(this, jsonParams);
        } catch (NoSuchMethodException e) {
            LogHelper.e(TAG, "callNative no bridge method " + methodName);
        } catch (InvocationTargetException e) {
            LogHelper.exception(TAG, e.getCause());
        } catch (IllegalAccessException e) {
            LogHelper.exception(TAG, e);
        }
    }

    /**
     * Calls the page's function methodName with jsonParams as its string argument. Nothing is
     * called when the web view is gone or the page gave no callback name.
     */
    public void invokeJSMethod(String methodName, String jsonParams) {
        final SDKWebView webView = getWebView();
        if (webView == null || StringUtils.isEmpty(methodName)) {
            LogHelper.w(TAG, "invokeJSMethod skipped method=" + methodName + " webView=" + webView);
            return;
        }
        final String script = methodName + "(" + JSONObject.quote(jsonParams) + ")";
        LogHelper.d(TAG, "invokeJSMethod " + script);
        // evaluateJavascript must run on the web view's thread; bridge calls arrive elsewhere.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
