/*
 * Builds the URLs for the SDK's web pages and opens them in WebViewActivity or an external
 * browser. Most builders start from a GlobalWebParamsWrapper parameter bundle, add a target url
 * and sometimes skinBrand, then turn it into a URL string with the inherited parseMap2URLString.
 * getUrl picks the bundle by WebType, and the openWebView and openWebViewForResult overloads
 * resolve that URL before passing it to getOpenWebViewIntent. That method sets the fixed JS bridge
 * and presenter class names, and the content view path comes from the UI adapter unless the caller
 * gives one.
 */
package com.lanrato.riversdk.global.webview.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.utils.RouterUtils

object GlobalWebViewUtil : WebViewUtil() {

    /**
     * Starts from the shared public parameters and sets url to the privacy page plus the current
     * skinBrand. The bundle is wrapped in a RequestEntity before it becomes one URL string;
     * getServiceUrl does the same for the services page.
     */
    fun getPrivacyUrl() : String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.privacyUrl)
        params.putString("skinBrand", GlobalUserInformation.skinBrand)
        return parseMap2URLString(RequestEntity.obtain(params))
    }

    //vgm隐私政策
    public fun getVGMPrivacyUrl() = GlobalURLConstant.VGMPrivacyUrl


    fun getServiceUrl() : String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.servicesUrl)
        params.putString("skinBrand", GlobalUserInformation.skinBrand)
        return parseMap2URLString(RequestEntity.obtain(params))
    }

    //vgm服务条款
    public fun getVGMServiceUrl() = GlobalURLConstant.VGMServicesUrl


    /**
     * The content view class comes from whichever UI adapter RouterUtils returns, so the page
     * layout can differ by adapter. Overloads without an explicit contentViewPath use this
     * default.
     */
    private fun getWebContentClassPath() : String{

        return RouterUtils.getUIAdapter().getWebContentClassPath()
    }

    /**
     * Each WebType maps to its own parameter builder. context and urlBundle reach only the
     * builders that take them, and ACCOUNT uses the UI adapter's user center URL instead. Any
     * WebType not listed gives an empty string, which the open methods still pass on as the URL.
     */
    fun getUrl(
            context: Context?,
            webType: WebType,
            urlBundle: Bundle? = null
    ) : String {

        return when(webType) {

            WebType.RECHARGE -> {
                parseMap2URLString(GlobalWebParamsWrapper.getRechargeParams(context, urlBundle))
            }

            WebType.SELECT_RECHARGE -> {
               parseMap2URLString(GlobalWebParamsWrapper.getSelectRechargeParams(context, urlBundle))
            }
            WebType.WRITE_USER_INFO -> {
                parseMap2URLString(GlobalWebParamsWrapper.getWriterUserInfoMap(context))
            }
			
            WebType.ACCOUNT -> {
                parseMap2URLString(GlobalWebParamsWrapper.getUserCenterMap(RouterUtils.getUIAdapter().getUserCenterUrl()))
            }

            WebType.FAQ -> {

                parseMap2URLString(GlobalWebParamsWrapper.getFAQMap())
            }

            WebType.FLOATVIEW_MENU -> {
                parseMap2URLString(GlobalWebParamsWrapper.getFloatViewMenuMap(context, urlBundle))
            }

            WebType.NOTIFICATION_FUNCTION -> {
                parseMap2URLString(GlobalWebParamsWrapper.getNotificationFunctionMap(context,urlBundle))
            }

            else -> {
                ""
            }
        }
    }

    /**
     * FAQ is the only page with a logged-out parameter set; every other type returns an empty
     * string.
     */
    fun getUrlWithoutLogin(context: Context?,
                             webType: WebType,
                             urlBundle: Bundle? = null) :String{
        when(webType){
            WebType.FAQ -> {

                return parseMap2URLString(GlobalWebParamsWrapper.getFAQMapWithoutLogin())
            }
            else -> {
                return ""
            }
        }
    }

    /**
     * Unlike the privacy and service URLs, no skinBrand is added here or in getDMAServicesUrl.
     */
    fun getInstallServicesUrl() : String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.installServiceUrl)
        return parseMap2URLString(RequestEntity.obtain(params))
    }

    fun getDMAServicesUrl() : String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.DMAServicesUrl)
        return parseMap2URLString(RequestEntity.obtain(params))
    }

    fun getFindPwdUrl() : String{
        return parseMap2URLString(GlobalWebParamsWrapper.getUserCenterMap(GlobalURLConstant.findPwdUrl))
    }

    /**
     * Calls the overload with an empty forward URL, which still goes through putPublicParams2URL
     * there.
     */
    fun getDirLoginURL() : String{
       return getDirLoginURL("")
    }

    /**
     * Public params are appended to the forward URL first, and the result is then handed to the
     * direct-login parameter builder as the page to go to.
     */
    fun getDirLoginURL(forwardUrl: String) :String{
        return parseMap2URLString(GlobalWebParamsWrapper.getDirLoginParamsMap(GlobalWebParamsWrapper.putPublicParams2URL(forwardUrl)))
    }

    /**
     * Opens the built URL through the parent class's openBrowser, not through WebViewActivity.
     */
    fun openBrowser(activity: Activity?, webType: WebType, urlBundle: Bundle? = null) {
        WebViewUtil.openBrowser(activity, getUrl(activity, webType, urlBundle))
    }


    fun openWebView(
            activity: Activity,
            webType: WebType,
            urlBundle: Bundle?
    ) {
        openWebView(activity, getUrl(activity, webType, urlBundle), null)
    }

    fun openWebView(
            activity: Activity?,
            webType: WebType?,
            urlBundle: Bundle?,
            activityIntentExtras: Bundle?
    ) {
        // Both activity and webType are asserted non-null, so a null in either throws
        // NullPointerException before any URL is built.
        openWebView(activity!!, getUrl(activity, webType!!, urlBundle), activityIntentExtras)
    }

    fun openWebViewForResult(
            activity: Activity,
            webType: WebType,
            urlBundle: Bundle? = null,
            requestCode: Int
    ) {
        openWebViewForResult(activity, getUrl(activity, webType, urlBundle), requestCode)
    }

    fun openWebViewPlusLogin(activity: Activity, url: String) {
        var url = url
        // The public params are added to the target URL, which then becomes the forward page of a
        // direct-login URL opened in the WebView.
        url = GlobalWebParamsWrapper.putPublicParams2URL(url)
        openWebView(activity, getDirLoginURL(url), null)
    }

    fun openSelectPaymentWebView(activity:Activity,purchaseInfo: PurchaseInfo?){
        // The same bundle is passed to the select-recharge builder as urlBundle and also becomes
        // the intent extras, so WebViewActivity can read purchase_info back as a serializable
        // extra.
        val activityIntentExtras = Bundle(4).apply{putSerializable("purchase_info", purchaseInfo)}
        return openWebView(activity,getUrl(activity,WebType.SELECT_RECHARGE,activityIntentExtras),
                getWebContentClassPath(),activityIntentExtras)

    }

    fun getOpenWebViewIntent(
            activity: Activity?,
            url: String,
            contentViewPath: String,
            activityIntentExtras: Bundle?
    ): Intent {
        // The JS method class, the object name it is injected as, and the presenter class are
        // passed as class-path strings.
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.global.webview.model.GlobalJSMethod")
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        intent.putExtra(
                "ACTIVITY_PRESENTER_CLASS_PATH",
                "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter"
        )
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath)
        intent.putExtra("URL", url)
        // Caller extras are added after the fixed keys, so an extra with the same key, such as
        // URL, replaces the value set above.
        if (activityIntentExtras != null) {
            intent.putExtras(activityIntentExtras)
        }
        return intent
    }

    fun openWebView(
            activity: Activity,
            url: String,
            activityIntentExtras: Bundle? = null
    ) {
        openWebView(activity, url, getWebContentClassPath(), activityIntentExtras)
    }

    fun openWebView(
            activity: Activity,
            url: String,
            contentViewPath: String,
            activityIntentExtras: Bundle?
    ) {
        activity.startActivity(getOpenWebViewIntent(activity, url, contentViewPath, activityIntentExtras))
    }

    /**
     * Uses the adapter's content view path and no extra intent data.
     */
    fun openWebViewForResult(activity: Activity, url: String, requestCode: Int) {
        openWebViewForResult(activity, url, getWebContentClassPath(), null, requestCode)
    }

    fun openWebViewForResult(
            activity: Activity,
            url: String,
            contentViewPath: String,
            activityIntentExtras: Bundle?,
            requestCode: Int
    ) {
        // Logs the request code so the later onActivityResult call can be matched to this launch.
        LogHelper.i(TAG, "openWebViewForResult requestCode = $requestCode")
        activity.startActivityForResult(getOpenWebViewIntent(activity, url, contentViewPath, activityIntentExtras), requestCode)
    }

    /**
     * Pass-through to GlobalWebParamsWrapper, so callers can use this object alone;
     * putPublicParams2URL below works the same way.
     */
    fun putParams2URL(forwardUrl: String, params: Bundle?): String {
        return GlobalWebParamsWrapper.putParams2URL(forwardUrl, params)
    }

    fun putPublicParams2URL(forwardUrl: String): String {
        return GlobalWebParamsWrapper.putPublicParams2URL(forwardUrl)
    }

}
