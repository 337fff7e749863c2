/*
 * Connects a web view's lifecycle to operation tracking and the game-button list. Creation points
 * the operation tracker at a base URL. Each loaded URL decides whether the button list needs a
 * refresh. Disposal reports the tracked operations and then does that refresh once.
 */
package com.lanrato.riversdk.global.webview.presenter

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.model.WebViewLifecycleListener
import com.lanrato.riversdk.hostdr2.DomainManager
import com.lanrato.riversdk.global.gamebtn.GameButtonManager

class GlobalWebViewPresenter : WebViewLifecycleListener {

    private var matchGameBtnBiz = false

    override fun onCreate(webView: SDKWebView) {
        WebOperationTrackManager.getInstance()
            .setSDKBaseUrl(DomainManager.getInstance().getUrl(3))
    }

    override fun loadUrl(webView: SDKWebView, url: String) {
        // This is overwritten on every load, so only the last URL loaded before disposal decides
        // whether a refresh happens.
        matchGameBtnBiz = GameButtonManager.isMatchGameButtonBizStart(webView.context, url)
    }

    override fun onDispose(webView: SDKWebView) {
        WebOperationTrackManager.getInstance().reportOperations()
        if (matchGameBtnBiz) {
            GameButtonManager.refreshGameButtonList(webView.context)
            matchGameBtnBiz = false
        }
    }
}
