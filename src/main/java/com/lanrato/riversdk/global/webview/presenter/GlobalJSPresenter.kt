/*
 * Bridges calls from a web page into the SDK. Most public methods take a JSON string from the
 * page, parse it with org.json, read fields by the key constants in the companion object, and hand
 * the values to captcha, popup, push, share, video, diagnosis, tracking, purchase and login
 * managers. Replies go back through WebFinishListener.onFinished, using the function name read
 * from the page's "callback" field and a JSON string that is often built by buildPlatBindInfo.
 * Bind, unbind, switch and logout run in GlobalScope coroutines on the main dispatcher, then
 * report both to the page and, through callbacks kept in SDKCallbackInstance, to the game. A
 * payload that cannot be parsed is caught, and the page gets no reply.
 */
package com.lanrato.riversdk.global.webview.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.facebook.AccessToken
import com.lanrato.riversdk.activity.WebViewController
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.GsonUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.share.ShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.manager.VideoCompressConfigManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.captcha.CaptchaManager
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalBindManager
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.model.BindInfo
import com.lanrato.riversdk.global.login.model.JsUserInfo
import com.lanrato.riversdk.global.login.model.PlatBindInfo
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils
import com.lanrato.riversdk.global.model.CaptchaVerifyResult
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.popup.GlobalPopupManager
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.video.VideoManager
import com.lanrato.riversdk.video.model.CompressVideoConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * The only instance field is the log tag, so all state the methods read or change lives in
 * singletons such as GlobalUserInformation, UserInformation and SDKCallbackInstance.
 */
class GlobalJSPresenter : WebViewController() {

    private val TAG = "GlobalJSPresenter"

