/*
 * The web view is built once in init, with a GlobalJSMethod registered as the "sdkCtrl" bridge.
 * The page is loaded only in show, so the URL is built at that moment from the public web params,
 * the page address and the captcha language. dismiss destroys the web view before the dialog
 * closes. Back first asks the page through canReturn. Only when the page has nothing to go back to
 * is CANCEL sent to CaptchaManager. onBackPressed itself never calls dismiss.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.captcha.CaptchaManager
import com.lanrato.riversdk.global.model.CaptchaVerifyResult
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.global.webview.utils.GlobalWebParamsWrapper
import com.lanrato.riversdk.hostdr2.DomainManager

/**
 * Full-screen captcha page (on the SDK's web host, in the app's captcha language). The page
 * reports through the "sdkCtrl" bridge (captchaVerifySuccess, Failed or Cancel), which hands the
 * result to CaptchaManager; back, when the page can't go back itself, counts as a cancel.
 */
class GlobalWebCaptchaDialog(val activity: Activity) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")) {

    private var sdkWebView: SDKWebView? = null

    init {
        val layoutView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_webview_dialog_layout"), null)
        // Together with the web view's zero background colour, this lets whatever is behind the
        // dialog show through where the page is transparent.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val flContentView: FrameLayout = layoutView.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        val progressBar: ProgressBar = layoutView.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        sdkWebView = SDKWebViewManager.getInstance().createWebView(activity)
        sdkWebView!!.setProgressBar(progressBar)
        sdkWebView!!.setWebViewClient(SDKWebViewClient(activity))
        sdkWebView!!.setBackgroundColor(0)
        val jsMethod = GlobalJSMethod()
        jsMethod.setWebView(sdkWebView)
        // setWebView is called before the bridge is added, so the bridge is bound to this web
        // view.
        sdkWebView!!.addJavascriptInterface(jsMethod, "sdkCtrl")
        flContentView.addView(sdkWebView)
        setContentView(layoutView)
        setCanceledOnTouchOutside(false)
        // Outside taps and back can't close the dialog; back goes through onBackPressed.
        setCancelable(false)
        fullScreen()
    }

    private fun getCaptchaUrl(): String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        // The page path is resolved against the host DomainManager returns and passed as the "url"
        // parameter, next to the public params.
        params.putString("url", DomainManager.getInstance().getUrl(3, CAPTCHA_PAGE))
        params.putString("lang", CaptchaManager.getCaptchaLanguage(UserInformation.getInstance().appLocale))
        // RequestEntity wraps the params, and parseMap2URLString flattens them into the URL that
        // is loaded.
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
    }

    override fun show() {
        super.show()
        // The page is loaded after super.show() and again on every show, so the app locale is read
        // each time.
        sdkWebView?.loadUrl(getCaptchaUrl())
    }

    override fun dismiss() {
        sdkWebView?.destroy()
        super.dismiss()
    }

    override fun onBackPressed() {
        LogHelper.d(TAG, "onBackPressed")
        // canReturn answers through this callback; false means the page had no step to go back to.
        sdkWebView?.canReturn { b ->
            if (!b) {
                CaptchaManager.dealCaptchaVerifyResult(activity, CaptchaVerifyResult(CaptchaVerifyResult.CANCEL.code))
            }
        }
    }

    companion object {
        private const val TAG = "GlobalWebCaptchaDialog"
        private const val CAPTCHA_PAGE = "platform/captcha.html"
    }
}
