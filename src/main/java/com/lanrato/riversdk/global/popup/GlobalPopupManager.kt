/*
 * Opens and preloads web pop-ups by turning a pop-up config's link into a direct-login URL.
 * openWindow builds an intent for the UI adapter's web content class and passes it, with that URL,
 * to the inherited openPopupWindow. Preloading instead loads the same URL into a web view fetched
 * by a fixed tag, with a GlobalJSMethod bridge attached as sdkCtrl.
 */
package com.lanrato.riversdk.global.popup

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.popup.PopupManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

object GlobalPopupManager : PopupManager() {

    /**
     * Read through the router on each access rather than cached, so it follows whatever UI adapter
     * is current.
     */
    private val webContentClassPath: String
        get() = RouterUtils.getUIAdapter().getWebContentClassPath()

    override fun openWindow(activity: Activity?, popupConfig: PopupConfig) {
        val popupUrl = GlobalWebViewUtil.getDirLoginURL(popupConfig.popupLink)
        openPopupWindow(
            activity,
            GlobalWebViewUtil.getOpenWebViewIntent(
                activity,
                popupUrl,
                webContentClassPath,
                null
            ),
            popupUrl
        )
    }

    override fun preloadPopupWindow(context: Context?, popupConfig: PopupConfig) {
        // A web view is made and used on the main thread; event pop-ups are checked on a worker
        // thread (TrackEventHandlerProxy.onLost).
        TaskExecutor.getInstance().runOnMainThread { preload(context, popupConfig) }
    }

    private fun preload(context: Context?, popupConfig: PopupConfig) {
        val globalPopupURL = GlobalWebViewUtil.getDirLoginURL(popupConfig.popupLink)
        val webView: SDKWebView = SDKWebViewManager.getInstance().getWebView(context, "TAG_POPUP_WBVIEW")
        val sdkJSMethod: SDKJSMethod = GlobalJSMethod()
        sdkJSMethod.setWebView(webView)
        // Must come before loadUrl, because an added JavaScript interface only becomes visible to
        // pages loaded after it is added.
        webView.addJavascriptInterface(sdkJSMethod, "sdkCtrl")
        webView.loadUrl(globalPopupURL)
    }
}
