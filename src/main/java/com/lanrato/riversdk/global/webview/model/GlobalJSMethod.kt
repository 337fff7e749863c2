/*
 * Bridges web page requests to native SDK actions. Each method receives the page's JSON parameter
 * string, usually logs it, and hands it to a single shared GlobalJSPresenter together with the
 * activity, web view or purchase data inherited from SDKJSMethod. Where the presenter must answer
 * the page, it gets a lambda that forwards a method name and parameters to invokeJSMethod, so
 * replies return through the superclass. A few calls that touch the activity or close the screen
 * are posted to the UI thread first.
 */
package com.lanrato.riversdk.global.webview.model

import android.app.Activity
import android.webkit.JavascriptInterface
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.consent.AdmobDMAHandler
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter

open class GlobalJSMethod: SDKJSMethod() {
    private val TAG = "GlobalJSMethod"

    /**
     * Created once per bridge instance, so every call from the page goes through the same
     * presenter object.
     */
    private val presenter = GlobalJSPresenter()

    /**
     * 移除账号绑定
     */
    fun unbindAccount(jsonParams: String) {
        LogHelper.i(TAG, "unbindAccount params = " + jsonParams)
        // The lambda is the page's reply channel: whatever name and parameters the presenter
        // produces are sent back into the page through invokeJSMethod.
        presenter.unbindAccount(activity, jsonParams, {jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    /**
     * 上传游戏的日志
     */
    fun uploadLog(jsonParams: String) {
        LogHelper.i(TAG, "uploadLog params = " + jsonParams)
        presenter.uploadLog(activity, jsonParams)
    }

    /**
     * 完善用户信息后关闭webview
     */
    fun gmoCloseScreen(jsonParams: String) {
        LogHelper.i(TAG, "gmoCloseScreen")
        // Reuses improveUserInfoSuccess, so this path ends with the same result code and finished
        // activity.
        improveUserInfoSuccess(jsonParams)
    }

    /**
     * 完善用户信息成功
     */
    fun improveUserInfoSuccess(jsonParams: String?) {
        LogHelper.i(TAG, "improveUserInfoSuccess")
        // Runs on the UI thread, and setResult comes before finish so the caller receives
        // RESULT_FINISH_USER_INFO, which is 100. If activity is null, nothing happens.
        activity?.runOnUiThread {
            activity?.setResult(RESULT_FINISH_USER_INFO)
            activity?.finish()
        }
    }

    /**
     * 获取页面初始化数据
     */
    fun initPageInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPageInfo params = " + jsonParams)
        presenter.initPageInfo(activity, jsonParams, { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    /**
     * 获取弹窗初始化数据
     */
    fun initPopupInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPopupInfo params = " + jsonParams)
        presenter.initPopupInfo(activity,jsonParams, {jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    /**
     * 通知弹窗显示完成
     */
    fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished")
        // Without a web view the call is dropped silently, and the presenter is never told.
        webView?.let {
            presenter.onPopupWindowFinished(activity, it)
        }
    }

    /**
     * 页面加载耗时
     */
    fun trackLoadTime(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadTime params = " + jsonParams)
        // Unlike the other methods, this one reads mWebViewWF through get() at call time and
        // passes that value on.
        presenter.trackLoadTime(jsonParams, mWebViewWF.get())
    }

    /**
     * 播报游戏的事件和参数
     */
    fun trackEvent(jsonParams: String) {
        LogHelper.i(TAG, "trackEvent params = " + jsonParams)
        presenter.trackEvent(jsonParams)
    }


    /**
     * 切换账号
     */
    fun switchAccount(jsonParams: String) {
        LogHelper.i(TAG, "swittchAccount params = " + jsonParams)
        presenter.switchAccount(activity, jsonParams, { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    /**
     * 打开Recharge页面
     */
    fun startPayPage(jsonParams: String?) {
        // The purchase info comes from extraData under the key "purchase_info". The as? cast gives
        // null when the entry is missing or has another type, and the presenter then receives
        // null.
        val purchaseInfo = extraData?.getSerializableData("purchase_info") as? PurchaseInfo
        presenter.openRecharge(activity, jsonParams, purchaseInfo)
    }

    /**
     * 上报选择第三方支付渠道
     */
    fun trackSelectThird(params: String?) {
        LogHelper.i(TAG, "trackSelectThird")
        // Same lookup as startPayPage. The string from the page is only used for nothing here; the
        // report depends only on the stored purchase info.
        val purchaseInfo = extraData?.getSerializableData("purchase_info") as? PurchaseInfo
        presenter.trackSelectThird(purchaseInfo)
    }


    /**
     * 打开web页面
     */
    fun openWebView(jsonParams: String) {
        LogHelper.i(TAG, "openWebView=" + jsonParams)
        // Posted to the UI thread with false. openBrowser makes the same presenter call with true,
        // directly on the calling thread.
        activity?.runOnUiThread {
            presenter.openLink(activity, jsonParams, false)
        }
    }

    /**
     * 打开系统浏览器
     */
    fun openBrowser(jsonParams: String) {
        LogHelper.i(TAG, "openBrowser params = " + jsonParams)
        presenter.openLink(activity, jsonParams, true)
    }

    /**
     * 关闭WebView
     */
    fun closeWebview(jsonParams: String?) {
        // Ignores its argument and delegates to the annotated no-argument overload, so both entry
        // points close the web view the same way.
        closeWebview()
    }

    @JavascriptInterface
    fun closeWebview() {
        // Closing goes through the UI thread. A null activity skips it entirely.
        activity?.runOnUiThread {
            presenter.closeWebView(activity)
        }
    }

    /**
     * 修改商店状态
     */
    fun changeStoreStatus(jsonParams: String) {
        LogHelper.i(TAG, "changeStoreStatus=$jsonParams")
        presenter.changeStoreStatus(jsonParams)
    }

    /**
     * 隐藏WebView的顶部返回键栏
     */
    fun hideNavigationView(jsonParams: String) {
        LogHelper.i(TAG, "hideNavigationView" + jsonParams)
        // The navigation bar is hidden locally before the presenter runs. If webView is null, only
        // the presenter step and its reply to the page still happen.
        webView?.hideNavigationContainer()
        presenter.hideNavContainerBack(jsonParams, { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    /**
     * 设置账号绑定
     */
    fun bindAccount(jsonParams: String) {
        LogHelper.i(TAG, "bindAccount params = $jsonParams")
        presenter.bindAccount(activity, jsonParams, { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    /**
     * 打开系统设置页面
     */
    fun openAppSystemSetting(jsonParams: String) {
        LogHelper.i(TAG, "openAppSystemSetting$jsonParams")
        presenter.openAppSystemSetting(activity)
    }

    /**
     * 网络监测
     */
    fun startNetDetect(jsonParams: String) {
        LogHelper.i(TAG, "startNetDetect params = $jsonParams")
        presenter.startNetDetect(activity)
    }

    /**
     * 检查通知权限
     */
    fun checkNoticePerm(jsonParams: String) {
        LogHelper.i(TAG, "checkNoticePerm$jsonParams")
        presenter.checkNoticePerm(activity, jsonParams, { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    fun pushDetect(jsonParams: String) {
        LogHelper.i(TAG, "pushDetect$jsonParams")
        presenter.pushDetect(activity, jsonParams, { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    fun pushGuideOperate(jsonParams: String) {
        LogHelper.i(TAG, "pushGuideOperate$jsonParams")
        presenter.pushGuideOperate(activity, jsonParams, { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        })
    }

    fun hideWindowWithinDays(jsonParams: String) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        // No callback is passed, so the page gets no reply from this call.
        presenter.hideWindowWithinDays(activity, jsonParams)
    }

    /**
     * 手动登出
     */
    fun logout(jsonParams: String?) {
        LogHelper.i(TAG, "logout")
        // The parameter string is logged nowhere and unused; logout depends only on the activity.
        presenter.logout(activity)
    }

    fun notifyVisit(jsonParams: String) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        presenter.notifyVisit(jsonParams)
    }

    fun copyText(jsonParams: String?) {
        // The nullable string is passed on unchanged, and no log line is written for it.
        presenter.copyText(activity, jsonParams)
    }

    fun clearVideoCache(jsonParams: String?) {
        // The parameters are ignored; clearing needs only the activity.
        presenter.clearVideoCache(activity)
    }

    fun compressVideoConfig(jsonParams: String?) {
        presenter.compressVideoConfig(jsonParams)
    }

    fun pushOpStack(jsonParams: String){
        LogHelper.i(TAG, "pushOpStack=$jsonParams")
        presenter.pushOpStack(jsonParams)
    }

    open fun syncPlatformIDBindInfo(jsonParams: String){
        LogHelper.i(TAG, "syncPlatformIDBindInfo params = $jsonParams")
        presenter.syncPlatformIDBindInfo(activity, jsonParams)
    }

    open fun viewProtocolFinish(jsonParams: String){
        LogHelper.i(TAG, "viewProtocolFinish:$jsonParams")
        // Hands the presenter the application context instead of the activity itself.
        presenter.viewProtocolFinish(activity.applicationContext, jsonParams)
    }

    /**
     * 分享
     */
    fun share(jsonParams: String) {
        LogHelper.i(TAG, "share params=$jsonParams")
        // Same reply pattern as the other methods, written as a trailing lambda.
        presenter.share(activity, jsonParams){invokeJsMethodName, jsonObject ->
            invokeJSMethod(invokeJsMethodName, jsonObject)
        }
    }

    @JavascriptInterface
    open fun captchaVerifyCancel(jsonParams: String?) {
        // Each of the three captcha outcomes is annotated and open, and passes the nullable
        // parameters straight to the presenter without logging.
        presenter.captchaVerifyCancel(activity, jsonParams)
    }

    @JavascriptInterface
    open fun captchaVerifyFailed(jsonParams: String?) {
        presenter.captchaVerifyFailed(activity, jsonParams)
    }

    @JavascriptInterface
    open fun captchaVerifySuccess(jsonParams: String?) {
        presenter.captchaVerifySuccess(activity, jsonParams)
    }

    open fun openAdmobConsent(jsonParams: String){
        LogHelper.i(TAG, "openAdmobConsent:$jsonParams")
        // A new AdmobDMAHandler is built on each call. The page's parameters are logged but do not
        // affect which options are shown.
        val admobDMAHandler = AdmobDMAHandler()
        admobDMAHandler.showPrivacyOptions(activity)
    }

    /**
     * Holds the result code that improveUserInfoSuccess and gmoCloseScreen pass to setResult.
     */
    companion object {
        // 完成用户信息后的Activity结果码
        const val RESULT_FINISH_USER_INFO = 100
    }

}
