package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves web view requests from the web cache. A flavour's subclass fetches the cache list
 * (getStaticResourceList); once the list turns caching on, it opens interception here, names the
 * pages (setHtmlList) and has WebViewCacheManager store the files. Pages are matched without
 * their query and hash, because the SDK opens them with its parameters appended; other
 * resources are matched by their full URL.
 */
public abstract class WebViewCacheInterceptor {

    protected static final String TAG = "WebViewCacheInterceptor";

    /**
     * The open interceptor, the one web views ask.
     */
    private static volatile WebViewCacheInterceptor sInterceptor;

    protected final Context mContext;
    private volatile List<String> mHtmlList = new ArrayList<>();

    public WebViewCacheInterceptor(Config config) {
        mContext = config.context;
    }

    /**
     * Fetches the cache list and reports it to callback.
     */
    public abstract void getStaticResourceList(LoginCallback<CacheEntryData> callback);

    /**
     * From now on web views are answered from the cache.
     */
    protected void openIntercept() {
        LogHelper.i(TAG, "openIntercept");
        sInterceptor = this;
    }

    protected void setHtmlList(List<String> htmlList) {
        mHtmlList = new ArrayList<>(htmlList);
    }

    /**
     * The cached response for url, or null to load it from the network.
     */
    public static WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor interceptor = sInterceptor;
        if (interceptor == null) {
            return null;
        }
        String page = stripQuery(url);
        return WebViewCacheManager.instance().get(interceptor.mHtmlList.contains(page) ? page : url);
    }

    private static String stripQuery(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int hash = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        return url.substring(0, end);
    }

    /**
     * What an interceptor is built with.
     */
    public static class Config {
        private final Context context;

        public Config(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
