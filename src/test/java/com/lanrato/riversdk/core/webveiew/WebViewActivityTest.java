package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WebViewActivity builds the content view its intent names, loads the URL with the named bridge
 * injected, and tells the WEBVIEW ShowViewCallback when the page shows and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * A flavour's content view reduced to what the activity relies on.
     */
    public static class PageView extends IContentView {
        public PageView(Activity activity, DataBundle dataBundle) {
            super(activity, dataBundle);
            createSDKWebView();
            addView(sdkWebView);
            initJSData();
        }

        @Override
        public void createSDKWebView() {
            sdkWebView = SDKWebViewManager.getInstance().getWebView(mActivity, "");
        }

        @Override
        public void onBackPressed() {
            mActivity.finish();
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void addChild(View view) {
            addView(view);
        }
    }

    @Test
    public void showsNamedContentViewWithPageAndBridge() {
        final List<String> events = new ArrayList<>();
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                events.add("show");
            }

            @Override
            public void onViewDismiss() {
                events.add("dismiss");
            }
        });
        String url = "https://gabres.example/platform/support.html#/mylist?zone=en";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("CONTENT_VIEW_PATH", PageView.class.getName())
                .putExtra("JS_METHOD_CLASS_PATH", SDKJSMethod.class.getName())
                .putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
                .putExtra("URL", url);

        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        PageView page = (PageView) content.getChildAt(0);
        ShadowWebView webView = shadowOf(page.getSdkWebView());
        assertEquals(url, webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("sdkCtrl") instanceof SDKJSMethod);
        assertEquals(Arrays.asList("show"), events);

        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(webView.wasDestroyCalled());
        assertEquals(Arrays.asList("show", "dismiss"), events);
    }
}
