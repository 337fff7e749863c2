package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Web page helpers shared by the flavours: URLs with query parameters and the system browser.
 * A flavour extends it with its own pages (WebType) and its web view screen.
 */
public class WebViewUtil {

    protected static final String TAG = "WebViewUtil";

    /**
     * The SDK's web pages.
     */
    public enum WebType {
        RECHARGE,
        SELECT_RECHARGE,
        WRITE_USER_INFO,
        ACCOUNT,
        FAQ,
        FLOATVIEW_MENU,
        NOTIFICATION_FUNCTION
    }

    /**
     * The "url" entry followed by every other entry as a URL-encoded query. The query is joined
     * with "?", or with "&" when the url already has a query ("?" itself when it ends in "?" or
     * "&"), and goes at the very end, so a hash route (page.html#/home) gets it too. Without a
     * url there is no page, and the result is "" (so an empty forward URL stays empty).
     */
    public static String parseMap2URLString(Map<String, String> params) {
        String url = params.get("url");
        if (url == null || url.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url);
        String separator;
        if (builder.indexOf("?") < 0) {
            separator = "?";
        } else if (builder.charAt(builder.length() - 1) == '?' || builder.charAt(builder.length() - 1) == '&') {
            separator = "";
        } else {
            separator = "&";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if ("url".equals(entry.getKey())) {
                continue;
            }
            builder.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = "&";
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens url in the system browser; without one only a log line is written.
     */
    public static void openBrowser(Activity activity, String url) {
        LogHelper.i(TAG, "openBrowser url=" + url);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openBrowser no browser for " + url);
        }
    }
}
