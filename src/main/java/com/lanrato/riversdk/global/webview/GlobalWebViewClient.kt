/*
 * Extends SDKWebViewClient so that, after the base class handles a finished page load, the page
 * URL is passed to WebOperationTrackManager. The URL may be null.
 */
package com.lanrato.riversdk.global.webview

import android.app.Dialog
import android.content.Context
import android.webkit.WebView
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient

open class GlobalWebViewClient @JvmOverloads constructor(context: Context, progressDialog: Dialog? = null) :
    SDKWebViewClient(context, progressDialog) {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        WebOperationTrackManager.getInstance().interceptUrl(url)
    }
}
