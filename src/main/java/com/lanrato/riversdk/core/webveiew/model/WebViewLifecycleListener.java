package com.lanrato.riversdk.core.webveiew.model;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Hears an SDKWebView's life: once built, on every URL it is asked to load, and once destroyed.
 */
public interface WebViewLifecycleListener {

    void onCreate(SDKWebView webView);

    void loadUrl(SDKWebView webView, String url);

    void onDispose(SDKWebView webView);
}
