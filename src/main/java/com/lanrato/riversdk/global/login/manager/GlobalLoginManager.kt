/*
 * Acts as the single entry point for the SDK's login features. It lazily picks one BaseLoginImpl
 * variant from a user mode and forwards login, logout, registration, activity results and welcome
 * UI to it. Most entry points also send a "login_start" tracking event. When the object is first
 * accessed, it subscribes to LOGIN bus events so that a welcome toast and follow-up pages appear
 * after login. Logout and account switching post LOGOUT or SWITCH_ACCOUNT events on success.
 * Callback-based auto-login and privacy flows are wrapped as suspend functions, and a failed-login
 * counter is kept.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.lanrato.riversdk.ad.AdSdkManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.GameLoginCallback
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.DataMap
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.coroutine.MapResultCallback
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.impl.BaseLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.DMMLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.DirectLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.KoreaPrivacyLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.LeisureLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.NormalLoginImpl
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.model.toBool
import com.lanrato.riversdk.global.pgs.AutoLoginDecorator
import com.lanrato.riversdk.global.privacy.AgePrivacyProcesser
import com.lanrato.riversdk.global.privacy.GamePrivacyProcesser
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.view.Callback
import com.lanrato.riversdk.global.view.TransFullScreenDialog
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.privacy.PrivacyCallback
import com.lanrato.riversdk.privacy.PrivacyEvent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONException
import org.json.JSONObject

object GlobalLoginManager {
    const val TAG = "GlobalLoginManager"
    /**
     * Threshold checked with >=, so the dialog appears on the fourth counted failure.
     */
    private const val MAX_LOGIN_FAIL_TIMES = 4//最大登录失败次数
    /**
     * Only showDialogWhenLoginFailTooMany increments or resets this counter; clearLoginInfo leaves
     * it untouched.
     */
    private var loginFailCount = 0//登录失败次数
    /**
     * Assigned only inside getLoginManager and never cleared in this object. Once built, the
     * chosen implementation stays for the life of the process, even if the user mode changes
     * later.
     */
    private var loginImpl: BaseLoginImpl? = null

    /**
     * 获取登录工具类(单例)
     */
    @Synchronized
    fun getLoginManager(): BaseLoginImpl {
        // Synchronized so concurrent first callers build only one implementation. A non-empty mode
        // from the settings wins and is persisted; an empty one falls back to the mode persisted
        // by an earlier run. userMode!! throws if that fallback yields null.
        LogHelper.d(TAG, "getLoginManager")
        if (loginImpl == null) {
            //1.先判断settings
            val settings =
                SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext())
            var userMode = settings.userMode
            if (StringUtils.isEmpty(userMode)) {
                //2.settings 为null,尝试本地获取
                userMode = GlobalLoginDao.getUserMode(RiverSDKApplicationProxy.getContext())
            } else {
                //3.settings 不为null,尝试持久化
                GlobalLoginDao.setUserMode(RiverSDKApplicationProxy.getContext(), userMode)
            }
            // A new factory is created only on this first call; later calls return the cached
            // loginImpl.
            val factory = LoginManagerFactory()
            loginImpl = factory.getLoginManager(userMode!!)
        }
        return loginImpl!!
    }

    /**
     * 登录管理工厂
     * 1.该类用于创建对应的LoginImpl
     */
    class LoginManagerFactory {
        /**
         * 获取对应的登录实现类
         * @param userMode String
         * @return BaseLoginImpl
         */
        fun getLoginManager(userMode: String): BaseLoginImpl {
            // Branch order decides the result. Mode "1" gives the Korea or normal variant and "3"
            // gives DMM, both regardless of leisure mode. Any other mode gives LeisureLoginImpl
            // when LoginCacheManager.isOpenLeisureMode is set, otherwise DirectLoginImpl. For
            // example, mode "2" with leisure on gives LeisureLoginImpl, while mode "1" with
            // leisure on still gives NormalLoginImpl or KoreaPrivacyLoginImpl.
            return when {
                "1" == userMode -> {
                    if (isKoreaPrivacyMode()) {
                        KoreaPrivacyLoginImpl()
                    } else {
                        NormalLoginImpl()//正常登录
                    }
                }
                "3" == userMode -> {
                    DMMLoginImpl()
                }
                LoginCacheManager.isOpenLeisureMode -> {
                    LeisureLoginImpl()
                }
                else -> {
                    DirectLoginImpl()
                }
            }
        }
    }

    /**
     * Both conditions must hold: showPreLoginView converts to true via toBool, and the app locale
     * equals 6. A null showPreLoginView counts as false.
     */
    private fun isKoreaPrivacyMode(): Boolean {
        LogHelper.d(TAG, "isKoreaPrivacyMode")
        val showPreLoginView: String? =
            GlobalUserInformation.getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).showPreLoginView
        return (showPreLoginView?.toBool() ?: false) && UserInformation.getInstance().getAppLocale() == 6
    }

    /**
     * Runs once, on first access of the object, so the LOGIN subscription exists only after
     * something has touched GlobalLoginManager.
     */
    init {
        LogHelper.d(TAG, "<clinit>")
        RiverEventBus.subscribe(
            object :
                ISubscriber<SDKEvent>(ThreadMode.MAIN, "LOGIN", false, false, 100L, false) {
                override fun onReceive(t: SDKEvent) {
                    // Only events with code 1 are handled; every other code is ignored.
                    t.takeIf { it.code == 1 }
                        ?.let { event ->
                            val context = RiverSDKApplicationProxy.getCurrentActivity()
                            LogHelper.i(
                                RiverSDKApplicationProxy.TAG,
                                "getCurrentActivity:$context"
                            )
                            // UI is shown only when the current activity passes the validity
                            // check; otherwise the event is dropped silently.
                            if (TimeUtils.isActivityValid(context)) {
                                // The welcome toast always comes first. The complete-info page
                                // follows when NEED_COMPLETE is exactly "1"; otherwise a pending
                                // custom dialog is shown if the activity has one.
                                showWelcomeToast(context, null)
                                if ("1" == event.params["NEED_COMPLETE"] as String?) {
                                    showWriteUserInfoPage(context)
                                } else if (CustomDialogManager.hasDialog(context)) {
                                    CustomDialogManager.getInstance().show(context)
                                }
                            }
                        }

                }
            })
    }

    /**
     * Renames server keys into the keys the game receives (for example UID becomes userId and
     * GAME_TOKEN becomes sign) and adds device, config and account-binding data. The final cast is
     * unchecked, so entries keep whatever value they were given, including null for keys missing
     * from params.
     */
    private fun constructCallback2GameMap(params: Map<String, String?>): Map<String, String> {
        LogHelper.d(TAG, "constructCallback2GameMap ${"$"}this${"$"}constructCallback2GameMap=$params")
        val map: MutableMap<String, Any?> = HashMap(32)
        map["userType"] = params["USER_TYPE"]
        map["msg"] = params["msg"]
        map["userId"] = params["UID"]
        map["sign"] = params["GAME_TOKEN"]
        map["timeStamp"] = params["TIMESTAMP"]
        map["device"] = SDKInformation.getInstance().deviceId
        val configDataMap: DataMap = SDKInformation.getInstance().configDataMap
        map["gameCode"] = configDataMap.getStringData("GAMECODE")
        // SID falls back to an empty string when absent, unlike most other params keys, which pass
        // through as null.
        map["SID"] = params["SID"] ?: ""
        // PID falls back to the bundle's RiverSDK.Pid when it is missing or empty. For example, a
        // PID of "" or no PID key both produce the bundle value.
        var pid: String = params["PID"] ?: ""
        if (pid.isEmpty()) {
            pid = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.Pid")
        }
        map["pid"] = pid
        map["gid"] = configDataMap.getStringData("PRODUCTID")
        map["uniqueId"] = SDKInformation.getInstance().gpId
        map["afid"] = AdSdkManager.getInstance().getAfid()
        map["channelId"] = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.PublishPlatform")
        //-----gp------
        val globalUserInformation = GlobalUserInformation
        map["is_gp_bind"] = globalUserInformation.isBindGooglePlay
        map["gp_name"] = globalUserInformation.gpName
        map["is_fb_bind"] = globalUserInformation.isBindFacebook
        map["fb_name"] = globalUserInformation.fbName
        map["is_tw_bind"] = globalUserInformation.isBindTwitter
        map["tw_name"] = globalUserInformation.twName
        map["is_line_bind"] = globalUserInformation.isBindLine
        map["line_name"] = globalUserInformation.lineName
        map["is_naver_bind"] = globalUserInformation.isBindNaver
        map["naver_name"] = globalUserInformation.naverName
        map["is_third_bind"] = globalUserInformation.isBindThird
        //----------------
        map["is_upgrade"] = params["IS_UPGRADE"]
        map["upgrade_name"] = params["UPGRADE_NAME"]
        map["remark"] = params["REMARK"]
        // The pre-register status for the server UID is converted to its string form before being
        // stored.
        map["fromPreRegister"] =
            java.lang.String.valueOf(UserInformation.getInstance().getPreRegisterStatus(params["UID"]))
        map["area"] = params["AREA"]
        map["NEED_COMPLETE"] = params["NEED_COMPLETE"]
        map["fbid"] = params["fbid"]//fb id
        map["isUidChanged"] = params["isUidChanged"]//前后uid不一致情况
        map["cachedLoginTypes"] = params["cachedLoginTypes"]//用户已绑定的登录渠道
        return map as MutableMap<String, String>
    }

    /**
     * Call back to game
     *
     * @param serverParams Callback data
     * @param callback     Listener
     */
    fun callback2Game(serverParams: Map<String, String?>, callback: GameLoginCallback?) {
        LogHelper.d(TAG, "callback2Game serverParams=$serverParams callback=$callback")
        // Always reports result code 1 with the mapped data; nothing happens when callback is
        // null.
        callback?.onResult(
            1,
            constructCallback2GameMap(serverParams)
        )
    }

    //-----------------------------------流程-------------------------------
    /**
     * 显示登录界面
     *
     * @param activity 上下文
     */
    fun presentLoginView(activity: Activity) {
        LogHelper.d(TAG, "presentLoginView activity=$activity")
        // Tracks login_start with an empty map before the implementation shows its view.
        RiverDataMonitor.getInstance()
            .trackLoginStatus("login_start", HashMap())
        getLoginManager().presentLoginView(activity)
    }

    /**
     * 登录操作
     *
     * @param activity 上下文
     * @param userType    登录类型
     * @param bundle 登录信息(用户名/邮箱/密码+Token+SDK中必传参数)
     *                   Login information(User name/mailbox/password + Token +SDK parameters must be passed)
     */
    suspend fun doLoginAction(activity: Activity?, userType: UserType?, bundle: DataBundle?): MapServerResponse {
        LogHelper.d(TAG, "doLoginAction activity=$activity userType=$userType bundle=$bundle ${"$"}completion=")
        val instance = RiverDataMonitor.getInstance()
        val resultMap: MutableMap<String, Any> = HashMap(4)
        // A null userType is tracked as the text "null". Tracking happens before the !! checks
        // below, so a null activity or userType is still recorded and only then throws.
        resultMap["userType"] = userType.toString()
        instance.trackLoginStatus("login_start", resultMap)
        return getLoginManager().doLoginAction(activity!!, userType!!, bundle)
    }

    suspend fun autoLogin(activity: Activity?): MapServerResponse {
        LogHelper.d(TAG, "autoLogin activity=$activity ${"$"}completion=")
        // The coroutine stays suspended until the continuation wrapped in MapResultCallback is
        // resumed by the decorator's auto-login result.
        return kotlin.coroutines.suspendCoroutine<MapServerResponse> { continuation ->
            val instance = RiverDataMonitor.getInstance()
            val resultMap: MutableMap<String, Any> = HashMap()
            instance.trackLoginStatus("login_start", resultMap)
            // A fresh decorator wraps the cached implementation on every call.
            AutoLoginDecorator(getLoginManager())
                .autoLogin(activity!!, MapResultCallback(continuation))
        }
    }

    /**
     * 游戏平台注销
     *
     * @param context 上下文
     * @param userType 登录类型
     */
    suspend fun platformLogout(context: Context?, userType: UserType?): MapServerResponse {
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType ${"$"}completion=")
        // Delegates directly with no tracking; a null context or userType throws from !!.
        return getLoginManager().platformLogout(context!!, userType!!)
    }

    /**
     * 游戏及平台注销
     * @param context 上下文
     */
    suspend fun logout(context: Context?, userType: UserType?): MapServerResponse {
        LogHelper.d(TAG, "logout context=$context userType=$userType ${"$"}completion=")
        val loginCacheManager = LoginCacheManager
        val uid = UserInformation.getInstance().userId
        val cachedLoginTypes = loginCacheManager.getUserTypeRecordListByUID(uid)
        // An explicit userType wins over the current user's type.
        val realUserType =
            if (userType != null) userType else UserInformation.getInstance().curUserType
        //登录未成功,或登录类型不属于success中
        if (realUserType == null || !cachedLoginTypes.contains(realUserType)) {
            val tips = ResourceUtils.getString(context, "g1_toast_login_info")
            return MapServerResponse(0, tips)
        }
        val loginManager = GlobalLoginManager.getLoginManager()
        val response = loginManager.logout(context!!, realUserType)
        // On success, the SDK lifecycle callbacks are dispatched with 3 before the LOGOUT event is
        // posted. The event carries the response code and data, so a successful response must
        // carry data because t is dereferenced with !!.
        if (response.isSuccess()) {
            //分发SDK生命周期方法
            RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(3)
            val sdkEvent = SDKEvent(response.code, "success", response.t!!)
            val eventMessage = EventMessage("LOGOUT", sdkEvent)
            RiverEventBus.post(eventMessage)
        }
        return response
    }

    /**
     * 切换平台账号
     * @param activity 上下文
     * @param dataBundle 登录信息(用户名/邮箱/密码+Token+SDK中必传参数)
     *                   Login information(User name/mailbox/password + Token +SDK parameters must be passed)
     */
    suspend fun switchPlatAccount(activity: Activity?, dataBundle: DataBundle?): MapServerResponse {
        LogHelper.d(TAG, "switchPlatAccount activity=$activity dataBundle=$dataBundle ${"$"}completion=")
        // A null dataBundle passes null to toUserType.
        val userType = UserType.toUserType(dataBundle?.getStringData("USERTYPE"))
        val instance = RiverDataMonitor.getInstance()
        val resultMap: MutableMap<String, Any> = HashMap(4)
        resultMap["userType"] = userType.toString() //用户类型
        instance.trackLoginStatus("login_start", resultMap)
        // The platform session is logged out first. If that fails, its response is returned and no
        // new login is attempted. A null activity throws inside platformLogout through context!!.
        val response = platformLogout(activity, userType)
        if (!response.isSuccess()) {
            return response
        }
        val loginResponse =  getLoginManager()
            .doLoginAction(activity!!, userType, dataBundle)
        if (loginResponse.isSuccess()) {
            // The SWITCH_ACCOUNT event carries the code and data of the login response, which is
            // also what gets returned. A successful login response must carry data, since its t
            // is dereferenced with !!.
            val sdkEvent = SDKEvent(loginResponse.code, "success", loginResponse.t!!)
            val eventMessage = EventMessage("SWITCH_ACCOUNT", sdkEvent)
            RiverEventBus.post(eventMessage)
        }
        return loginResponse
    }

    /**
     * 释放工作
     *
     * @param activity 上下文
     */
    fun dispose(activity: Activity?) {
        LogHelper.d(TAG, "dispose activity=$activity")
        // Passes the application context, or null when activity is null.
        getLoginManager().dispose(activity?.applicationContext)
    }

    fun clearLoginInfo(context: Context?) {
        LogHelper.d(TAG, "clearLoginInfo context=$context")
        // Resets both user information holders before clearing persisted data. Neither the cached
        // loginImpl nor loginFailCount is touched.
        UserInformation.getInstance().resetUserInformation()
        GlobalUserInformation.resetUserInformation()
        GlobalLoginDao.also {
            //清除RealTime
            it.clearRealtimeLoginData(context)
            // Turns off auto-login and stores NULL_TYPE, so the persisted login type no longer
            // names any channel.
            it.setAutoLoginFlag(context, false)
            //保存用户登录类型
            it.setUserType(context, UserType.NULL_TYPE)
        }
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(
            TAG,
            "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data"
        )
        // Forwards all arguments unchanged; the selected implementation decides which request
        // codes it handles.
        getLoginManager().onActivityResult(activity, requestCode, resultCode, data)
    }

    //-----------------注册------------------
    fun register(
        activity: Activity,
        account: String,
        pwd: String,
        callback: LoginCallback<Map<String, String>>
    ) {
        // The password is masked in the log.
        LogHelper.d(TAG, "register activity=$activity account=$account pwd=*** callback=$callback")
        getLoginManager().register(
            activity,
            DataBundle(4).also {
                with(it) {
                    putStringData("LOGIN_USERNAME", account)
                    putStringData("LOGIN_PWD", pwd)
                }
            },
            callback
        )
    }

    //-----------------发送邮件验证码------------------
    fun sendEmailVerifyCode(
        activity: Activity, account: String?,
        callback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "sendEmailVerifyCode activity=$activity account=$account callback=$callback"
        )
        getLoginManager().sendEmailVerifyCode(
            activity,
            DataBundle().also {
                // A null account is put into the bundle as-is.
                it.putStringData(
                    "LOGIN_PLATFORM_ACCOUNT",
                    account
                )
            },
            callback
        )
    }

    suspend fun startPrivacyProcessers(activity: Activity?, triggerPosition: Int): Boolean {
        LogHelper.d(
            TAG,
            "startPrivacyProcessers activity=$activity triggerPosition=$triggerPosition ${"$"}completion="
        )
        // AgePrivacyProcesser heads the chain and is given GamePrivacyProcesser as the next one.
        // Acceptance resumes with true and refusal with false. If neither callback fires, the
        // caller stays suspended, and a second resume would throw IllegalStateException.
        return kotlin.coroutines.suspendCoroutine<Boolean> { continuation ->
            val gamePP = GamePrivacyProcesser(activity!!, null)
            val ppchain = AgePrivacyProcesser(activity, gamePP)
            ppchain.deliver(
                PrivacyEvent(
                    PrivacyEvent.PrivacyEventListener(
                        triggerPosition,
                        object : PrivacyCallback {
                            override fun onAccepted() {
                                continuation.resume(true)
                            }

                            override fun onRefused() {
                                continuation.resume(false)
                            }
                        })
                )
            )
        }
    }

    /**
     * 当发生登录失败时,解析错误信息,需要时弹出提示
     * @param activity Activity
     * @param msg String
     * @param successAction 已弹出提示时回调
     * @param errorAction   未弹出提示或解析失败时回调
     */
    fun showLoginErrorDialog(
        activity: Activity,
        msg: String,
        successAction: (msg: String) -> Unit,
        errorAction: (msg: String) -> Unit
    ) {
        LogHelper.d(
            TAG,
            "showLoginErrorDialog activity=$activity msg=$msg successAction=$successAction errorAction=$errorAction"
        )
        try {
            // Text that is not JSON raises JSONException, and errorAction then receives the raw
            // msg.
            val jsonObject = JSONObject(msg);
            val message = jsonObject.optString("msg")
            // The msg field is preferred; when it is empty, the whole input text is used.
            val errorMessage = if (StringUtils.isNotEmpty(message)) message else msg
            // A popup is shown only when NEED_POPUP is 1. For example,
            // {"msg":"Locked","NEED_POPUP":1,...} shows the dialog and calls
            // successAction("Locked"), while {"code":5} calls errorAction with the full raw JSON
            // text because msg is empty.
            if (jsonObject.optInt("NEED_POPUP") == 1) {
                // 根据code返回结果
                val url = jsonObject.optString("POPUP_BTN_URL")
                val topMsg = jsonObject.optString("POPUP_BTN_TEXT")
                RouterUtils.getUIAdapter().showLoginErrorDialog(activity, message, topMsg, url)
                successAction(errorMessage)
            } else {
                errorAction(errorMessage)
            }
        } catch (jsonException: JSONException) {
            errorAction(msg)
        }

    }

    fun showDialogWhenLoginFailTooMany(activity: Activity): Boolean {
        LogHelper.d(TAG, "showDialogWhenLoginFailTooMany activity=$activity")
        // Counts one failure per call. Calls one to three return false; the fourth shows the
        // dialog with a reset-password button pointing at the find-password URL, resets the count
        // to 0 and returns true, so the fifth call starts over at one.
        loginFailCount++
        if (loginFailCount >= MAX_LOGIN_FAIL_TIMES) {
            RouterUtils.getUIAdapter().showLoginErrorDialog(
                activity,
                ResourceUtils.getString(
                    activity,
                    "g1_login_fail_too_many_tip"
                ),
                ResourceUtils.getString(
                    activity,
                    "g1_reset_password"
                ),
                GlobalWebViewUtil.getFindPwdUrl()
            )
            loginFailCount = 0
            return true
        }
        return false
    }

    fun showWelcomeToast(activity: Activity?, callback: WelcomeDialog.FinishCallback?) {
        LogHelper.d(TAG, "showWelcomeToast activity=$activity callback=$callback")
        getLoginManager().showWelcomeToast(activity, callback)
    }

    fun showTransFullScreenDialog(activity: Activity?) {
        LogHelper.d(TAG, "showTransFullScreenDialog activity=$activity")
        // A null activity shows nothing and tracks nothing.
        activity?.let {
            val dialog = TransFullScreenDialog(activity, object : Callback {
                // Touching the transparent overlay opens the complete-info dialog and then
                // dismisses the overlay.
                override fun onTouch(dialog: Dialog?) {
                    showWriteUserInfoPage(activity)
                    dialog?.dismiss()
                }
            })
            dialog.show()
            // Tracked after show, under the same category and action as showWriteUserInfoPage;
            // only the key value tells the two events apart.
            val instance = RiverDataMonitor.getInstance()
            val resultMap: MutableMap<String, Any> = HashMap(4)
            resultMap["key"] = "show_transparent_view"
            instance.trackEvent(
                "custom_sdk_func",
                "complete_vn_user_info",
                resultMap
            )
        }
    }

    fun openWriteUserInfoPage(activity: Activity) {
        LogHelper.d(TAG, "openWriteUserInfoPage activity=$activity")
        // Opened for a result with a fixed request code, so any code that handles this page's
        // result must match that value.
        GlobalWebViewUtil.openWebViewForResult(activity, WebViewUtil.WebType.WRITE_USER_INFO, null,
            14137)
    }

    fun showWriteUserInfoPage(activity: Activity) {
        LogHelper.d(TAG, "showWriteUserInfoPage activity=$activity")
        // Shows the dialog first and then tracks it with key show_userinfo_tip_dialog.
        CommonDialogManager.showWriteUserInfoDialog(activity)
        val instance = RiverDataMonitor.getInstance()
        val resultMap: MutableMap<String, Any> = HashMap(4)
        resultMap["key"] = "show_userinfo_tip_dialog"
        instance.trackEvent(
            "custom_sdk_func",
            "complete_vn_user_info",
            resultMap
        )
    }

}
