package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

/**
 * Full-screen web page with the privacy terms (the install-services page), which back and outside
 * taps can't close. The page's confirm (viewProtocolFinish, through the "sdkCtrl" bridge) closes it
 * and tells the listener onConfirm; back, when the page can't go back itself, tells it onCancel
 * and leaves the page open.
 */
open class GlobalWebPrivacyDialog(val activity: Activity, val listener: ButtonClickListener?) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")) {

    private var accept = false
    private var sdkWebView: SDKWebView? = null

    /**
     * The page shown.
     */
    protected open val url: String
        get() = GlobalWebViewUtil.getInstallServicesUrl()

    init {
        val layoutView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_webview_dialog_layout"), null)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val flContentView: FrameLayout = layoutView.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        val progressBar: ProgressBar = layoutView.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        sdkWebView = SDKWebViewManager.getInstance().createWebView(activity)
        sdkWebView!!.setProgressBar(progressBar)
        sdkWebView!!.setWebViewClient(SDKWebViewClient(activity))
        sdkWebView!!.setBackgroundColor(0)
        val jsMethod = PrivacyJSMethod(object : ButtonClickListener() {
            override fun onConfirm(params: String?) {
                // only the first confirmation closes the dialog and reaches the listener
                if (!accept) {
                    accept = true
                    dismiss()
                    onAgreed(params)
                }
            }

            override fun onConfirm() {
                onConfirm(null)
            }

            override fun onCancel() {
                listener?.onCancel()
            }
        })
        jsMethod.setWebView(sdkWebView)
        sdkWebView!!.addJavascriptInterface(jsMethod, "sdkCtrl")
        flContentView.addView(sdkWebView)
        setContentView(layoutView)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        fullScreen()
    }

    /**
     * The page agreed; params is what it sent with the confirm.
     */
    protected open fun onAgreed(params: String?) {
        listener?.onConfirm()
    }

    override fun show() {
        super.show()
        sdkWebView?.loadUrl(url)
    }

    override fun dismiss() {
        sdkWebView?.destroy()
        super.dismiss()
    }

    override fun onBackPressed() {
        LogHelper.d(TAG, "onBackPressed")
        sdkWebView?.canReturn { b ->
            if (!b) {
                listener?.onCancel()
            }
        }
    }

    /**
     * The bridge the privacy pages call. viewProtocolFinish is the page's confirm; jsonParams is
     * what the user agreed to (the consent mode on the DMA page). The listener runs on the main
     * thread.
     */
    open class PrivacyJSMethod(val listener: ButtonClickListener?) : SDKJSMethod() {

        @JavascriptInterface
        open fun viewProtocolFinish(jsonParams: String) {
            LogHelper.i("SDKJSMethod", "viewProtocolFinish params = $jsonParams")
            TaskExecutor.getInstance().runOnMainThread { listener?.onConfirm(jsonParams) }
        }
    }

    companion object {
        private const val TAG = "GlobalWebPrivacyDialog"
    }
}
