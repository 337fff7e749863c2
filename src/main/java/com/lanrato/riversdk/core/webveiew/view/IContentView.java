package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;

/**
 * The view WebViewActivity shows, named in its intent (CONTENT_VIEW_PATH) and built with the
 * (Activity, DataBundle) constructor from the intent's extras. A subclass makes the web view
 * (createSDKWebView), lays it out and calls initJSData to inject the page's bridge.
 */
public abstract class IContentView extends FrameLayout implements View.OnClickListener {

    protected final Activity mActivity;
    protected final DataBundle dataBundle;
    protected final WebviewOptions options;
    protected SDKWebView sdkWebView;
    protected SDKJSMethod sdkJSMethod;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        mActivity = activity;
        this.dataBundle = dataBundle;
        WebviewOptions webviewOptions = dataBundle.getData().getParcelable("WEBVIEW_OPTIONS");
        options = webviewOptions != null ? webviewOptions : new WebviewOptions();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public WebviewOptions getOptions() {
        return options;
    }

    public abstract void createSDKWebView();

    /**
     * Builds the bridge class named by JS_METHOD_CLASS_PATH and injects it into the web view
     * under INJECT_OBJECT_NAME.
     */
    protected void initJSData() {
        String className = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
        try {
            sdkJSMethod = (SDKJSMethod) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create JS bridge " + className, e);
        }
        sdkJSMethod.setWebView(sdkWebView);
        sdkWebView.addJavascriptInterface(sdkJSMethod, dataBundle.getStringData("INJECT_OBJECT_NAME"));
    }

    public abstract void onBackPressed();

    /**
     * Adds a view over the page.
     */
    public abstract void addChild(View view);
}