    /**
     * 绑定其他平台账号
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun bindAccount(activity : Activity, jsonParams : String?, callback: WebFinishListener){
        // Reads the bind target and the callback name, then hands off to requestBindAccount, which
        // does the asynchronous work and sends the reply.
        LogHelper.d(TAG, "bindAccount activity=$activity jsonParams=$jsonParams callback=$callback")
        // If parsing throws, the method logs and returns, so no bind is attempted and the page is
        // never answered.
        val jsonObj = try{
            JSONObject(jsonParams)
        } catch (e : Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "bindAccount Exception = $e")
            return
        }
        // optString yields "" for a missing key, so an absent callback name still reaches
        // onFinished as an empty string.
        val callbackMethod = jsonObj.optString(CALLBACK)
        //绑定类型
        val bindType = jsonObj.optString(TYPE)

        // bindType is a short platform code such as "fb" or "gp"; toUserType inside
        // requestBindAccount maps any unknown code to UserType.NULL_TYPE.
        requestBindAccount(activity, bindType, callbackMethod, callback)
    }

    /**
     * captcha验证框关闭
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     */
    fun captchaVerifyCancel(activity: Activity?, jsonParams : String?){
        // Reports that the captcha was closed; only the app id travels with the CANCEL result.
        LogHelper.d(TAG, "captchaVerifyCancel activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObj = JSONObject(jsonParams)
            // getString throws for a missing "appid", unlike optString, so a payload without it
            // skips CaptchaManager and only reaches the catch.
            var appId = jsonObj.getString("appid")

            var result = CaptchaVerifyResult(CaptchaVerifyResult.CANCEL.code)
            result.setAppId(appId)
            // A null activity throws at !! inside the try and lands in the same catch, so
            // CaptchaManager is not told of the cancel.
            CaptchaManager.dealCaptchaVerifyResult(activity!!,result)
        }catch (e: Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "captchaVerifyCancel Exception = $e")
        }
    }

    /**
     * captcha验证失败
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     */
    fun captchaVerifyFailed(activity: Activity?, jsonParams : String?){
        // Reports a failed captcha together with the error fields the page supplies.
        LogHelper.d(TAG, "captchaVerifyFailed activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObj = JSONObject(jsonParams)
            // appid, errorCode and errorMessage are all read with getString; if any one is
            // missing, nothing is delivered and only the error log is written.
            var appId = jsonObj.getString("appid")
            var errorCode = jsonObj.getString("errorCode")
            var errorMessage = jsonObj.getString("errorMessage")

            var result = CaptchaVerifyResult(CaptchaVerifyResult.FAIL.code)
            result.setAppId(appId)
            result.setErrorCode(errorCode)
            result.setErrorMessage(errorMessage)
            // The result is handed over before the info log, so a null activity stops at !! and
            // the info line is never written.
            CaptchaManager.dealCaptchaVerifyResult(activity!!,result)
            LogHelper.i(TAG, "captchaVerifyFailed,appid:$appId，errorCode：$errorCode，errorMessage：$errorMessage")
        }catch (e : Exception){
            LogHelper.e(TAG, "captchaVerifyFailed Exception = $e")
        }
    }

    /**
     * captcha验证成功
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     */
    fun captchaVerifySuccess(activity: Activity?, jsonParams : String?){
        // Reports a passed captcha; the ticket and randstr pair is forwarded, and no app id is set
        // on this result.
        LogHelper.d(TAG, "captchaVerifySuccess activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObj = JSONObject(jsonParams)
            // Both keys are required; a missing one throws before the result is built, so
            // CaptchaManager hears nothing.
            val ticket = jsonObj.getString("ticket")
            val randstr = jsonObj.getString("randstr")
            LogHelper.i(TAG, "captchaVerifySuccess,ticket:$ticket，randstr：$randstr")

            var result = CaptchaVerifyResult(CaptchaVerifyResult.SUCCESS.code)
            result.setCaptchaTicket(ticket)
            result.setCaptchaRandstr(randstr)
            CaptchaManager.dealCaptchaVerifyResult(activity!!, result)
        }catch (e : Exception){
            LogHelper.e(TAG, "captchaVerifySuccess Exception = $e")
        }
    }

    /**
     * 上报第三方支付结果
     * @param jsonParams 不能为null，不能为""
     */
    fun changeStoreStatus(jsonParams : String){
        LogHelper.d(TAG, "changeStoreStatus jsonParams=$jsonParams")
        // The raw string is handed on without being parsed or checked here.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(jsonParams)
    }

    /**
     * 检查通知权限
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun checkNoticePerm(activity : Activity?, jsonParams : String?, callback: WebFinishListener){
        // Asks FirebaseManager about notification permission and answers the page asynchronously
        // with the result code.
        LogHelper.d(TAG, "checkNoticePerm activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val jsonObj = JSONObject(jsonParams)
            var callbackMethod = jsonObj.optString("callback")
            FirebaseManager.getInstance().checkNoticePermission(activity, object : SDKCallback(){
                // Only result1 is forwarded, as a string under "result", and params1 is ignored.
                // Example: result1 of 1 sends {"result":"1"}.
                override fun onResult(result1: Int, params1: Map<String, String>) {
                    var jsonObj = JSONObject()
                    try {
                        jsonObj.put("result", result1.toString())
                    }catch (e : JSONException){
                        e.printStackTrace()
                    }
                    callback.onFinished(callbackMethod, jsonObj.toString())
                }
            })
        }catch (e : Exception){
            // Only a parse failure or an exception thrown synchronously by checkNoticePermission
            // lands here, and then the page is not answered.
            LogHelper.e(TAG, "checkNoticePerm Exception = $e")
        }
    }

    /**
     * 清空视频缓存
     * @param activity 不能为null
     */
    fun clearVideoCache(activity: Activity) {
        LogHelper.d(TAG, "clearVideoCache activity=$activity")
        try {
            // Failures from VideoManager are caught and logged with their message only, so the
            // page is not told of them.
            VideoManager.clearCache(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "clearVideoCache Exception = " + e.message)
        }
    }

    /**
     * 进行web视频上传压缩设置
     * @param jsonParams 不能为null，不能为""
     */
    fun compressVideoConfig(jsonParams: String?) {
        // Builds a new compression config from the page's values and installs it through
        // VideoCompressConfigManager.
        LogHelper.d(TAG, "compressVideoConfig jsonParams=$jsonParams")
        try {
            val jsonObj = JSONObject(jsonParams)
            // Each field falls back to its own default when missing: preset level 1, bit-rate
            // level 3, bit rate 0, max duration 2, max size 400, empty color. Example:
            // {"presetLevel":2} yields CompressVideoConfig(2, 3, 0) with max duration 2 and max
            // size 400.
            val presetLevel = jsonObj.optInt(PRESET_LEVEL, 1)
            val bitRateLevel = jsonObj.optInt(BIT_RATE_LEVEL, 3)
            val bitRateInMbps = jsonObj.optInt(BIT_RATE_IN_MBPS, 0)
            val maxDuration = jsonObj.optInt(MAX_DURATION, 2)
            val maxSize = jsonObj.optInt(MAX_SIZE, 400)
            val compressLoadingColor = jsonObj.optString(COMPRESS_LOADING_COLOR, "")
            val videoConfig = CompressVideoConfig(presetLevel, bitRateLevel, bitRateInMbps)
            videoConfig.setMaxDuration(maxDuration)
            videoConfig.setMaxSize(maxSize)
            videoConfig.setCompressLoadingColor(compressLoadingColor)
            // setConfig receives a fresh object on every call, so keys the page omits return to
            // the defaults above instead of keeping earlier values.
            VideoCompressConfigManager.setConfig(videoConfig)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "compressVideoConfig Exception = $e")
        }
    }

    /**
     * 复制文本到剪贴板
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     */
    fun copyText(activity : Activity, jsonParams: String?){
        LogHelper.d(TAG, "copyText activity=$activity jsonParams=$jsonParams")
        val jsonObj = try {
            JSONObject(jsonParams)
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "copyText Exception = $e")
            return
        }
        val content = jsonObj.optString(CONTENT)
        // An empty or missing content skips both the copy and the success toast, so the page gets
        // no sign of anything.
        if (StringUtils.isNotEmpty(content)) {
            // The application context is enough for the clipboard, while the toast below uses the
            // activity itself.
            TimeUtils.copyToClipboard(activity.applicationContext, content)
            ToastUtil.toastByResName(activity, "g1_sdk_copy_success")
        }
    }

    /**
     * 隐藏框架前截自定义的返回按钮
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun hideNavContainerBack(jsonParams: String?, callback: WebFinishListener){
        // Answers the page at once with a fixed success; nothing on the native side is hidden or
        // changed by this method.
        LogHelper.d(TAG, "hideNavContainerBack jsonParams=$jsonParams callback=$callback")
        LogHelper.i(TAG,"hideNavContainerBack jsonParams:" + jsonParams)
        val jsonObj = try {
            JSONObject(jsonParams)
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "hideNavContainerBack Exception = $e")
            return
        }
        val callbackMethod = jsonObj.optString("callback")
        //目前返回1即可
        val params = JSParams(null, "1", "")
        val js = GsonUtils.getGson().toJson(params)
        LogHelper.d(TAG, "hideNavContainerBack callback js params = $js")
        callback.onFinished(callbackMethod, js)
    }

    /**
     * web日内不弹
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     */
    fun hideWindowWithinDays(activity: Activity, jsonParams: String?){
        // Forwards the page's do-not-show choice for popups to GlobalPopupManager.
        LogHelper.d(TAG, "hideWindowWithinDays activity=$activity jsonParams=$jsonParams")
        val jsonObj = try {
            JSONObject(jsonParams)
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "hideWindowWithinDays Exception = $e")
            return
        }
        // Only checked == 1 counts as true; 0, any other number, or a missing key (optInt gives 0)
        // pass false. days defaults to 0, and popupIds and popupEvent default to "".
        val checked = jsonObj.optInt(CHECKED)
        val days = jsonObj.optInt("days")
        val popupIds = jsonObj.optString("popupIds")
        val popupEvent = jsonObj.optString("popupEvent")
        GlobalPopupManager.setHide(activity, checked == 1, days, popupIds, popupEvent)
    }

    /**
     * Web页面加载完成以后回调，并返回相关信息
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun initPageInfo(activity : Activity, jsonParams: String?, callback: WebFinishListener){
        // Answers the page once it has loaded, with the bind and user snapshot from
        // buildPlatBindInfo.
        LogHelper.d(TAG, "initPageInfo activity=$activity jsonParams=$jsonParams callback=$callback")
        val jsonObj = try {
            JSONObject(jsonParams)
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "initPageInfo Exception = $e")
            return
        }
        val callbackMethod = jsonObj.optString("callback")
        val msg = ResourceUtils.getString(activity.applicationContext, "g1_sdk_init_success")
        // Result 1 makes the reply code "1", and the message is the localized g1_sdk_init_success
        // string.
        val callbackParams = buildPlatBindInfo(activity.applicationContext, 1, msg)
        LogHelper.d(TAG, "initPageInfo callback js params = $callbackParams")
        callback.onFinished(callbackMethod, callbackParams)
    }

    /**
     * 初始化弹窗配置
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun initPopupInfo(activity: Activity, jsonParams: String?, callback: WebFinishListener){
        LogHelper.d(TAG, "initPopupInfo activity=$activity jsonParams=$jsonParams callback=$callback")
        val jsonObj = try {
            // The JSON is parsed only to get the callback name; the reply body comes wholly from
            // GlobalPopupManager.deliverPopupConfig.
            JSONObject(jsonParams)
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "initPopupInfo Exception = $e")
            return
        }
        val callbackParams = GlobalPopupManager.deliverPopupConfig()
        LogHelper.d(TAG, "initPopupInfo callback js params = $callbackParams")
        callback.onFinished(jsonObj.optString(CALLBACK), callbackParams)
    }

    /**
     * 退出登录
     * @param activity 不能为null
     */
    fun logout(activity : Activity){
        // Logs out and, on success, closes the web activity and tells the game through the SWITCH
        // callback.
        LogHelper.d(TAG, "logout activity=$activity")
        // The SWITCH callback is looked up before the coroutine starts, so the one registered at
        // call time is used even if the registration changes while logout runs.
        val switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH)
        GlobalScope.launch(Dispatchers.Main) {
            val loginResult = GlobalLoginManager.logout(activity, null) as MapServerResponse
            if (loginResult.isSuccess()){  // 登出成功
                LogHelper.i(TAG, "changeAccount success!")
                val loginParams = loginResult.t!!
                // Copies the response map so that adding "isLogout" does not alter the map held by
                // loginResult.
                val map: MutableMap<String, String> = HashMap(loginParams)
                // The activity is finished before the game callback runs; it still closes when no
                // SWITCH callback is registered.
                activity.finish()
                if (switchCallback != null) {
                    map["isLogout"] = "1"
                    // The game receives the server response code and every entry of the response
                    // map, plus "isLogout" set to "1".
                    switchCallback.onResult(loginResult.code, map)
                }
            }else{
                // On failure only a log line is written: the activity stays open, and neither the
                // page nor the game is told.
                LogHelper.e(TAG, "changeAccount error! msg=" + loginResult.msg)
            }
        }
    }

    /**
     * 通知弹窗访问
     * @param jsonParams 不能为null，不能为""
     */
    fun notifyVisit(jsonParams: String){
        LogHelper.d(TAG, "notifyVisit jsonParams=$jsonParams")
        // The raw string is passed on unparsed.
        GlobalPopupManager.notifyVisit(jsonParams)
    }

    /**
     * 弹窗检测完成结束
     * @param activity 不能为null
     * @param webView 不能为null
     */
    fun onPopupWindowFinished(activity: Activity, webView: SDKWebView){
        LogHelper.d(TAG, "onPopupWindowFinished activity=$activity webView=$webView")
        GlobalPopupManager.onPopupWindowFinished(activity, webView)
    }

    /**
     * 跳转到系统设置
     * @param activity 不能为null
     */
    fun openAppSystemSetting(activity: Activity?) {
        LogHelper.d(TAG, "openAppSystemSetting activity=$activity")
        try {
            // Any exception from FirebaseManager is caught and logged with its message; nothing is
            // reported back.
            FirebaseManager.getInstance().openAppSystemSetting(activity)
        } catch (e: java.lang.Exception) {
            LogHelper.e(TAG, "openAppSystemSetting = " + e.message)
        }
    }

    /**
     * 打开链接
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param useBrowser true为打开浏览器
     */
    fun openLink(activity: Activity, jsonParams: String?, useBrowser: Boolean){
        // Builds the final URL from the payload, then opens it either in an outside browser or in
        // an SDK web view.
        LogHelper.d(TAG, "openLink activity=$activity jsonParams=$jsonParams useBrowser=${if (useBrowser) 1 else 0}")
        val jsonObj = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "openBrowser Exception = $e")
            return
        }
        // A missing "url" gives "", which still flows through the steps below.
        var url: String = jsonObj.optString(URL)
        // The two flags run in this order: public parameters are added first, and getDirLoginURL
        // then receives the already extended URL. Only a value of exactly 1 turns either step on.
        if (jsonObj.optInt(APPENDPARAMS, 0) == 1) {
            url = GlobalWebViewUtil.putPublicParams2URL(url)
        }
        if (jsonObj.optInt(LOGINDIR, 0) == 1) {
            url = GlobalWebViewUtil.getDirLoginURL(url)
        }
        if (useBrowser) {
            WebViewUtil.openBrowser(activity, url)
        } else {
            // The whole JSON object goes along so that openWebView can read the page orientation
            // from it.
            openWebView(activity, jsonObj, url)
        }
    }

    /**
     * 打开充值
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     */
    fun openRecharge(activity : Activity, jsonParams: String?, purchaseInfo: PurchaseInfo?){
        LogHelper.d(TAG, "openRecharge activity=$activity jsonParams=$jsonParams purchaseInfo=$purchaseInfo")
        val jsonObj = try {
            JSONObject(jsonParams)
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "openRecharge Exception = $e")
            return
        }
        // Chooses between the store purchase flow and a third-party recharge page based on "way".
        val way = jsonObj.optString(RECHARGE_WAY)
        // The match is exact and case-sensitive: only "googlePay" takes the store path, and any
        // other value, including a missing key, opens the third-party page.
        if (GOOGLEPLAY_RECHARGE_WAY == way) {
            openStoreRecharge(activity, purchaseInfo)
        }else{
            openThirdRecharge(activity, purchaseInfo)
        }
    }

    /**
     * 推送Push测试
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun pushDetect(activity: Activity?, jsonParams: String?, callback: WebFinishListener){
        // Runs a push detection through FirebaseManager and answers the page with the detection
        // result.
        LogHelper.d(TAG, "pushDetect activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val jsonObj = JSONObject(jsonParams)
            val callbackMethod = jsonObj.optString("callback")

            FirebaseManager.getInstance().pushDetect(activity, object : FirebaseManager.DetectCallback<DetectResultInfo>(){
                // Only onSuccess is overridden here; it wraps the DetectResultInfo as the data of
                // a JSParams with code "1" and an empty message, serialized with Gson.
                override fun onSuccess(detectResultInfo: DetectResultInfo) {
                    var params = JSParams(detectResultInfo, "1", "")
                    var js = GsonUtils.getGson().toJson(params)
                    LogHelper.d(TAG, "pushDetect callback js params = $js")
                    callback.onFinished(callbackMethod, js)
                }
            })
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "pushDetect Exception = $e")
        }
    }

    /**
     * 推送引导操作
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun pushGuideOperate(activity : Activity?, jsonParams : String?, callback: WebFinishListener){
        // Works like checkNoticePerm, but also passes the page's "type" to pushGuideOperate; the
        // reply is {"result": code} with the code as a string.
        LogHelper.d(TAG, "pushGuideOperate activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val jsonObj = JSONObject(jsonParams)
            val callbackMethod = jsonObj.optString("callback")
            val type = jsonObj.optString("type")
            FirebaseManager.getInstance().pushGuideOperate(activity, type, object : SDKCallback(){
                override fun onResult(result1: Int, params1: Map<String, String>) {
                    var jsonObj = JSONObject()
                    try {
                        jsonObj.put("result", result1.toString())
                    } catch (e : JSONException){
                        e.printStackTrace()
                    }
                    callback.onFinished(callbackMethod, jsonObj.toString())
                }
            })
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "pushGuideOperate Exception = $e")
        }
    }

    /**
     * 记录操作
     * @param jsonParams 不能为null，不能为""
     */
    fun pushOpStack(jsonParams: String){
        LogHelper.d(TAG, "pushOpStack jsonParams=$jsonParams")
        WebOperationTrackManager.getInstance().addOperation(jsonParams)
    }

    /**
     * 分享到社交平台
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun share(activity: Activity, jsonParams : String?, callback: WebFinishListener){
        // Shares a title and URL to the platform named by "type" and answers the page with the
        // outcome.
        LogHelper.d(TAG, "share activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val jsonObj = JSONObject(jsonParams)
            val callbackMethod = jsonObj.optString(CALLBACK)

            val type = jsonObj.optString(TYPE)
            val title = jsonObj.optString(TITLE)
            val url = jsonObj.optString(URL)

            val socialType = SocialType.toSocialType(type)
            // The attempt is tracked with "0" before the share starts, and the "1" event below is
            // added only on success, so a successful share records both.
            RiverDataMonitor.getInstance().trackShare(socialType, "0")
            ShareManager.getInstance().share(activity, socialType, title, url, null, object : SDKCallback(){
                override fun onResult(result: Int, params: Map<String, String>) {
                    val jsonObj = JSONObject()
                    jsonObj.put("result", result.toString())
                    // If the callback's params have no "msg", put receives null, which org.json
                    // treats as removing the key, so the reply then carries only "result".
                    jsonObj.put("msg", params["msg"])
                    // Only result 1 counts as success for tracking; the page still receives
                    // whatever code came back.
                    if (result == 1){
                        RiverDataMonitor.getInstance().trackShare(socialType, "1")
                    }
                    callback.onFinished(callbackMethod, jsonObj.toString())
                }
            })
        }catch (e : Exception){
            // Parse errors and exceptions thrown while starting the share only print a stack
            // trace; no log line is written and the page is not answered.
            e.printStackTrace()
        }
    }

    /**
     * 开启网络检测
     * @param activity 不能为null
     */
    fun startNetDetect(activity: Activity?){
        LogHelper.d(TAG, "startNetDetect activity=$activity")
        // The activity must not be null: !! throws here, and this method has no catch around it.
        DiagnosisHelperManager.start(activity!!)
    }

    /**
     * 切换账号
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun switchAccount(activity : Activity, jsonParams : String?, callback: WebFinishListener){
        // jsonParams 含密码，不写入日志
        LogHelper.d(TAG, "switchAccount activity=$activity callback=$callback")
        // A parse failure returns without a reply, as in the other handlers.
        val jsonObj = try {
            JSONObject(jsonParams)
        } catch (e : Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "reward Exception = $e")
            return
        }
        val callbackMethod = jsonObj.optString(CALLBACK)

        //目标类型，形如：fb,gp,ln,vk,hw,nv
        val type = jsonObj.optString(TYPE)
        // All remaining fields default to "" when missing: extend, the "pw" password, account, the
        // verify code and checkIsBind. requestSwitchAccount passes them on without further checks.
        val extend = jsonObj.optString(EXTEND)
        val pwd = jsonObj.optString(PASSWORD)
        val account = jsonObj.optString("account")
        val code = jsonObj.optString("code")
        val checkBindStatus = jsonObj.optString(CHECK_IS_BIND)

        requestSwitchAccount(activity, type, extend, pwd, account, code, checkBindStatus, callbackMethod, callback)
    }

    /**
     * 切换账号结果回调给游戏
     * @param code 不能为null
     * @param errorMsg 不能为null，不能为""
     * @param loginParams 不能为null
     */
    fun switchAccountCallback2Game(userType: UserType?, code: Int, errorMsg: String, loginParams: Map<String, String?>){
        // Reports a switch result to the game only when a SWITCH callback is registered; without
        // one, nothing is tracked or sent.
        LogHelper.d(TAG, "switchAccountCallback2Game userType=$userType code=$code errorMsg=$errorMsg loginParams=$loginParams")
        val switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH)
        if (switchCallback != null) {
            val callLoginType = CallLoginType.get(userType)
            RiverDataMonitor.getInstance().trackLoginCallback(callLoginType)
            // Code 1 forwards the full login parameters; any other code reaches the game as 0 with
            // only "msg", so the game sees 0 for every failure code.
            if (code == 1) { // 登录成功
                GlobalLoginManager.callback2Game(loginParams, switchCallback)
            } else {
                val params: MutableMap<String, String?> = HashMap(4)
                params["msg"] = errorMsg
                switchCallback.onResult(0, params)
            }
        }
    }

    /**
     * web同步绑定信息接口，绑定成功后调用
     * @param jsonParams 不能为null，不能为""
     */
    fun syncPlatformIDBindInfo(activity : Activity?, jsonParams: String){
        // Syncs bind state after the page has finished a bind; only type "email" is acted on, and
        // other types are parsed and ignored.
        LogHelper.d(TAG, "syncPlatformIDBindInfo activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObj = JSONObject(jsonParams)
            val type = jsonObj.optString(TYPE)
            if (EMAIL == type) {
                val data = jsonObj.optJSONObject("data")
                // A missing "data" object gives null here, and that null is stored as the bind
                // flag both in memory and through GlobalLoginDao.
                val isEmailBind = data?.optString(IS_BIND_EMAIL)

                val userType = UserType.EMAIL_TYPE
                val userinfo = GlobalUserInformation
                // GlobalUserInformation is a singleton object, so this updates the state that
                // buildPlatBindInfo later reads for its "em" entry.
                userinfo.setBindEmail(isEmailBind)

                GlobalLoginDao.setBindEmail(activity, isEmailBind)

                // The game callback gets the top-level "msg" of the payload, not a message from
                // inside data.
                callbackAccountBindInfo2Game(userType, jsonObj.optString(MSG))
            }
        } catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "syncPlatformIDBindInfo Exception = $e")
        }
    }

    /**
     * Turns the page's event into plain Kotlin collections through toMap, then hands name, key and
     * value to RiverDataMonitor.
     */
    fun trackEvent(jsonParams: String) {
        LogHelper.d(TAG, "trackEvent jsonParams=$jsonParams")
        try {
            val params = toMap(JSONObject(jsonParams))
            // Each field is type-checked: eventName and eventKey must be JSON strings and
            // eventValue a JSON object, or "" and an empty map are used. Example:
            // {"eventName":"open","eventKey":5,"eventValue":[1]} tracks "open", "" and an empty
            // map. A JSON null is stored as JSONObject.NULL, which is not a String, so it also
            // becomes "".
            val eventName = if (params["eventName"] == null || params["eventName"] !is String) "" else params["eventName"] as String
            val eventKey = if (params["eventKey"] == null || params["eventKey"] !is String) "" else params["eventKey"] as String
            // The unchecked cast holds because toMap builds only String-keyed maps for nested
            // objects.
            val eventValue = if (params["eventValue"] == null || params["eventValue"] !is Map<*, *>) HashMap<String, Any?>(0) else params["eventValue"] as Map<String, Any?>
            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, eventValue)
        } catch (ex: java.lang.Exception) {
            // Failures only print a stack trace, and nothing is tracked.
            ex.printStackTrace()
        }
    }

    /**
     * web页面加载完成点
     * @param jsonParams 不能为null，不能为""
     */
    fun trackLoadTime(jsonParams: String, webView: SDKWebView?) {
        // Forwards the page's load-time fields and fills in the URL from the web view when the
        // page left it out.
        LogHelper.d(TAG, "trackLoadTime jsonParams=$jsonParams webView=$webView")
        LogHelper.i(TAG, "trackLoadTime params = $jsonParams")
        try {
            val params = toMap(JSONObject(jsonParams))
            // Only a missing "url" key triggers the fallback; an explicit JSON null is stored as
            // JSONObject.NULL and kept. With no web view, or a null web view url, the map stays
            // without "url".
            if (params["url"] == null && webView != null) {
                val url = webView.url
                if (url != null) {
                    params["url"] = url
                }
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(params)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 第三方充值点
     */
    fun trackSelectThird(purchaseInfo: PurchaseInfo?) {
        LogHelper.d(TAG, "trackSelectThird purchaseInfo=$purchaseInfo")
        // Tracks the choice of third-party payment with the same "third_part" label that
        // openThirdRecharge uses, without opening anything.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
    }

    /**
     * 解绑其他平台账号
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     * @param callback 不能为null
     */
    fun unbindAccount(activity: Activity, jsonParams: String?, callback: WebFinishListener){
        // Mirrors bindAccount for unbinding: it parses, reads "callback" and "type", and delegates
        // to requestUnbindAccount.
        LogHelper.d(TAG, "unbindAccount activity=$activity jsonParams=$jsonParams callback=$callback")
        val jsonObj = try {
            JSONObject(jsonParams)
        } catch (e : Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "unbindAccount Exception = $e")
            return
        }
        val callbackMethod = jsonObj.optString(CALLBACK)
        //解绑类型
        val bindType = jsonObj.optString(TYPE)

        requestUnbindAccount(activity, bindType, callbackMethod, callback)
    }

    /**
     * Web日志上传
     * @param activity 不能为null
     * @param jsonParams 不能为null，不能为""
     */
    fun uploadLog(activity : Activity?, jsonParams: String?){
        // Asks for diagnosis logs to be uploaded for a work order; feedbackId, uploadId and token
        // must all be non-empty.
        LogHelper.d(TAG, "uploadLog activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObj = JSONObject(jsonParams)
            val feedbackId = jsonObj.optString(FEEDBACK_ID)
            val uploadId = jsonObj.optString(UPLOAD_ID)
            val token = jsonObj.optString(TOKEN)
            if (StringUtils.isEmpty(feedbackId) || StringUtils.isEmpty(uploadId)
                || StringUtils.isEmpty(token)){
                // When any field is empty, only an error line is logged; no upload starts and
                // nothing goes back to the page.
                LogHelper.e(TAG, "uploadLog Exception 参数为空")
            } else {
                val params = JSONObject()
                // feedbackId is sent under the key "uploadRelateId", while uploadId and token keep
                // their own names.
                params.put(UPLOAD_RELATE_ID, feedbackId)
                params.put(UPLOAD_ID, uploadId)
                params.put(TOKEN, token)
                // A null activity throws at !! and is caught below, so no upload happens.
                DiagnosisHelperManager.uploadLogInWorkOrder(activity!!, params)
            }
        }catch (e : Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "uploadLog Exception = $e")
        }
    }

    /**
     * 弹窗完成,设置dma status
     * @param context 不能为null
     *  @param jsonParams 不能为null，不能为""
     */
    fun viewProtocolFinish(context: Context?, jsonParams: String?){
        // Records the consent choice from the protocol popup and passes it to three places in
        // order.
        LogHelper.d(TAG, "viewProtocolFinish context=$context jsonParams=$jsonParams")
        val jsonObj = try{
            JSONObject(jsonParams)
        }catch (e: Exception){
            e.printStackTrace()
            LogHelper.e(TAG, "viewProtocolFinish Exception = $e")
            return
        }
        // A missing "consentMode" gives "", which is then stored, reported and sent to Firebase
        // like any other value.
        val dmaStatus = jsonObj.optString("consentMode")
        // Stored first, so later buildPlatBindInfo calls, which read getDMAStatus, see the new
        // value.
        UserInformation.getInstance().setDMAStatus(dmaStatus)
        val webParams = HashMap<String,Any>(2)
        webParams["dmaType"] = dmaStatus
        // The report carries the status under the key "dmaType".
        GlobalEnvReportTask().onlyReportTask(context, webParams)//dma status 上报
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, dmaStatus)
    }

    /**
     * 请求绑定其他平台
     */
    private fun requestBindAccount(activity: Activity, bindType: String, callbackMethod: String, callback: WebFinishListener) {
        // Tracks the bind call, then runs the bind on the main dispatcher and answers the page and
        // the game.
        LogHelper.d(TAG, "requestBindAccount activity=$activity bindType=$bindType callbackMethod=$callbackMethod callback=$callback")
        val userTypeBind = toUserType(bindType)
        //埋点
        val callLoginType = CallLoginType.get(userTypeBind)
        // Tracking happens before the coroutine starts, so every attempt is counted whatever its
        // outcome.
        RiverDataMonitor.getInstance().trackCallBind(callLoginType)

        GlobalScope.launch(Dispatchers.Main) {
            val bindResult = GlobalBindManager.bindPlatform(activity, userTypeBind) as MapServerResponse
            if (bindResult.isSuccess()){
                val loginParams = bindResult.t!!
                // The server's "msg" goes only to the game callback; the page gets the localized
                // r1_sdk_bind_success text instead.
                val msg = loginParams["msg"] as String?
                val callbackParams = buildPlatBindInfo(activity, 1, ResourceUtils.getString(activity, "r1_sdk_bind_success"))
                LogHelper.i(TAG, "bindPlat jsParams = $callbackParams")
                // The page is answered before the game, and its snapshot is built from
                // GlobalUserInformation after bindPlatform has returned.
                callback.onFinished(callbackMethod, callbackParams)
                callbackAccountBindInfo2Game(userTypeBind, msg)
            }else{
                // A failure passes on the server code and message; buildPlatBindInfo turns any
                // code other than 1 into "0" and keeps -901201 as error_code.
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, bindResult.code, bindResult.msg))
            }
        }
    }

    /**
     * 请求切换账号
     */
    private fun requestSwitchAccount(activity: Activity, type: String, extend: String,
                                     pwd: String,
                                     account: String,
                                     code : String,
                                     checkBindStatus: String,
                                     callbackMethod: String,
                                     callback: WebFinishListener) {
        // 密码与验证码不写入日志
        LogHelper.d(TAG, "requestSwitchAccount activity=$activity type=$type extend=$extend pwd=${if (pwd.isEmpty()) "" else "***"}" +
                " account=$account code=${if (code.isEmpty()) "" else "***"} checkBindStatus=$checkBindStatus" +
                " callbackMethod=$callbackMethod callback=$callback")
        // Maps the type code, tracks the login call, packs every field into a DataBundle and runs
        // the switch on the main dispatcher.
        val userTypeSwitch = toUserType(type)
        //埋点
        val callLoginType = CallLoginType.get(userTypeSwitch)
        RiverDataMonitor.getInstance().trackCallLogin(callLoginType)
        // Facebook with a current AccessToken gets login behavior 2, and every other case gets 1;
        // the value travels under FB_LOGINBEHAVIOR.
        val loginBehavior = if (UserType.FACEBOOK_TYPE == userTypeSwitch
            && AccessToken.getCurrentAccessToken() != null) {
            2
        } else {
            1
        }
        // Seven entries are stored; 8 is only the bundle's initial size.
        val dataBundle = DataBundle(8).apply{
            putStringData("USERTYPE", userTypeSwitch.toString())
            putIntData("FB_LOGINBEHAVIOR", loginBehavior)
            putStringData("MIGRATE_CODE", extend)
            putStringData("MIGRATE_CODE_PWD", pwd)
            putStringData("LOGIN_PLATFORM_ACCOUNT", account)
            putStringData("LOGIN_VERIFY_CODE", code)
            putStringData("LOGIN_CHECK_IS_BIND", checkBindStatus)
        }
        GlobalScope.launch(Dispatchers.Main) {
            val loginResult = GlobalLoginManager.switchPlatAccount(activity, dataBundle) as MapServerResponse
            // On success the order is: answer the page, call handleAccountSwitched, then notify
            // the game with code 1 and the localized switch message.
            if (loginResult.isSuccess()){  // 切换账号成功
                val callbackParams = buildPlatBindInfo(activity, 1, ResourceUtils.getString(activity, "r1_sdk_login_success"))
                callback.onFinished(callbackMethod, callbackParams)

                val msg = ResourceUtils.getString(activity, "g1_sdk_switch_account_success")
                TimeUtils.handleAccountSwitched(activity)
                val loginParams = loginResult.t!!
                switchAccountCallback2Game(userTypeSwitch, 1, msg, loginParams)
            }else{ // 切换账号失败
                // A network error answers the page at once with code 0 and the server message,
                // without any dialog.
                if (loginResult.netError){
                    callback.onFinished(callbackMethod, buildPlatBindInfo(activity, 0, loginResult.msg))
                }else{
                    // Other failures show an error dialog, and whichever lambda it calls decides
                    // the reply. The first adds sdkPopStatus "1", so the page receives
                    // sdk_need_popup "1"; the trailing one leaves it empty. Both pass the server
                    // code on, so -901201 also sets error_code.
                    GlobalLoginManager.showLoginErrorDialog(activity, loginResult.msg, {switchAccountMsg -> // 启动
                        callback.onFinished(callbackMethod, buildPlatBindInfo(activity, loginResult.code, switchAccountMsg, "1"))
                    }) { switchAccountMsg -> // 不启动
                        callback.onFinished(callbackMethod, buildPlatBindInfo(activity, loginResult.code, switchAccountMsg))
                    }
                }
            }
        }
    }

    /**
     * 打开充值Store
     */
    private fun openStoreRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        // Tracks a store purchase, marks its source as "thirdPage", opens the purchase screen,
        // then unregisters the WEBVIEW callback and closes this activity.
        LogHelper.d(TAG, "openStoreRecharge activity=$activity purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
        purchaseInfo?.setChannelSource("thirdPage")
        // A null purchaseInfo skips the source but still reaches openPurchaseActivity; a null
        // purchaseBusiness opens nothing, and the activity still closes.
        purchaseBusiness?.openPurchaseActivity(activity, purchaseInfo)
        // The WEBVIEW callback is removed before finish(), so it is already gone when the activity
        // closes.
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)
        activity.finish()
    }

    /**
     * 打开充值WebView
     */
    private fun openThirdRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        // Opens the recharge web page with the purchase info and keeps this activity open.
        LogHelper.d(TAG, "openThirdRecharge activity=$activity purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
        val bundle = Bundle(4)
        // Stored as Serializable under "purchase_info"; the same bundle is passed as both bundle
        // arguments of openWebView.
        bundle.putSerializable("purchase_info", purchaseInfo)
        GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.RECHARGE, bundle, bundle)
    }

    /**
     * 打开WebView
     *
     * @param activity
     * @param jsonObj
     * @param url
     */
    private fun openWebView(activity: Activity, jsonObj: JSONObject, url: String) {
        LogHelper.d(TAG, "openWebView activity=$activity jsonObject=$jsonObj url=$url")
        // A value of 0 or a missing "pageOrientation" opens the page with no extras; any other
        // value goes in a bundle under WEB_VIEW_ORIENTATION.
        val pageOrientation = jsonObj.optInt(WEB_VIEW_PAGE_ORIENTATION, 0)
        if (pageOrientation != 0) {
            val bundle = Bundle()
            bundle.putInt("WEB_VIEW_ORIENTATION", pageOrientation)
            GlobalWebViewUtil.openWebView(activity, url, bundle)
        } else {
            GlobalWebViewUtil.openWebView(activity, url, null)
        }
    }

    /**
     * Runs the unbind on the main dispatcher; unlike requestBindAccount, it records no
     * call-tracking event before starting.
     */
    private fun requestUnbindAccount(activity: Activity, unbindType: String, callbackMethod: String, callback: WebFinishListener) {
        LogHelper.d(TAG, "requestUnbindAccount activity=$activity unbindType=$unbindType callbackMethod=$callbackMethod callback=$callback")
        val userTypeBind = toUserType(unbindType)

        GlobalScope.launch(Dispatchers.Main) {
            val bindResult = GlobalBindManager.unBindPlatform(activity, userTypeBind) as MapServerResponse
            if (bindResult.isSuccess()){
                val loginParams = bindResult.t!!
                // Here the server's "msg" is used both in the page reply and in the game callback.
                val msg = loginParams["msg"] as String?
                val callbackParams = buildPlatBindInfo(activity, 1, msg)
                LogHelper.d(TAG, "bindPlat jsParams = $callbackParams")
                callback.onFinished(callbackMethod, callbackParams)
                // Goes through the unbind variant, which only fires when an ACCOUNT_BINDINFO
                // callback is registered.
                callbackAccountUnbindInfo2Game(userTypeBind, msg)
            }else{
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, bindResult.code, bindResult.msg))
            }
        }
    }

    /**
     * 构建数据返回给JS
     * @param context
     * @param result
     * @param msg
     * @return JS参数的JSON字符串
     */
    internal fun buildPlatBindInfo(context: Context, result: Int, msg: String?): String {
        LogHelper.d(TAG, "buildPlatBindInfo context=$context result=$result msg=$msg")
        // Passes "" as sdkPopStatus, so sdk_need_popup stays empty in the reply.
        return buildPlatBindInfo(context, result, msg, "")
    }

    /**
     * 构建数据返回给JS
     *
     * @param context
     * @param result
     * @param msg
     * @param sdkPopStatus 是否要弹出，已关闭仍然弹出的处理字段，'1'代表需要在框架弹对应弹窗
     * @return JS参数的JSON字符串
     */
    internal fun buildPlatBindInfo(context: Context, result: Int, msg: String?, sdkPopStatus: String?): String {
        // Builds the JSParams JSON the page expects: a bind list, the current user, the
        // direct-login URL, the supported bind types, an error code and a popup flag, wrapped with
        // a "1" or "0" code and the message.
        LogHelper.d(TAG, "buildPlatBindInfo context=$context result=$result msg=$msg sdkPopStatus=$sdkPopStatus")

        // Nine entries in a fixed order: gp, fb, tw, gc, ln, nv, hw, vk, em. The "gc" entry always
        // has an empty state and name.
        val bindList: MutableList<PlatBindInfo> = ArrayList(8)
        val userinfo = GlobalUserInformation
        var state = userinfo.isBindGooglePlay
        val gpName: String = userinfo.gpName
        bindList.add(PlatBindInfo("gp", state, gpName))

        state = userinfo.isBindFacebook
        val fbName: String = userinfo.fbName
        bindList.add(PlatBindInfo("fb", state, fbName))

        state = userinfo.isBindTwitter
        val twName: String = userinfo.twName
        bindList.add(PlatBindInfo("tw", state, twName))

        bindList.add(PlatBindInfo("gc", "", ""))

        state = userinfo.isBindLine
        val lineName: String = userinfo.lineName
        bindList.add(PlatBindInfo("ln", state, lineName))

        state = userinfo.isBindNaver
        val naverName: String = userinfo.naverName
        bindList.add(PlatBindInfo("nv", state, naverName))

        state = userinfo.isBindHuawei
        val huaweiName: String = userinfo.huaweiName
        bindList.add(PlatBindInfo("hw", state, huaweiName))

        state = userinfo.isBindVK
        val vkName: String = userinfo.vkName
        bindList.add(PlatBindInfo("vk", state, vkName))

        state = userinfo.isBindEmail
        val emailName: String = userinfo.emailName
        bindList.add(PlatBindInfo("em", state, emailName))

        //拼接用户数据
        val serverId = UserInformation.getInstance().getServerId()
        val roleName = UserInformation.getInstance().getRoleName()
        val uid = UserInformation.getInstance().getUserId()
        val loginAccount = UserInformation.getInstance().getLoginAccount()

        // Server id, role name, uid and login account come from UserInformation at call time; the
        // first and third constructor arguments are left empty.
        val currentUser = JsUserInfo("", serverId, "", roleName, uid, loginAccount)

        //拼接DMA Status数据
        if (6 == GlobalLoginDao.getShowPrivacyRule(context)) {
            // Consent type and mode are added only when getShowPrivacyRule returns 6; otherwise
            // they stay unset in the user info.
            val dmaType = UserInformation.getInstance().getDMAType()
            val dmaStatus = UserInformation.getInstance().getDMAStatus()
            appendDMAStatus(currentUser, dmaType, dmaStatus)
        }
        val dirLogin = GlobalWebViewUtil.getDirLoginURL()
        val gareaLogin = LoginTypeUtils.getSupportBindType(context)

        var errorCode: String = ""
        // Only -901201 is copied into error_code; any other failure code leaves it "".
        if (-901201 == result) {
            errorCode = result.toString()
        }
        var sdkPopSet: String = ""
        // sdk_need_popup becomes "1" only when sdkPopStatus is exactly "1"; null, "" and any other
        // value leave it "".
        if (SDK_POP_DIALOG == sdkPopStatus) {
            sdkPopSet = SDK_POP_DIALOG
        }

        val bindInfo = BindInfo(bind_info = bindList, loginPath = dirLogin, userInfo = currentUser, bind_support = gareaLogin,
                error_code = errorCode, sdk_need_popup = sdkPopSet)
        // Example: result -901201, msg "expired" and sdkPopStatus "1" give code "0", msg
        // "expired", error_code "-901201" and sdk_need_popup "1".
        val code = if (1 == result) "1" else "0"
        val params = JSParams(bindInfo, code, msg)
        val js = GsonUtils.getGson().toJson(params)
        return js
    }

    /**
     * Null-safe: a null user info simply skips both setters.
     */
    private fun appendDMAStatus(userInfo: JsUserInfo?, type: String, status: String) {
        LogHelper.d(TAG, "appendDMAStatus userInfo=$userInfo type=$type status=$status")
        userInfo?.setConsentType(type)
        userInfo?.setConsentMode(status)
    }

    /**
     * Matches the two-letter codes exactly and case-sensitively; anything else, including "" and
     * "gc", falls to NULL_TYPE. "mg" maps to MIGRATE_CODE, which has no entry in the
     * buildPlatBindInfo list.
     */
    private fun toUserType(type: String): UserType {
        LogHelper.d(TAG, "toUserType type=$type")
        return when (type) {
            "fb" -> {
                UserType.FACEBOOK_TYPE
            }
            "gp" -> {
                UserType.GOOGLE_TYPE
            }
            "nv" -> {
                UserType.NAVER_TYPE
            }
            "tw" -> {
                UserType.TWITTER_TYPE
            }
            "vk" -> {
                UserType.VK_TYPE
            }
            "mg" -> {
                UserType.MIGRATE_CODE
            }
            "ln" -> {
                UserType.LINE_TYPE
            }
            "hw" -> {
                UserType.HUAWEI_TYPE
            }
            "em" -> {
                UserType.EMAIL_TYPE
            }
            else -> {
                UserType.NULL_TYPE
            }
        }
    }

    /**
     *  绑定成功后回调给游戏
     */
    internal fun callbackAccountBindInfo2Game(userType: UserType?, msg: String?) {
        // Sends the current account state to the game's ACCOUNT_BINDINFO callback; if none is
        // registered, nothing is tracked or sent.
        LogHelper.d(TAG, "callbackAccountBindInfo2Game userType=$userType msg=$msg")
        val callbackInstance = SDKCallbackInstance.getInstance()
        val callbackType = SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO
        if (callbackInstance.hasCallback(callbackType)) {
            val bindinfoCallback = SDKCallbackInstance.getInstance().getCallback(callbackType)
            val params: MutableMap<String, String?> = HashMap(8)
            // Every value except msg is read from UserInformation at the moment of the call.
            params["USER_TYPE"] = UserInformation.getInstance().getCurUserType().toString()
            params["msg"] = msg
            params["UID"] = UserInformation.getInstance().getUserId()
            params["GAME_TOKEN"] = UserInformation.getInstance().getGameToken()
            params["TIMESTAMP"] = UserInformation.getInstance().getLoginTimeStamp()
            //埋点
            val callLoginType = CallLoginType.get(userType)
            RiverDataMonitor.getInstance().trackBindCallback(callLoginType)
            GlobalLoginManager.callback2Game(params, bindinfoCallback)
        }
    }

    /**
     *  解绑成功后回调给游戏
     */
    internal fun callbackAccountUnbindInfo2Game(userType: UserType?, msg: String?) {
        // Sends the same payload and does the same trackBindCallback tracking as
        // callbackAccountBindInfo2Game; only the log text differs.
        LogHelper.d(TAG, "callbackAccountUnbindInfo2Game userType=$userType msg=$msg")
        val callbackInstance = SDKCallbackInstance.getInstance()
        val callbackType = SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO
        if (callbackInstance.hasCallback(callbackType)) {
            val unBindinfoCallback = SDKCallbackInstance.getInstance().getCallback(callbackType)
            val params: MutableMap<String, String?> = HashMap(8)
            params["USER_TYPE"] = UserInformation.getInstance().getCurUserType().toString()
            params["msg"] = msg
            params["UID"] = UserInformation.getInstance().getUserId()
            params["GAME_TOKEN"] = UserInformation.getInstance().getGameToken()
            params["TIMESTAMP"] = UserInformation.getInstance().getLoginTimeStamp()
            //埋点
            val callLoginType = CallLoginType.get(userType)
            RiverDataMonitor.getInstance().trackBindCallback(callLoginType)
            GlobalLoginManager.callback2Game(params, unBindinfoCallback)
        }
    }

    /**
     * Recursively turns a JSONObject into a LinkedHashMap, keeping the order the key iterator
     * yields. Nested objects and arrays become maps and lists, while primitives and
     * JSONObject.NULL are kept as they are.
     */
    private fun toMap(jsonObject: JSONObject): MutableMap<String, Any?> {
        LogHelper.d(TAG, "toMap \$this\$toMap=$jsonObject")
        val map: MutableMap<String, Any?> = LinkedHashMap()
        val keysItr = jsonObject.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            var value: Any? = jsonObject[key]
            if (value is JSONArray) {
                value = toList(value)
            } else if (value is JSONObject) {
                value = toMap(value)
            }
            map[key] = value
        }
        return map
    }

    /**
     * Array counterpart of toMap that keeps index order; the two call each other, so recursion
     * depth follows the JSON nesting depth.
     */
    private fun toList(jsonArray: JSONArray): MutableList<Any?> {
        LogHelper.d(TAG, "toList \$this\$toList=$jsonArray")
        val list: MutableList<Any?> = ArrayList()
        val size = jsonArray.length()
        for (i in 0 until size) {
            var value = jsonArray[i]
            if (value is JSONArray) {
                value = toList(value)
            } else if (value is JSONObject) {
                value = toMap(value)
            }
            list.add(value)
        }
        return list
    }

    companion object {
        /**
         * Runs once when the companion is initialized and only logs that event.
         */
        init {
            LogHelper.d("GlobalJSPresenter", "<clinit>")
        }

        /**
         * Keys read from page payloads by the handlers above.
         */
        const val CALLBACK = "callback"
        const val TYPE = "type"
        const val EXTEND = "extend"
        /**
         * The switch-account password arrives under "pw".
         */
        const val PASSWORD = "pw"
        const val CHECK_IS_BIND = "checkIsBind"
        const val CONTENT = "content"
        const val URL = "url"
        const val APPENDPARAMS = "appendParams"
        const val LOGINDIR = "loginDir"

        /**
         * "way" chooses the recharge path; only GOOGLEPLAY_RECHARGE_WAY sends the purchase to the
         * store.
         */
        const val RECHARGE_WAY = "way"
        const val GOOGLEPLAY_RECHARGE_WAY = "googlePay"

        const val EMAIL = "email"
        const val TITLE = "title"
        const val CODE = "code"
        const val RESULT = "result"
        const val MSG = "msg"
        const val ACCOUNT = "account"
        const val THIRD_RECHARGE_WAY = "thridType" //第三方充值渠道
        const val CHECKED = "checked"
        private const val FEEDBACK_ID = "feedbackId"
        private const val UPLOAD_ID = "uploadId"
        private const val TOKEN = "token"
        /**
         * Compared with sdkPopStatus in buildPlatBindInfo, and the same "1" is written to
         * sdk_need_popup.
         */
        private const val SDK_POP_DIALOG = "1"
        /**
         * Key read inside the "data" object of the email sync payload.
         */
        const val IS_BIND_EMAIL = "IS_BIND_EMAIL"

        //视频压缩相关配置
        const val PRESET_LEVEL = "presetLevel"
        /**
         * Keys read by compressVideoConfig, each with its own default there.
         */
        const val BIT_RATE_LEVEL = "bitRateLevel"
        const val BIT_RATE_IN_MBPS = "bitRateInMbps"
        const val MAX_DURATION = "maxDuration"
        const val MAX_SIZE = "maxSize"
        const val COMPRESS_LOADING_COLOR = "compressLoadingColor"

        /**
         * Outgoing key that carries feedbackId in uploadLog.
         */
        private const val UPLOAD_RELATE_ID = "uploadRelateId"

        /**
         * Key that openWebView reads to decide whether to pass an orientation.
         */
        private const val WEB_VIEW_PAGE_ORIENTATION = "pageOrientation"
    }

}
