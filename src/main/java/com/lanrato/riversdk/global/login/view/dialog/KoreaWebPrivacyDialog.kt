/*
 * Shows a full-screen dialog that cannot be cancelled and hosts an SDKWebView, which loads the
 * Korea privacy page built from public web params. The page calls back through a JavaScript object
 * registered as "sdkCtrl". Confirm closes the dialog once and notifies the listener, while cancel
 * and exitApp forward onCancel. The back key asks the page through canReturn and reports cancel
 * only when the page answers false. Tracking events go out on construction, on show, on page load
 * and on agreement, and the web view is destroyed whenever the dialog is dismissed.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.presenter.KoreaPrivacyLoginPresenter
import com.lanrato.riversdk.global.webview.utils.GlobalWebParamsWrapper

class KoreaWebPrivacyDialog(val activity: Activity,
                            val listener: ButtonClickListener?
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")) {
    private val privacyLoginPresenter = KoreaPrivacyLoginPresenter()

    /**
     * Set on the first confirmation so that repeated confirm calls from the page neither dismiss
     * twice nor notify the listener twice.
     */
    private var accept = false
    private val flContentView: FrameLayout
    private val progressBar: ProgressBar
    private var sdkWebView: SDKWebView? = null
    private var url: String? = null

    init {
        // Sent on construction, apart from the "display" event that show() sends, so a dialog that
        // is built but never shown still counts here.
        RiverDataMonitor.getInstance().trackShowPrivacy()

        val layoutView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"g1_sdk_webview_korea_privacy_layout"), null)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        flContentView = layoutView.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = layoutView.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        // initWebView assigns sdkWebView and must run before it is added to the container below.
        initWebView()
        flContentView.addView(sdkWebView)
        setContentView(layoutView)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        fullScreen()
        loadUrl()
    }

    /**
     * The privacy address travels as the "url" parameter alongside the public params, and the
     * whole map is then turned into a single URL string.
     */
    private fun getKoreaPrivacyUrl(): String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.koreaPrivacyUrl)
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
    }

    private fun initWebView() {
        sdkWebView = SDKWebViewManager.getInstance().createWebView(activity)
        sdkWebView!!.setProgressBar(progressBar)
        sdkWebView!!.setWebViewClient(object : SDKWebViewClient(activity) {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                privacyLoginPresenter.trackShowKoreaPrivacy("load_finish")
            }
        })
        // Colour value 0 is fully transparent, so the layout behind the page shows through.
        sdkWebView!!.setBackgroundColor(0)
        val jsMethod: SDKJSMethod = KoreaPrivacyJSMethod(privacyLoginPresenter,object : ButtonClickListener() {
            override fun onCancel() {
                listener?.onCancel()
            }

            // Any parameters from the page are ignored; this takes the same one-time path as the
            // no-argument confirm.
            override fun onConfirm(params: String?) {
                onConfirm()
            }

            override fun onConfirm() {
                // Only the first confirmation closes the dialog and notifies the listener
                if (!accept) {
                    accept = true
                    dismiss()
                    listener?.onConfirm()
                }
            }
        })
        jsMethod.setWebView(sdkWebView)
        // The page must call its methods on the object named "sdkCtrl".
        sdkWebView!!.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    private fun loadUrl() {
        // The URL is built only when none is stored; it starts as null, so the first load always
        // builds it.
        if (StringUtils.isEmpty(url)) {
            url = getKoreaPrivacyUrl()
        }
        sdkWebView?.loadUrl(url!!)

    }

    override fun dismiss() {
        // The web view is destroyed before the dialog closes. This also happens on the confirm
        // path, because that path calls dismiss.
        sdkWebView?.destroy()
        super.dismiss()
    }



    override fun onBackPressed() {
        LogHelper.d(TAG, "onBackPressed")
        if (sdkWebView != null) {
            // The page decides through an asynchronous callback whether it can go back itself;
            // only a false answer is reported as cancel, and the dialog stays open either way.
            sdkWebView!!.canReturn { b ->
                LogHelper.i(TAG, "canReturn js return callback->$b")
                if (!b) {
                    listener?.onCancel()
                }
            }
        }
    }

    override fun show() {
        privacyLoginPresenter.trackShowKoreaPrivacy("display")
        super.show()
    }



    /**
     * Extends the shared privacy bridge with an exitApp handler that maps to cancel, and records
     * an "agree" event when the protocol view finishes.
     */
    private class KoreaPrivacyJSMethod(val presenter: KoreaPrivacyLoginPresenter,listener: ButtonClickListener?) :GlobalWebPrivacyDialog.PrivacyJSMethod(listener){

        fun exitApp(jsonParams:String){
            LogHelper.i("SDKJSMethod", "exitApp params = $jsonParams")
            listener?.onCancel()
        }

        override fun viewProtocolFinish(jsonParams:String){
            // Tracked before delegating, so the event is recorded even if the parent handler
            // closes the dialog.
            presenter.trackShowKoreaPrivacy("agree")
            super.viewProtocolFinish(jsonParams)
        }
    }

    companion object {
        private const val TAG = "KoreaWebPrivacyDialog"
    }
}
