/*
 * Implements the global-region SDK entry points on top of BaseSDKApi: activity lifecycle hooks,
 * init, login, logout, account switching and binding, web pages, sharing, event tracking and role
 * reporting. Most public methods log their arguments, store the game's callback in the
 * SDKCallbackInstance registry under a type such as LOGIN, WEBVIEW or GAME_BUTTON, and then hand
 * off to a manager object. Deferred work runs in one of two ways: as TaskFlowManager task chains
 * (onCreate, onResume, sqSDKInit), or as coroutines launched in GlobalScope on the main dispatcher
 * that await a server response and route the result back. The login paths share one rule: when a
 * LOGIN callback is registered, it is used instead of the callback passed in. Role reporting fans
 * one RoleData out to storage, the event bus, analytics, dialogs, triggers, privacy collection and
 * a region-specific payment check.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.ad.AdConversionManager
import com.lanrato.riversdk.ad.AdSdkManager
import com.lanrato.riversdk.api.BaseSDKApi
import com.lanrato.riversdk.task.BaseTask
import com.lanrato.riversdk.conversion.ConversionHandler
import com.lanrato.riversdk.intent.IntentHelper
import com.lanrato.riversdk.privacy.PrivacyCollector
import com.lanrato.riversdk.taskflow.TaskFlowManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.AppSignUtil
import com.lanrato.riversdk.common.utils.AssetUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.CallbackHelper
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigKey
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.share.ShareAwardInfo
import com.lanrato.riversdk.core.share.ShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction
import com.lanrato.riversdk.core.util.ConfigurationUtils
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.enterserver.EnterServerManager
import com.lanrato.riversdk.global.firebase.GlobalFirebaseManager
import com.lanrato.riversdk.global.gamebtn.GameButtonManager
import com.lanrato.riversdk.global.init.ADPluginInitTask
import com.lanrato.riversdk.global.init.CallbackTask
import com.lanrato.riversdk.global.init.FacebookInitTask
import com.lanrato.riversdk.global.init.FirebaseIdTask
import com.lanrato.riversdk.global.init.GameUpgradeTask
import com.lanrato.riversdk.global.init.InitSDKParamsTask
import com.lanrato.riversdk.global.init.OtherInitTask
import com.lanrato.riversdk.global.init.PlayGamesAuthTask
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalBindManager
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.penetrate.PenetrateThirdManager
import com.lanrato.riversdk.global.purchase.manager.async.AsyncPurchaseBusinessImpl
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalPurchaseBusinessImpl
import com.lanrato.riversdk.global.share.GlobalAwardConfig
import com.lanrato.riversdk.global.tca.GlobalTCACoreManager
import com.lanrato.riversdk.global.utils.GlobalSDKUtils
import com.lanrato.riversdk.global.utils.LanguageUtils
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.webview.utils.GlobalWebParamsWrapper
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.global.webview.view.CommonDialogWebView
import com.lanrato.riversdk.global.webview.view.DialogWebViewParams
import com.lanrato.riversdk.hostdr2.DomainManager
import com.lanrato.riversdk.purchaseimpl.BasePurchaseBusiness
import com.lanrato.riversdk.purchaseimpl.BusinessFactory
import com.lanrato.riversdk.purchaseimpl.PurchaseModeUtils
import com.lanrato.riversdk.startup.AppStartupManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds no state besides TAG. Callbacks and user data live in singletons such as
 * SDKCallbackInstance, UserInformation and GlobalUserInformation, so separate instances of this
 * class would share them.
 */
class GlobalSDKApi() : BaseSDKApi() {

    private val TAG = "GlobalSDKApi"

    /**
     * sqSDKAutoLogin calls this when the auto-login response is not a success. It logs the failure
     * and leaves recovery to the login manager, passing the game's own callback rather than the
     * registered LOGIN one.
     */
    fun handleAutoLoginFailed(
        activity: Activity,
        errorCode: Int,
        errorMsg: String,
        callback: SDKCallback
    ) {
        LogHelper.d(
            "GlobalSDKApi",
            "handleAutoLoginFailed activity=" + activity + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " callback=" + callback
        )
        LogHelper.w(TAG, "autoLogin failed! errorCode = $errorCode errorMsg=$errorMsg")
        GlobalLoginManager.getLoginManager()
            .handleAutoLoginFailed(activity, errorCode, errorMsg, callback)
    }

