/*
 * Fetches the list of web resources to cache from webViewPullUrl and parses it into
 * CacheEntryData. Network errors and failures go straight to the caller's callback. A parse
 * exception or a null result becomes onError with code 0. Relative html paths are given a domain
 * prefix from DomainManager. When preload is 1, it turns on interception, registers a tracking
 * filter with RiverDataMonitor, sets the html list and stores the data before calling onSuccess.
 * Otherwise it calls onSuccess without doing any of that.
 */
package com.lanrato.riversdk.global.webview

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager
import com.lanrato.riversdk.core.webveiew.model.CacheEntry
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import com.lanrato.riversdk.core.webveiew.utils.WebViewNetUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.hostdr2.DomainManager
import org.json.JSONObject

class GlobalWebViewInterceptor
/**
 * 初始化GlobalWebViewInterceptor
 */
(config: WebViewCacheInterceptor.Config) : WebViewCacheInterceptor(config) {
    // Runs the request with mContext, which the base interceptor supplies. Only onSuccess leads to
    // parsing.
    override fun getStaticResourceList(callback: LoginCallback<CacheEntryData>) {
        val pullUrl = GlobalURLConstant.webViewPullUrl
        WebViewNetUtils.request(mContext, pullUrl, object : LoginCallback<JSONObject> {
            override fun onError(statusCode: Int, error: String) {
                callback.onError(statusCode, error)
            }

            override fun onFailure(statusCode: Int, error: String) {
                callback.onFailure(statusCode, error)
            }

            override fun onSuccess(statusCode: Int, data: JSONObject) {
                handleSuccessResult(mContext, data, callback)
            }
        })
    }

    private fun handleSuccessResult(
        context: Context, data: JSONObject,
        callback: LoginCallback<CacheEntryData>,
    ) {
        val cacheEntryData: CacheEntryData?
        cacheEntryData = try {
            GsonUtils.getGson().fromJson(data.toString(), CacheEntryData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(0, e.toString())
            return
        }
        // A null parse result is reported separately from an exception, but both use code 0.
        if (cacheEntryData == null) {
            LogHelper.e(TAG, "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!")
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = " + StringUtils.toSafeString(data))
            callback.onError(0, "unknown error!!")
            return
        }
        /***************** 处理htmls *****************/
        //需要替换html地址
        val htmlList = cacheEntryData.htmls
        val urlList: ArrayList<String> = ArrayList()
        for (url in htmlList) {
            val urlSB = StringBuilder(url)
            // Only paths that do not start with "http" are changed, and "https" URLs also pass
            // this test. The domain loses its last character before the path is put in front of
            // it. For example, domain "X/" and path "/a.html" give "X/a.html".
            if (!url.startsWith("http")) {
                val dh = DomainManager.getInstance().getUrl(3)
                var myDomain = dh.substring(0, dh.length - 1)
                urlSB.insert(0, myDomain)
            }
            LogHelper.d(TAG, "modified html url=$urlSB")
            urlList.add(urlSB.toString())
        }
        cacheEntryData.htmls = urlList
        // Any value other than 1 skips interception and storage, and the data is still reported as
        // a success.
        val useCache = cacheEntryData.preload
        if (useCache == 1) {
            openIntercept()
            // Every successful call with preload 1 registers one more interceptor. The filter
            // returns true when the given url appears as a substring of any rewritten html URL or
            // of any cache entry URL. The list entry must contain the url, not the other way
            // round, so a short url such as "/" matches almost every entry.
            RiverDataMonitor.getInstance().addTrackNetworkInterceptor(object : TrackNetworkInterceptor {
                override fun intercept(url: String): Boolean {
                    val filterReason = ArrayList<String>()
                    //url 是否属于html列表
                    for (htmlUrl in urlList) {
                        if (htmlUrl.contains(url)) {
                            filterReason.add(htmlUrl)
                        }
                    }
                    if (filterReason.size > 0) {
                        return true
                    }
                    //filter lists[]
                    val lists = cacheEntryData.lists
                    // Size stays 0 when lists is null, so only an html match can return true.
                    var size = 0
                    if (lists != null) {
                        var cacheList: MutableList<CacheEntry> = ArrayList()
                        for (myEntry in lists) {
                            val cacheUrl = myEntry.url
                            if (cacheUrl.contains(url)) {
                                cacheList.add(myEntry)
                            }
                        }
                        size = cacheList.size
                    }
                    return size > 0
                }
            })
            // The html list is set and the data stored before onSuccess, so the caller sees the
            // cache already filled.
            setHtmlList(urlList)
            WebViewCacheManager.instance().store(context, cacheEntryData)
            // The success code sent is always 1, whatever status the request returned.
            callback.onSuccess(1, cacheEntryData)
        } else {
            LogHelper.i(TAG, "the preload feature is cloesd.")
            callback.onSuccess(1, cacheEntryData)
        }
    }
}
