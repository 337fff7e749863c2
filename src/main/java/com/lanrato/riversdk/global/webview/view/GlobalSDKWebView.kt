/*
 * Builds an SDKWebView that is wired to the global web client and presenter, and whose loadUrl
 * overloads rewrite the host first. The constructors all funnel into the three-argument form, and
 * init runs the base setup before replacing the client and presenter with the global ones.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Dialog
import android.content.Context
import android.content.MutableContextWrapper
import android.widget.ProgressBar

import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.global.webview.presenter.GlobalWebViewPresenter
import com.lanrato.riversdk.hostdr2.DomainManager

/**
 * Every URL given to either loadUrl overload is first rewritten by DomainManager.replaceWebLinkHost, so
 * callers always pass the unconverted address.
 */
open class GlobalSDKWebView : SDKWebView {

    /**
     * Only this constructor reaches super, and the shorter ones pass null for whichever progress
     * view they omit.
     */
    constructor(context: MutableContextWrapper, progressBar: ProgressBar?, progressDialog: Dialog?) : super(context, progressBar, progressDialog)
    constructor(context: MutableContextWrapper, progressBar: ProgressBar?) : this(context, progressBar, null)
    constructor(context: MutableContextWrapper, progressDialog: Dialog?) : this(context, null, progressDialog)
    constructor(context: MutableContextWrapper) : this(context, null, null)

    override fun init(context: Context, progressBar: ProgressBar?, progressDialog: Dialog?) {
        super.init(context, progressBar, progressDialog)
        var webViewClient: GlobalWebViewClient? = null
        // With a dialog, the client is built so it can drive that dialog; without one, it gets
        // only the context.
        webViewClient = if (progressDialog != null) {
            GlobalWebViewClient(context, progressDialog)
        } else {
            GlobalWebViewClient(context)
        }
        // The client is stored, registered, and only then given its back-reference, so it never
        // holds a view it is not attached to.
        this.webViewClient = webViewClient
        setWebViewClient(webViewClient)
        this.webViewClient.setSDKWebView(this)
        mPresenter = GlobalWebViewPresenter()
    }

    override fun loadUrl(url: String) {
        super.loadUrl(DomainManager.getInstance().replaceWebLinkHost(url))
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        super.loadUrl(DomainManager.getInstance().replaceWebLinkHost(url), additionalHttpHeaders)
    }

}