    /**
     * Delivers login params to the game through callback2Game. The LOGIN entry in the registry
     * takes precedence, and the passed callback is used only when that entry is null. login and
     * sqSDKAutoLogin store wrapLoginSDKCallback(callback) under LOGIN before calling this, so on
     * those paths the wrapped callback is normally the one invoked.
     */
    fun handleLoginSuccess(statusCode: Int, params: Map<String, String>, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "handleLoginSuccess statusCode=" + statusCode + " params=" + params + " callback=" + callback
        )
        LogHelper.i(TAG, "login success! statusCode=$statusCode params=$params")
        val sdkCallback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
        if (sdkCallback == null) {
            GlobalLoginManager.callback2Game(params, callback)
        } else {
            GlobalLoginManager.callback2Game(params, sdkCallback)
        }
    }

    /**
     * Selects the purchase implementation from the mode string. A mode that
     * PurchaseModeUtils.isAsyncMode accepts gets AsyncPurchaseBusinessImpl; any other string gets
     * GlobalPurchaseBusinessImpl.
     */
    override fun createPurchaseBusiness(purchaseMode: String): BasePurchaseBusiness {
        LogHelper.d(
            "GlobalSDKApi",
            "createPurchaseBusiness purchaseMode=" + purchaseMode
        )
        return if (PurchaseModeUtils.isAsyncMode(purchaseMode)) {
            AsyncPurchaseBusinessImpl()
        } else {
            GlobalPurchaseBusinessImpl()
        }
    }

    override fun getPurchaseErrDialogThemeColorRes(context: Context): Int {
        LogHelper.d(
            "GlobalSDKApi",
            "getPurchaseErrDialogThemeColorRes context=$context"
        )
        // The color is found by resource name at runtime, so the name must stay in sync with the
        // resources packaged in the app. The returned id is then resolved to a color value through
        // the context's resources.
        val colorRes =
            ResourceUtils.getColorId(context, "g1_sdk_purchase_error_dialog_theme_color")
        return context.resources.getColor(colorRes)
    }

    /**
     * The base class handles the result first. The login manager and then the bind manager each
     * receive the same request code, result code and data.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(
            "GlobalSDKApi",
            "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data
        )
        super.onActivityResult(activity, requestCode, resultCode, data)
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
        GlobalBindManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Reads the application context, the application and the launching intent before the task is
     * built, then queues one task on a new chain. That task logs the key hash, passes the intent
     * to the Firebase manager and IntentHelper, waits for a current activity, initialises the ad
     * SDK, registers a remote-config callback and then calls PenetrateThirdManager.
     */
    override fun onCreate(activity: Activity) {
        LogHelper.d("GlobalSDKApi", "onCreate activity=$activity")
        val appContext = activity.applicationContext
        val app = activity.application
        val intent = activity.intent
        // named() labels the chain ADPluginInitTask, while the task itself carries the name
        // GlobalSDKOnCreate. onResume uses the same chain label.
        TaskFlowManager.getInstance()
            .newChain()
            .then(object : BaseTask("GlobalSDKOnCreate", 4, false) {
                override fun execute() {
                    LogHelper.i(TAG, "the app keyhash: " + AppSignUtil.getKeyHash(appContext))
                    GlobalFirebaseManager.onCreate(appContext, intent)
                    IntentHelper.handleIntent(appContext, intent)
                    var tempActivity = RiverSDKApplicationProxy.getCurrentActivity()
                    // Each failed check sleeps 500 ms, so the task blocks for at most about 1.5 s
                    // before moving on. If no valid activity appears, tempActivity keeps its last
                    // value and is still passed to the ad SDK.
                    var index = 3
                    // wait up to three times for a usable current activity
                    while (!TimeUtils.isActivityValid(tempActivity) && index > 0) {
                        // index is decremented in finally, so an interrupted sleep still uses up
                        // one of the three tries and the loop always ends.
                        try {
                            Thread.sleep(500)
                            tempActivity = RiverSDKApplicationProxy.getCurrentActivity()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        } finally {
                            index--
                        }
                    }
                    // init is called first with the activity from the lookup, then with the
                    // Application.
                    AdSdkManager.getInstance().init(tempActivity)
                    AdSdkManager.getInstance().init(app)
                    // The lambda receives the FirebaseRemoteConfig object. Inside it, the app key
                    // (under the name RemoteConfigKey.getKeyName returns) and the predictionEvents
                    // value are saved, DomainManager is updated and purchase messages are
                    // reloaded. All of this depends on remote values, so it happens only when the
                    // callback fires.
                    FirebaseWrapper.getInstance()
                        .initAndUpdateRemoteConfigCallback(activity) { configWrapper: FirebaseRemoteConfig ->
                            val appkey = configWrapper.getString(
                                RemoteConfigKey.getKeyName(
                                    appContext
                                )
                            )
                            val keyName: String = "predictionEvents"
                            val keyNames = configWrapper.getString(keyName)
                            RemoteConfigKey.getInstance().saveEventsKey(appContext, keyNames)
                            RemoteConfigKey.getInstance().saveKey(appContext, appkey)
                            DomainManager.getInstance().update(configWrapper)
                            ShowPurchaseMsgsAction.initFromRemoteConfig(configWrapper)
                        }
                    // Runs right after the callback is registered, inside the same task, without
                    // waiting for that callback to fire.
                    PenetrateThirdManager.penetrateData(activity)
                }
            }).named("ADPluginInitTask").start()
    }

    /**
     * Cleanup runs after the base class: the float view is destroyed, the global user information
     * is reset and the login manager is disposed for this activity.
     */
    override fun onDestroy(activity: Activity) {
        LogHelper.d("GlobalSDKApi", "onDestroy activity=$activity")
        super.onDestroy(activity)
        // ?. skips the destroy call when the UI adapter returns no float view manager.
        RouterUtils.getUIAdapter().getFloatViewManager()?.destroy()
        GlobalUserInformation.resetUserInformation()
        GlobalLoginManager.dispose(activity)
    }

    override fun onNewIntent(activity: Activity?, intent: Intent?) {
        LogHelper.d("GlobalSDKApi", "onNewIntent activity=" + activity + " intent=" + intent)
        super.onNewIntent(activity, intent)
        GlobalFirebaseManager.onNewIntent(activity, intent)
    }

    /**
     * Queues a task on each resume that resumes ads, loads SDKInformation through initOnce with
     * the config class name, initialises UserInformation, re-initialises GlobalUserInformation and
     * sets the country code. The chain is labelled ADPluginInitTask, like the one in onCreate.
     */
    override fun onResume(activity: Activity) {
        LogHelper.d("GlobalSDKApi", "onResume activity=$activity")
        val appContext = activity.applicationContext
        TaskFlowManager.getInstance()
            .newChain()
            .then(object : BaseTask("GlobalSDKOnResume", 3, false) {
                override fun execute() {
                    AdSdkManager.getInstance().resume(appContext)
                    SDKInformation.getInstance().initOnce(appContext, "com.lanrato.riversdk.core.config.SDKConfig")
                    UserInformation.getInstance().init(appContext)
                    GlobalUserInformation.reInit(appContext)
                    SDKInformation.getInstance().setCountryCode(LanguageUtils.getSystemLan())
                }
            }).named("ADPluginInitTask").start()
        // Called after start() returns and outside the chain. Its timing relative to the queued
        // task is left to TaskFlowManager.
        ConversionHandler.getInstance().onResume(activity)
    }

    override fun sqSDKInit(activity: Activity, callback: SDKCallback?) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKInit activity=" + activity + " callback=" + callback
        )
        val appContext: Context = activity.applicationContext
        // A null callback leaves whatever INIT callback was registered earlier.
        if (callback != null) {
            SDKCallbackInstance.getInstance().setCallback(
                SDKCallbackInstance.SDKCallbackType.INIT,
                callback
            )
        }
        val initSdkParamsTask: BaseTask = InitSDKParamsTask(appContext, this)
        val adPluginInitTask: BaseTask = ADPluginInitTask(appContext, this)
        val facebookInitTask: BaseTask = FacebookInitTask(appContext, this)
        val callbackTask: BaseTask = CallbackTask(appContext, this)
        val gameUpgradeTask: BaseTask = GameUpgradeTask(appContext, this)
        val otherInitTask: BaseTask = OtherInitTask(appContext, this)
        val firebaseIdTask: BaseTask = FirebaseIdTask(appContext, this)
        // routerInit is created by name on a separate new chain and is not started in this method.
        // Below, it appears only as a prerequisite passed to after().
        val routerInit = TaskFlowManager.getInstance().newChain().createTask("RiverRouterInit")
        // This is the only init task built with the Activity rather than the application context.
        val playGamesAuthTask: BaseTask = PlayGamesAuthTask(activity, this)
        // Lifecycle code 1 is dispatched before the chain starts, so listeners are notified before
        // any init task runs.
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(1)
        // Declared graph: initSdkParamsTask comes first. adPluginInitTask, gameUpgradeTask and
        // playGamesAuthTask are each marked alongside it. otherInitTask follows adPluginInitTask
        // and routerInit, and facebookInitTask follows initSdkParamsTask and routerInit.
        // callbackTask follows adPluginInitTask and playGamesAuthTask, and firebaseIdTask is
        // marked alongside adPluginInitTask.
        TaskFlowManager.getInstance().newChain()
            .then(initSdkParamsTask)
            .then(adPluginInitTask).alongside(initSdkParamsTask)
            .then(gameUpgradeTask).alongside(initSdkParamsTask)
            .then(playGamesAuthTask).alongside(initSdkParamsTask)
            .then(otherInitTask).after(adPluginInitTask, routerInit)
            .then(facebookInitTask).after(initSdkParamsTask, routerInit)
            .then(callbackTask).after(adPluginInitTask, playGamesAuthTask)
            .then(firebaseIdTask).alongside(adPluginInitTask)
            .start()
    }

    /**
     * The wrapped callback is stored under LOGIN before the view opens. Any later path that
     * finishes login and reads the registry (handleLoginSuccess, switchAccount, login) therefore
     * finds it.
     */
    override fun sqSDKPresentLoginView(activity: Activity, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKPresentLoginView activity=" + activity + " callback=" + callback
        )
        SDKCallbackInstance.getInstance().setCallback(
            SDKCallbackInstance.SDKCallbackType.LOGIN,
            wrapLoginSDKCallback(callback)
        )
        GlobalLoginManager.presentLoginView(activity)
    }

    override fun sqSDKPresentUserCenterView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKPresentUserCenterView activity=" + activity + " callback=" + callback
        )
        // When not logged in, a toast is shown by resource name and the method returns. The
        // callback is neither stored nor invoked.
        if (!UserInformation.getInstance().loginStatus) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
            return
        }
        // Privacy processing is awaited first with argument 2; sqSDKAutoLogin passes 1. Only on
        // acceptance is the WEBVIEW callback stored and the user center opened. On refusal
        // TimeUtils.resetClickTime() is called instead.
        GlobalScope.launch(Dispatchers.Main) {
            val accept = GlobalLoginManager.startPrivacyProcessers(
                activity,
                2
            )
            if (accept) {
                SDKCallbackInstance.getInstance().setCallback(
                    SDKCallbackInstance.SDKCallbackType.WEBVIEW,
                    callback
                )
                RouterUtils.getUIAdapter().openUserCenter(activity)
            } else {
                TimeUtils.resetClickTime()
            }
        }
    }

    /**
     * Both logout overloads end in the private logout. This one passes a null userType and leaves
     * the handling of null to GlobalLoginManager.logout.
     */
    override fun sqSDKLogout(context: Context, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKLogout context=" + context + " callback=" + callback
        )
        logout(context, null, callback)
    }

    override fun sqSDKLogout(context: Context, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKLogout context=" + context + " userType=" + userType + " callback=" + callback
        )
        logout(context, userType, callback)
    }

    override fun sqSDKOpenGameHelper(activity: Activity) {
        LogHelper.d("GlobalSDKApi", "sqSDKOpenGameHelper activity=$activity")
        RouterUtils.getUIAdapter().sqSDKOpenGameHelper(activity, this)
    }

    /**
     * With no callback, NEED_LOGIN_STATUS is set to false. The four-argument overload then skips
     * the login parameters and, because the callback is null, opens the URL in the external
     * browser. With a callback, the bundle stays empty, so the defaults apply: login parameters
     * are added and the in-app web view is used.
     */
    override fun sqSDKOpenLink(activity: Activity, url: String, callback: ShowViewCallback?) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback
        )
        val params = Bundle(2)
        if (callback == null) {
            params.putBoolean("NEED_LOGIN_STATUS", false)
        }
        sqSDKOpenLink(activity, url, params, callback)
    }

    /**
     * openOutside is true when the callback is null or ext has OPEN_BROWSER set to true. Login
     * parameters are added when ext is null, or when NEED_LOGIN_STATUS is missing or true.
     * Example: ext null and callback non-null gives a URL with public and login parameters, opened
     * in the in-app web view.
     */
    override fun sqSDKOpenLink(
        activity: Activity,
        url: String,
        ext: Bundle?,
        callback: ShowViewCallback?
    ) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKOpenLink activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback
        )
        var openOutside = callback == null
        if (ext != null && ext.getBoolean("OPEN_BROWSER", false)) {
            openOutside = true
        }
        // Shadows the parameter so that the rewritten URL, when there is one, is the value opened
        // below.
        var url = url
        if (ext == null || ext.getBoolean("NEED_LOGIN_STATUS", true)) {
            // putPublicParams2URL runs first, and its output is the input to getDirLoginURL.
            url = GlobalWebViewUtil.getDirLoginURL(
                GlobalWebParamsWrapper.putPublicParams2URL(
                    url
                )
            )
        }
        if (openOutside) {
            WebViewUtil.openBrowser(activity, url)
        } else {
            // The callback is stored under WEBVIEW only on the in-app path. The browser path
            // neither stores nor calls it.
            SDKCallbackInstance.getInstance().setCallback(
                SDKCallbackInstance.SDKCallbackType.WEBVIEW,
                callback
            )
            openLinkByWebView(activity, url, ext, callback)
        }
    }

    private fun openLinkByWebView(
        activity: Activity,
        url: String,
        ext: Bundle?,
        callback: ShowViewCallback?
    ) {
        LogHelper.d(
            "GlobalSDKApi",
            "openLinkByWebView activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback
        )
        // webStyle is null when ext is null, and 1 when the key is missing. Only the value 2
        // selects the dialog web view; every other value, null included, opens the full web view.
        // In the dialog branch ext cannot be null, because webStyle was read from it.
        val webStyle = ext?.getInt("OPEN_WEBVIEW_STYLE", 1)
        if (webStyle == 2) {
            // Each HIDE_* flag is inverted into a show flag. HIDE_SDK_ICON defaults to true, so
            // the logo is hidden unless the caller sets it false, while back, close and toolbar
            // are shown by default. Both zoom sizes default to 0f.
            val params = DialogWebViewParams.Builder()
                .setShowBackIcon(!ext!!.getBoolean("HIDE_BACK_ICON", false))
                .setShowCloseIcon(!ext.getBoolean("HIDE_CLOSE_ICON", false))
                .setShowLogo(!ext.getBoolean("HIDE_SDK_ICON", true))
                .setShowToolBar(!ext.getBoolean("HIDE_TOOL_BAR", false))
                .setZoomSizeForLandscape(ext.getFloat("ZOOM_SIZE_FOR_LANDSCAPE", 0f))
                .setZoomSizeForPortrait(ext.getFloat("ZOOM_SIZE_FOR_PORTRAIT", 0f))
                .build()
            CommonDialogWebView(activity, url, params).show()
        } else {
            // The callback is not passed to openWebView here. The caller stored it under WEBVIEW
            // before calling this method.
            GlobalWebViewUtil.openWebView(activity, url, null)
        }
    }

    override fun sqSDKPresentFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKPresentFAQView activity=" + activity + " callback=" + callback
        )
        // The URL builder depends on login status: getUrlWithoutLogin when logged out, getUrl
        // otherwise. Either URL opens in the full web view.
        val url: String?
        if (!UserInformation.getInstance().loginStatus) {
            url = GlobalWebViewUtil.getUrlWithoutLogin(activity, WebViewUtil.WebType.FAQ, null)
        } else {
            url = GlobalWebViewUtil.getUrl(activity, WebViewUtil.WebType.FAQ, null)
        }
        GlobalWebViewUtil.openWebView(activity, url, null)
    }

    override fun sqSDKPresentLocalFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKPresentLocalFAQView activity=" + activity + " callback=" + callback
        )
        val localFAQAssetPath = GlobalSDKUtils.getLocalFAQAssetPath(activity)
        if (AssetUtils.assetExists(activity, localFAQAssetPath)) {
            val faqUrl = "file:///android_asset/" + localFAQAssetPath
            GlobalWebViewUtil.openWebView(activity, faqUrl, null)
        } else {
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!")
        }
    }

    override fun sqSDKReportServerCode(activity: Activity, paramsBundle: Bundle?) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + paramsBundle
        )
        // A null bundle is logged and ignored, and no report is made.
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!")
            return
        }
        // Each of the seven keys defaults to an empty string when absent. A bundle holding only
        // serverCode and roleId therefore reports an empty name, level, VIP level, diamonds and
        // castle level.
        val serverCode: String = paramsBundle.getString("serverCode", "")
        val roleId: String = paramsBundle.getString("roleId", "")
        val roleName: String = paramsBundle.getString("roleName", "")
        val roleLevel: String = paramsBundle.getString("roleLevel", "")
        val vipLevel: String = paramsBundle.getString("vipLevel", "")
        val diamonds: String = paramsBundle.getString("diamonds", "")
        val castleLevel: String = paramsBundle.getString("castleLevel", "")
        handleReportServerApi(
            activity,
            serverCode,
            roleId,
            roleName,
            roleLevel,
            vipLevel,
            diamonds,
            castleLevel
        )
    }

    override fun sqSDKReportServerCode(
        activity: Activity,
        serverCode: String,
        roleId: String,
        roleName: String
    ) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName
        )
        // This overload has no level, VIP, diamonds or castle data, so those four fields are sent
        // as empty strings.
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "", "")
    }

    override fun sqSDKReportCreateCharacterCode(
        activity: Activity,
        serverId: String?,
        roleId: String?,
        roleName: String?
    ) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKReportCreateCharacterCode activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName
        )
        // Character creation is reported to EnterServerManager only, with a three-field RoleData.
        // None of the side effects in handleReportServerApi run on this path.
        EnterServerManager.reportCreateCharacter(RoleData(serverId, roleId, roleName))
    }

    /**
     * Shared by both sqSDKReportServerCode overloads. Steps in order: save the role locally,
     * dispatch lifecycle code 4, post ENTER_SERVER on the event bus, and report to
     * EnterServerManager. Then refresh the startup manager, notify the Firebase and conversion
     * handlers, show any pending custom dialog and update the TCA triggers. Last come the optional
     * privacy collection and the area check.
     */
    private fun handleReportServerApi(
        activity: Activity,
        serverCode: String,
        roleId: String,
        roleName: String,
        roleLevel: String,
        vipLevel: String,
        diamonds: String,
        castleLevel: String
    ) {
        LogHelper.d("GlobalSDKApi", "handleReportServerApi activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " vipLevel=" + vipLevel + " diamonds=" + diamonds + " castleLevel=" + castleLevel)
        val roleData = RoleData(
            serverCode,
            roleId,
            roleName,
            roleLevel,
            vipLevel,
            diamonds,
            castleLevel
        )
        // Only four of the seven role fields are stored locally: server id, role id, role name and
        // role level.
        GlobalLoginDao.saveRoleInfo(
            activity.applicationContext,
            roleData.serverId,
            roleData.roleId,
            roleData.roleName,
            roleData.roleLevel
        )
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(4)
        RiverEventBus.post(EventMessage("ENTER_SERVER", roleData))
        val context = activity.applicationContext
        EnterServerManager.reportServerCodeAndRoleInfo(context, roleData)
        AppStartupManager.getInstance().refresh(activity)
        GlobalFirebaseManager.onReportServerCode(activity, roleData)
        ConversionHandler.getInstance().onReportServer(activity, roleData)
        // 检查有无需要展示的弹窗
        if (CustomDialogManager.hasDialog(activity)) {
            CustomDialogManager.getInstance().show(activity)
        }
        GlobalTCACoreManager.updateTriggers(activity.applicationContext, 2, roleData, null)
        val riverSDKSettings =
            GlobalUserInformation.getRiverSDKSettings(activity)
        // PP 授权是否打开
        val ppAction =
            riverSDKSettings.collectPPAction
        // Collection runs only when the setting equals the string "1". Any other value, null
        // included, skips it.
        if ("1" == ppAction) {
            PrivacyCollector.getInstance()
                .collect(activity, UserInformation.getInstance().userId)
        }
        // 俄罗斯支付
        val area = GlobalUserInformation.area
        // The comparison ignores case, so "ru" also matches. A null area does not match.
        if ("RU".equals(area, ignoreCase = true)) {
            // PurchaseInfo is filled from the raw arguments, which hold the same values as
            // roleData. The login account and user id come from UserInformation.
            val purchaseInfo = PurchaseInfo()
            purchaseInfo.roleId = roleId
            purchaseInfo.roleName = roleName
            purchaseInfo.roleLevel = roleLevel
            purchaseInfo.serverId = serverCode
            purchaseInfo.loginAccount = UserInformation.getInstance().loginAccount
            purchaseInfo.userId = UserInformation.getInstance().userId
            // Uses the business returned by BusinessFactory, not a new instance from
            // createPurchaseBusiness.
            BusinessFactory.getPurchaseBusiness().getThirdPaymentStatus(activity, purchaseInfo)
        }
    }

    /**
     * Stores the wrapped callback under LOGIN before launching, then awaits switchPlatAccount with
     * USERTYPE set to the type's toString(). On success the payload goes through callback2Game. On
     * failure a map holding only msg is sent with the server code. In both cases the registered
     * LOGIN callback is used in preference to the passed one.
     */
    private fun switchAccount(activity: Activity, type: UserType, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "switchAccount activity=" + activity + " type=" + type + " callback=" + callback
        )
        SDKCallbackInstance.getInstance().setCallback(
            SDKCallbackInstance.SDKCallbackType.LOGIN,
            wrapLoginSDKCallback(callback)
        )
        GlobalScope.launch(Dispatchers.Main) {
            val params = DataBundle()
            params.putStringData("USERTYPE", type.toString())
            val serverResponse = GlobalLoginManager.switchPlatAccount(activity, params)
            // A successful response must carry a non-null t, as the !! requires.
            if (serverResponse.isSuccess()) {
                val sdkCallback = SDKCallbackInstance.getInstance().getCallback(
                    SDKCallbackInstance.SDKCallbackType.LOGIN
                )
                if (sdkCallback == null) {
                    GlobalLoginManager.callback2Game(
                        serverResponse.t!!,
                        callback
                    )
                } else {
                    GlobalLoginManager.callback2Game(
                        serverResponse.t!!,
                        sdkCallback
                    )
                }
            } else {
                LogHelper.w(
                    TAG,
                    "login error! type=" + type.name + " statusCode=" + serverResponse.code + " errorMsg=" + serverResponse.msg
                )
                // The map holds a single msg entry; 4 is only its initial capacity.
                val paramsError = HashMap<String, String>(4)
                paramsError["msg"] = serverResponse.msg
                val sdkCallback = SDKCallbackInstance.getInstance().getCallback(
                    SDKCallbackInstance.SDKCallbackType.LOGIN
                )
                if (sdkCallback == null) {
                    callback.onResult(serverResponse.code, paramsError)
                } else {
                    sdkCallback.onResult(serverResponse.code, paramsError)
                }
            }
        }
    }

    override fun sqSDKPlatformLogin(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKPlatformLogin activity=" + activity + " userType=" + userType + " callback=" + callback
        )
        // The anonymous type goes to login. The five types in the next branch are first checked
        // against this app's supported login types and are rejected with code 0 when absent. Every
        // other type goes straight to switchAccount.
        when (userType) {
            UserType.ANYNOMOUS_TYPE -> {
                login(activity, userType, callback)
            }
            UserType.LINE_TYPE, UserType.NAVER_TYPE,
            UserType.TWITTER_TYPE, UserType.HUAWEI_TYPE,
            UserType.VK_TYPE -> {
                if (!LoginTypeUtils.containSupportLoginType(activity, userType)) { //经过检查符合登录类型，再切换
                    val errorMsg = userType.getName() + " Login Unsupported!!!"
                    LogHelper.e(TAG, errorMsg)
                    CallbackHelper.notifyError(0, errorMsg, callback)
                } else {
                    switchAccount(activity, userType, callback)
                }
            }
            else -> {
                switchAccount(activity, userType, callback)
            }
        }
    }

    /**
     * Unlike switchAccount, this method registers the LOGIN callback inside the coroutine, so the
     * entry is set only when the main dispatcher runs the block. On success, handleLoginSuccess
     * applies the LOGIN-first rule. On failure errorCallback receives the registered callback when
     * there is one.
     */
    private fun login(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "login activity=" + activity + " userType=" + userType + " callback=" + callback
        )
        GlobalScope.launch(Dispatchers.Main) {
            SDKCallbackInstance.getInstance().setCallback(
                SDKCallbackInstance.SDKCallbackType.LOGIN,
                wrapLoginSDKCallback(callback)
            )
            val serverResponse = GlobalLoginManager.doLoginAction(activity, userType, null)
            if (serverResponse.isSuccess()) {
                handleLoginSuccess(
                    serverResponse.code,
                    serverResponse.t!!,
                    callback
                )
            } else {
                LogHelper.e(
                    TAG,
                    "login error! userType=" + userType.name + " errorMsg=" + serverResponse.msg
                )
                val sdkCallback = SDKCallbackInstance.getInstance().getCallback(
                    SDKCallbackInstance.SDKCallbackType.LOGIN
                )
                if (sdkCallback == null) {
                    errorCallback(serverResponse.code, serverResponse.msg, callback)
                } else {
                    errorCallback(serverResponse.code, serverResponse.msg, sdkCallback)
                }
            }
        }
    }

    /**
     * The result goes only to the passed callback; the registry is not consulted. On success
     * result.t is passed as the params map, and on failure errorCallback gets the code and
     * message.
     */
    private fun logout(context: Context, userType: UserType?, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "logout context=" + context + " userType=" + userType + " callback=" + callback
        )
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalLoginManager.logout(context, userType)
            if (result.isSuccess()) {
                callback.onResult(result.code, result.t)
            } else {
                errorCallback(result.code, result.msg, callback)
            }
        }
    }

    override fun sqSDKSetLocalLanguage(activity: Activity, iso: Int) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKSetLocalLanguage activity=" + activity + " iso=" + iso
        )
        // The int is stored on UserInformation before anything else. ConfigurationUtils then maps
        // it to a Configuration, and only that configuration's locale language and country are
        // applied through LanguageUtils.
        UserInformation.getInstance().appLocale = iso
        val newConfig = ConfigurationUtils.getConfiguration(activity.applicationContext, iso)
        LanguageUtils.configAppLanguage(
            newConfig.locale.language,
            newConfig.locale.country
        )
    }

    override fun sqSDKSetAdChannelDataCallback(activity: Activity, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKSetAdChannelDataCallback activity=$activity callback=$callback"
        )
        // Adapts the three-way LoginCallback to the game's single SDKCallback. Success forwards
        // the params unchanged. Failure and error both go through errorCallback with the same
        // status and message, so the game cannot tell them apart.
        AdConversionManager.getInstance().setCallback(object : LoginCallback<Map<String, String>> {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                callback.onResult(statusCode, params)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                errorCallback(statusCode, errorMsg, callback)
            }

            override fun onError(statusCode: Int, errorMsg: String) {
                errorCallback(statusCode, errorMsg, callback)
            }
        })
    }

    override fun sqSDKSetAccountBindCallback(callback: SDKCallback?) {
        LogHelper.d("GlobalSDKApi", "sqSDKSetAccountBindCallback callback=$callback")
        // A null callback is ignored, leaving any earlier ACCOUNT_BINDINFO callback registered.
        if (callback != null) {
            SDKCallbackInstance.getInstance().setCallback(
                SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO,
                callback
            )
        }
    }

    override fun sqSDKSetSwitchAccountCallback(callback: SDKCallback?) {
        LogHelper.d("GlobalSDKApi", "sqSDKSetSwitchAccountCallback callback=$callback")
        // Stores a wrapper rather than the game's callback. On status 1 the wrapper also
        // dispatches lifecycle code 2. Unless params has isLogout equal to "1", it posts a LOGIN
        // event with the status and params. It always ends by passing the original status and
        // params to the game. Example: status 1 with isLogout "1" dispatches the code and calls
        // the game, but posts no event.
        if (callback != null) {
            SDKCallbackInstance.getInstance().setCallback(
                SDKCallbackInstance.SDKCallbackType.SWITCH,
                object : SDKCallback() {
                    override fun onResult(statusCode: Int, params: Map<String, String>) {
                        if (statusCode == 1) {
                            RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(2)
                        }
                        val event = params["isLogout"]
                        if ("1" != event) {
                            RiverEventBus.post(
                                EventMessage(
                                    "LOGIN",
                                    SDKEvent(statusCode, "success", params)
                                )
                            )
                        }
                        callback.onResult(statusCode, params)
                    }
                })
        }
    }

    override fun sqSDKShareToSocialAPP(
        activity: Activity?,
        socialType: SocialType?,
        awardId: String?,
        imgUri: Uri?,
        serverId: String?,
        roleId: String?,
        roleName: String?,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId + " imgUri=" + imgUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + callback
        )
        // Sharing runs as a task on TaskExecutor rather than on the calling thread. Every argument
        // is nullable and is passed on unchanged, so any null checks are up to ShareManager.
        TaskExecutor.getInstance().execute {
            LogHelper.d(
                "GlobalSDKApi",
                "sqSDKShareToSocialAPP\$lambda\$3 \$serverId=" + serverId + " \$roleId=" + roleId + " \$roleName=" + roleName + " \$awardId=" + awardId + " \$activity=" + activity + " \$socialType=" + socialType + " \$imgUri=" + imgUri + " \$callback=" + callback
            )
            val shareInfo = ShareAwardInfo(serverId, roleId, roleName, awardId)
            ShareManager.getInstance().share(
                activity,
                GlobalAwardConfig(),
                shareInfo,
                socialType,
                imgUri,
                callback
            )
        }
    }

    override fun sqSDKTrackGameEvent(eventType: String?, eventName: String?, eventValue: String?) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKTrackGameEvent eventType=$eventType eventName=$eventName eventValue=$eventValue"
        )
        // All three strings go straight to RiverDataMonitor without checks.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue)
    }

    override fun sqSDKAutoLogin(activity: Activity, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKAutoLogin activity=" + activity + " callback=" + callback
        )
        // A rapid repeat gets error code 0 and returns without touching the registry or launching
        // anything.
        if (TimeUtils.isTooFrequent()) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!")
            CallbackHelper.notifyError(
                0,
                "operation too frequent, retry later!",
                callback
            )
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val accept = GlobalLoginManager.startPrivacyProcessers(
                activity,
                1
            )
            // Privacy processing is awaited with argument 1. On refusal the click time is reset
            // and the callback is not invoked here.
            if (accept) {
                SDKCallbackInstance.getInstance().setCallback(
                    SDKCallbackInstance.SDKCallbackType.LOGIN,
                    wrapLoginSDKCallback(
                        callback
                    )
                )
                // The wrapped callback is registered only after acceptance, just before autoLogin,
                // so a refusal leaves the LOGIN entry unchanged. Failure is routed to
                // handleAutoLoginFailed with the original callback.
                val serverResponse = GlobalLoginManager.autoLogin(activity)
                if (serverResponse.isSuccess()) {
                    handleLoginSuccess(
                        serverResponse.code,
                        serverResponse.t!!,
                        callback
                    )
                } else {
                    handleAutoLoginFailed(
                        activity,
                        serverResponse.code,
                        serverResponse.msg,
                        callback
                    )
                }
            } else {
                TimeUtils.resetClickTime()
            }
        }
    }

    override fun sqSDKBindPlatform(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKBindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback
        )
        // Bind results go only to the passed callback. The ACCOUNT_BINDINFO callback stored by
        // sqSDKSetAccountBindCallback is not read here.
        GlobalScope.launch(Dispatchers.Main) {
            val serverResponse = GlobalBindManager.bindPlatform(activity, userType)
            if (serverResponse.isSuccess()) {
                LogHelper.i(TAG, "bind success! userType=" + userType.name)
                callback.onResult(
                    serverResponse.code,
                    serverResponse.t
                )
            } else {
                LogHelper.e(
                    TAG,
                    "bind error! userType = " + userType + " errorMsg=" + serverResponse.msg
                )
                errorCallback(serverResponse.code, serverResponse.msg, callback)
            }
        }
    }

    override fun sqSDKUnbindPlatform(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKUnbindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback
        )
        // Follows the same pattern as sqSDKBindPlatform, using unBindPlatform: the payload is sent
        // on success and errorCallback is used on failure.
        GlobalScope.launch(Dispatchers.Main) {
            val serverResponse = GlobalBindManager.unBindPlatform(activity, userType)
            if (serverResponse.isSuccess()) {
                LogHelper.i(TAG, "unbind success! userType=" + userType.name)
                callback.onResult(
                    serverResponse.code,
                    serverResponse.t
                )
            } else {
                LogHelper.e(
                    TAG,
                    "unbind error! userType = " + userType + " errorMsg=" + serverResponse.msg
                )
                errorCallback(serverResponse.code, serverResponse.msg, callback)
            }
        }
    }

    override fun sqSDKGetButtonList(activity: Activity?, callback: SDKCallback?) {
        LogHelper.d(
            "GlobalSDKApi",
            "sqSDKGetButtonList activity=" + activity + " callback=" + callback
        )
        // The base implementation runs even when the callback is null. Only the registry entry and
        // the GameButtonManager request are skipped in that case.
        super.sqSDKGetButtonList(activity, callback)
        if (callback == null) {
            LogHelper.e(TAG, "sqSDKGetButtonList the callback is null!")
            return
        }
        // Stored under GAME_BUTTON before getGameBtnListDelayed is started for the activity.
        SDKCallbackInstance.getInstance().setCallback(
            SDKCallbackInstance.SDKCallbackType.GAME_BUTTON,
            callback
        )
        GameButtonManager.getGameBtnListDelayed(activity)
    }
}
