/*
 * Runs the server side of the global login flows. Each entry point builds a signed request bundle
 * from config values, a per-device login id and platform tokens, then passes it to
 * requestServerByCoroutine. That launches a main-thread coroutine which posts the request on the
 * IO dispatcher. A null reply goes to handleCallbackNetError, which may replay a cached login
 * result, and any other reply goes to the success action, by default handleCallbackSuccess.
 * handleCallbackSuccess updates the user stores and the cache, then reports through
 * loginSuccessCallback or loginFailedCallback, which can start platform auth again. State is
 * shared through the UserInformation, GlobalUserInformation and SDKInformation singletons,
 * GlobalLoginDao flags and LoginCacheManager.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.AAIDHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.NetworkUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.login.cache.LoginCache
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.coroutine.MapResultCallback
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin.FBWebLoginImpl
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TwitterWebLoginImpl
import com.lanrato.riversdk.global.login.view.GlobalPlatformLoginDialog
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.pgs.GlobalPGSManagerImpl
import com.lanrato.riversdk.login.LoginManager
import com.lanrato.riversdk.login2.LoginDao
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.HashMap

/**
 * Base for the global login managers. Subclasses fill in the empty open hooks: presentLoginView,
 * autoLogin, normalLogin, register, handleAutoLoginFailed and handlePGSIdLoginFailure. auth,
 * platformLogout, delAuth, trackAuth and trackRequestLogin come from LoginManager, and only the
 * five-argument auth is overridden here.
 */
abstract class BaseLoginImpl : LoginManager() {

    /**
     * Held as a field rather than created per call, because onActivityResult forwards
     * TWITTER_WEB_LOGIN results to this same instance, and that instance is the one
     * twitterWebLogin used to start the flow.
     */
    private val twitterWebLoginImpl = TwitterWebLoginImpl()
    /**
     * One instance per manager; fbWebLogin reuses it for every Facebook web login.
     */
    private val fbWebLoginImpl = FBWebLoginImpl()

    /**
     * Empty hook; subclasses decide how the login UI is shown.
     */
    open fun presentLoginView(activity: Activity) {

    }

    /**
     * Empty hook for automatic login; canAutoLogin and serverCacheLogin are the pieces a subclass
     * can build it from.
     */
    open fun autoLogin(activity: Activity, callback: LoginCallback<Map<String, String>>) {

    }

    /**
     * Empty hook reached from doLoginAction for NORMAL_TYPE. The bundle arrives there through a
     * non-null assertion, so callers must supply one for account-and-password login.
     */
    open fun normalLogin(
        activity: Activity,
        dataBundle: DataBundle,
        loginCallback: LoginCallback<Map<String, String>>
    ) {

    }

    /**
     * Empty hook for account registration. requestServerByCoroutine has an isRegister flag, which
     * only changes which failure event is tracked when the network reply is null.
     */
    open fun register(
        activity: Activity,
        dataBundle: DataBundle,
        loginCallback: LoginCallback<Map<String, String>>
    ) {

    }

    /**
     * Reads the persisted auto-login flag. clearLoginInfo sets that flag to false, so after a
     * logout this returns false until something sets it again.
     */
    fun canAutoLogin(context: Context?): Boolean {
        return GlobalLoginDao.getAutoLoginFlag(context)
    }

    /**
     * Shows the welcome dialog on the main thread. The display time comes from the SDK settings. A
     * null setting counts as "1", so the time is 1.0. A value of 0 or below shows nothing and
     * never invokes the finish callback, so callers that wait on the callback will not be resumed
     * in that case.
     */
    open fun showWelcomeToast(
        activity: Activity?,
        callback: WelcomeDialog.FinishCallback?
    ) {

        TaskExecutor.getInstance().runOnMainThread {
            val sdkSettings = SDKInformation.getInstance().getRiverSDKSettings(activity)
            val showWelcomeDialog = sdkSettings.showWelcomeDialog
            // Example: showWelcomeDialog null gives "1" and a time of 1.0, so the dialog shows;
            // "0" gives 0.0, and the early return below skips the dialog.
            val time = (showWelcomeDialog ?: "1").toFloat()
            if (time <= 0) {
                return@runOnMainThread
            }
            // The activity is cast to non-null only inside this check, so a dialog is shown only
            // for an activity that TimeUtils accepts.
            if (TimeUtils.isActivityValid(activity)) {
                val dialog = WelcomeDialog(activity as Activity, time, callback)
                val displayName = GlobalUserInformation.displayName

                // Falls back to the login account when there is no display name, so the dialog
                // always has a name to greet.
                if (displayName.isEmpty()) {
                    dialog.show(UserInformation.getInstance().loginAccount)
                } else {
                    dialog.show(displayName)
                }
            }
        }
    }

    /**
     * Wipes the in-memory user data in both user singletons and resets the persisted login state:
     * the realtime data is cleared, both auto-login flags are set to false and the user type
     * becomes NULL_TYPE. logout calls this only after the platform logout succeeds. The login
     * cache is left alone; clearLoginCache handles that.
     */
    protected fun clearLoginInfo(context: Context?) {
        UserInformation.getInstance().resetUserInformation()
        GlobalUserInformation.resetUserInformation()
        val loginDao: LoginDao = GlobalLoginDao
        loginDao.clearRealtimeLoginData(context)
        loginDao.setAutoLoginFlag(context, false)
        loginDao.setUserType(context, UserType.NULL_TYPE)
        loginDao.setAutoLoginV2(context, false)
    }

    /**
     * Deletes the cached login result for one login type. handleCallbackSuccess calls this on
     * every server rejection except EMAIL_NOT_BIND, so a later network failure cannot replay a
     * result the server has refused.
     */
    protected fun clearLoginCache(context: Context?, loginType: UserType) {
        LoginCacheManager.delCacheByLoginType(context, loginType)
    }

    /**
     * Google sign-in exchange. The sign covers authCode, idToken, gameCode, timestamp, the
     * SECRETKEY config value and autoLoginId, in that order. A null part adds the text "null" to
     * the signed string, while putString stores null in the bundle. isAutoLogin is only logged.
     * userId is later used as the cache key.
     */
    public override fun requestServerForGoogle(
        activity: Activity,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForGoogle activity=$activity userId=$userId isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )

        // Records the platform name before the request is sent, so later code reading
        // UserInformation sees "google" even while the request is still pending.
        UserInformation.getInstance().setThirdPlatform("google")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        // The device-level id is recomputed on each call; see getCompatibleLoginId for how it is
        // built.
        val autoLoginId = getCompatibleLoginId(activity)

        val signPara = authCode + idToken + gameCode + now + gamekey + autoLoginId
        val sign = SignUtils.sign(signPara)

        // The number is only the initial capacity; the bundle holds seven entries here.
        val requestBundle = Bundle(8)
        requestBundle.apply {
            putString("code", authCode)
            putString("autoLoginId", autoLoginId)
            putString("idToken", idToken)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }


        // Uses the default success action, so the reply is handled by handleCallbackSuccess with
        // GOOGLE_TYPE and userId as the unique id.
        requestServerByCoroutine(
            activity,
            GlobalURLConstant.GPLoginUrl,
            requestBundle,
            UserType.GOOGLE_TYPE,
            userId,
            loginCallback
        )
    }

    /**
     * Suspends on the main dispatcher while the request runs on IO, then resumes on main, so
     * callbacks and dialogs below run on the UI thread. Only a null reply counts as a network
     * error. A reply the server rejected still goes to callbackSuccessAction, and
     * handleCallbackSuccess then sorts success from failure by its result field.
     */
    private suspend fun requestServerByCoroutineTask(
        activity: Activity,
        url: String,
        requestBundle: Bundle,
        userType: UserType,
        userId: String?,
        callback: LoginCallback<Map<String, String>>,
        callbackSuccessAction: (JSONObject) -> Unit,
        isRegister: Boolean
    ) {
        LogHelper.d(TAG, "requestServerByCoroutine ... url = $url")
        val result = withContext(Dispatchers.IO) {
            NetRequestManager.getInstance().request(url, requestBundle)
        }
        LogHelper.d(TAG, " result = " + StringUtils.toSafeString(result))

        // A null reply is tracked with the fixed code 10001 before handleCallbackNetError runs.
        // That method may still report success from the cache, so the tracked failure and a
        // successful callback can both happen for one request.
        if (result == null) {
            val msg = ResourceUtils.getString(activity, "g1_network_error_info")
            if (isRegister) {
                RiverDataMonitor.getInstance().trackRegisterFailed(10001, msg)
            } else {
                RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, msg)
            }
            // requestEntity is passed as null; only the type and userId decide which cached
            // result, if any, is replayed.
            handleCallbackNetError(
                activity,
                userType,
                userId,
                null,
                10001,
                msg,
                callback
            )

        } else {
            // Runs the caller's success action. For most entry points this is
            // handleCallbackSuccess; migrateCodeLogin passes its own action.
            callbackSuccessAction.invoke(result)
        }
    }

    /**
     * Twitter token exchange. The sign covers token, secret, gameCode, timestamp, the SECRETKEY
     * config value and autoLoginId. Both token and secret are sent in the bundle, and userId
     * becomes the cache key. isAutoLogin is only logged.
     */
    public override fun requestServerForTwitter(
        activity: Activity,
        userId: String?,
        userName: String?,
        token: String?,
        secret: String?,
        isAutoLogin: Boolean,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForTwitter activity=$activity userId=$userId userName=$userName isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )

        UserInformation.getInstance().setThirdPlatform("tw")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")

        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val autoLoginId = getCompatibleLoginId(activity)
        val signPara = token + secret + gameCode + now + gamekey + autoLoginId

        val sign = SignUtils.sign(signPara)
        val requestBundle = Bundle(8)
        requestBundle.apply {
            putString("timeStamp", now)
            putString("authToken", token)
            putString("authSecret", secret)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("autoLoginId", autoLoginId)
            putString("sign", sign)
        }

        // Success goes through handleCallbackSuccess as TWITTER_TYPE. An ERROR_CODE_V2 of "200" in
        // the reply leads to re-auth through loginFailedCallback.
        requestServerByCoroutine(
            activity,
            GlobalURLConstant.TWLoginUrl,
            requestBundle,
            UserType.TWITTER_TYPE,
            userId,
            loginCallback
        )
    }

    /**
     * Play Games login. Unlike the other platforms, the sign covers only pgsId, gameCode,
     * timestamp and the SECRETKEY config value: autoLoginId and serverAuthToken are sent but not
     * signed. authCode and idToken are not sent at all. On success handleCallbackSuccess also
     * passes the whole reply to GlobalPGSManagerImpl.
     */
    public override fun requestServerForPlayGames(
        activity: Activity,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?,
        callback: LoginCallback<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("google_game")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val autoLoginId = getCompatibleLoginId(activity)

        val signPara = pgsId + gameCode + now + gamekey
        val sign = SignUtils.sign(signPara)

        // The bundle is created without a capacity hint and holds seven entries.
        val requestBundle = Bundle()
        requestBundle.apply {
            putString("autoLoginId", autoLoginId)
            putString("pgsId", pgsId)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
            putString("serverAuthToken", serverAuthToken)
        }

        requestServerByCoroutine(
            activity,
            GlobalURLConstant.PGSLoginUrl,
            requestBundle,
            UserType.GOOGLE_GAME_TYPE,
            userId,
            callback
        )
    }


    /**
     * Facebook login. The app id comes from the FACEBOOK_APP_ID config value and is signed ahead
     * of businessToken, accessToken and the usual fields. handleCallbackSuccess copies userId into
     * the reply data under FB_ID, so the game receives it in the result map.
     */
    override fun requestServerForFacebook(
        activity: Activity,
        userId: String?,
        accessToken: String?,
        businessToken: String?,
        isAutoLogin: Boolean,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForFacebook activity=$activity userId=$userId isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        UserInformation.getInstance().setThirdPlatform("fb")

        val now = TimeUtils.getTimeStamp()
        val appId =
            SDKInformation.getInstance().configDataMap.getStringData("FACEBOOK_APP_ID")
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val autoLoginId = getCompatibleLoginId(activity)
        val signParams = appId + businessToken + accessToken + gameCode + now + gamekey + autoLoginId
        val sign = SignUtils.sign(signParams)

        val requestBundle = Bundle(8).apply {
            putString("autoLoginId", autoLoginId)
            putString("accessToken", accessToken)
            putString("appId", appId)
            putString("businessToken", businessToken)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        requestServerByCoroutine(
            activity,
            GlobalURLConstant.FBLoginUrl,
            requestBundle,
            UserType.FACEBOOK_TYPE,
            userId,
            loginCallback
        )
    }

    /**
     * Naver login has no user id parameter. The sign covers accessToken, gameCode, timestamp, the
     * SECRETKEY config value and autoLoginId.
     */
    override fun requestServerForNaver(
        activity: Activity,
        accessToken: String?,
        isAutoLogin: Boolean,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForNaver activity=$activity isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        UserInformation.getInstance().setThirdPlatform("naver")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val autoLoginId = getCompatibleLoginId(activity)
        val signParams = accessToken + gameCode + now + gamekey + autoLoginId
        val sign = SignUtils.sign(signParams)

        val requestBundle = Bundle(8).apply {
            putString("autoLoginId", autoLoginId)
            putString("accessToken", accessToken)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        // The unique id is the empty string, so the Naver cache entry is always saved and looked
        // up under "".
        requestServerByCoroutine(
            activity,
            GlobalURLConstant.naverLoginUrl,
            requestBundle,
            UserType.NAVER_TYPE,
            "",
            loginCallback
        )
    }

    /**
     * LINE login, signed the same way as Naver: accessToken, gameCode, timestamp, the SECRETKEY
     * config value and autoLoginId. userId is kept as the cache key.
     */
    override fun requestServerForLine(
        activity: Activity,
        userId: String?,
        accessToken: String?,
        isAutoLogin: Boolean,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForLine activity=$activity userId=$userId isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )

        UserInformation.getInstance().setThirdPlatform("line")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")

        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val autoLoginId = getCompatibleLoginId(activity)
        val signPara = accessToken + gameCode + now + gamekey + autoLoginId

        val sign = SignUtils.sign(signPara)
        val requestBundle = Bundle(8)
        requestBundle.apply {
            putString("autoLoginId", autoLoginId)
            putString("accessToken", accessToken)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        requestServerByCoroutine(
            activity,
            GlobalURLConstant.lineLoginUrl,
            requestBundle,
            UserType.LINE_TYPE,
            userId,
            loginCallback
        )
    }

    /**
     * VK login. The sign covers vkUserId, gameCode, timestamp and the SECRETKEY config value.
     * accessToken and autoLoginId are sent but not signed. vkUserId goes to the server as "vkUid"
     * and is also the cache key.
     */
    override fun requestServerForVK(
        activity: Activity,
        accessToken: String?,
        vkUserId: String?,
        isAutoLogin: Boolean,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForVK activity=$activity vkUserId=$vkUserId isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )

        UserInformation.getInstance().setThirdPlatform("vk")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = getCompatibleLoginId(activity)
        val signPara = vkUserId + gameCode + now + gamekey
        val sign = SignUtils.sign(signPara)
        val requestBundle = Bundle(8)
        requestBundle.apply {
            putString("autoLoginId", autoLoginId)
            putString("accessToken", accessToken)
            putString("vkUid", vkUserId)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        requestServerByCoroutine(
            activity,
            GlobalURLConstant.VKLoginUrl,
            requestBundle,
            UserType.VK_TYPE,
            vkUserId,
            loginCallback
        )
    }

    /**
     * Huawei login. The app id is read from the SDK data bundle under the HMS app id key, not from
     * the config map. The sign concatenates hwAppId, ts, playerId, playerLevel, playerSign,
     * gameCode, timestamp, the SECRETKEY config value and autoLoginId. ts and the player fields
     * are forwarded as given, and playerId is the cache key.
     */
    override fun requestServerForHuawei(
        activity: Activity,
        ts: String?,
        playerId: String?,
        playerLevel: String?,
        playerSign: String?,
        isAutoLogin: Boolean,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForHuawei activity=$activity ts=$ts playerId=$playerId playerLevel=$playerLevel playerSign=$playerSign isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )

        UserInformation.getInstance().setThirdPlatform("huawei")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = getCompatibleLoginId(activity)

        val hwAppId =
            SDKInformation.getInstance().dataBundle.getStringData("com.huawei.hms.client.appid")
        val signPara =
            hwAppId + ts + playerId + playerLevel + playerSign + gameCode + now + gamekey + autoLoginId
        val sign = SignUtils.sign(signPara)
        // The capacity matches the ten entries put below.
        val requestBundle = Bundle(10)
        requestBundle.apply {
            putString("autoLoginId", autoLoginId)
            putString("appId", hwAppId)
            putString("ts", ts)
            putString("playerId", playerId)
            putString("playerLevel", playerLevel)
            putString("playerSign", playerSign)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        requestServerByCoroutine(
            activity,
            GlobalURLConstant.HWLoginUrl,
            requestBundle,
            UserType.HUAWEI_TYPE,
            playerId,
            loginCallback
        )
    }

    /**
     * Guest login keyed by a per-install id. The same value is sent as both loginId and gpid and
     * used as the cache key. No autoLoginId is sent or signed here. handleLoginErrorCode1 also
     * uses this method as the fallback after a third-party login error.
     */
    protected fun directLogin(
        activity: Activity,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d("BaseLoginImpl", "directLogin activity=$activity loginCallback=$loginCallback")

        UserInformation.getInstance().setThirdPlatform("mac")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        var guestUuId = SDKInformation.getInstance().gpId
        // The first guest login creates an id with AAIDHelper and stores it through setGpId. Later
        // guest logins read it back, so the same guest account is reused until the stored id is
        // cleared.
        if (StringUtils.isEmpty(guestUuId)) {
            guestUuId = AAIDHelper(activity).createUuid().toString()
            SDKInformation.getInstance().setGpId(activity, guestUuId)
        }

        val signPara = guestUuId + gameCode + now + gamekey
        val sign = SignUtils.sign(signPara)
        val requestBundle = Bundle(8)
        requestBundle.apply {
            putString("loginId", guestUuId)
            putString("timeStamp", now)
            putString("gpid", guestUuId)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        requestServerByCoroutine(
            activity,
            GlobalURLConstant.guestLoginUrl,
            requestBundle,
            UserType.ANYNOMOUS_TYPE,
            guestUuId,
            loginCallback
        )
    }

    /**
     * Login by device identity alone, with no platform token. The caller picks the user type.
     * autoLoginId is both sent and used as the cache key, so the cache entry is tied to the device
     * rather than to a platform user. Unlike the other requests, the sign starts with gameId (the
     * PRODUCTID config value) followed by gameCode, timestamp, the SECRETKEY config value and
     * autoLoginId.
     */
    protected fun serverCacheLogin(
        activity: Activity,
        type: UserType,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "serverCacheLogin activity=$activity type=$type loginCallback=$loginCallback"
        )
        UserInformation.getInstance().setThirdPlatform("auto_login")

        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // gpid is sent as stored, even when it is empty; this method does not create one the way
        // directLogin does.
        val gpId = SDKInformation.getInstance().gpId
        val autoLoginId = getCompatibleLoginId(activity)
        val signPara = gameId + gameCode + now + gamekey + autoLoginId

        val requestBundle = Bundle(8)
        requestBundle.apply {
            putString("autoLoginId", autoLoginId)
            putString("timeStamp", now)
            putString("gpid", gpId)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", SignUtils.sign(signPara))
        }

        requestServerByCoroutine(
            activity,
            GlobalURLConstant.autoLoginV2Url,
            requestBundle,
            type,
            autoLoginId,
            loginCallback
        )
    }

    /**
     * Empty hook for subclasses that react when automatic login fails.
     */
    open fun handleAutoLoginFailed(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {

    }

    /**
     * Facebook login through a web page. The completion block receives the server's JSON reply and
     * sends it straight to handleCallbackSuccess. No requestServerByCoroutine call is made here,
     * so no network-error cache fallback applies. The unique id is the device login id, so the
     * FB_ID put into the result map is that id rather than a Facebook user id.
     */
    private fun fbWebLogin(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        val fbLoginUrl = GlobalURLConstant.webFBLoginUrl
        val scheme = "riversdkproxy"
        fbWebLoginImpl.webLogin(
            activity,
            scheme,
            fbLoginUrl,
            getWebLoginParams(activity)
        ) {
            handleCallbackSuccess(
                activity,
                UserType.FACEBOOK_TYPE,
                getCompatibleLoginId(activity),
                it,
                callback
            )
        }
    }

    /**
     * Twitter login through a web page. The return scheme is read from the RiverSDK.DeepLink data
     * entry, and the result comes back through onActivityResult with TWITTER_WEB_LOGIN. Success is
     * handled like fbWebLogin, keyed by the device login id.
     */
    private fun twitterWebLogin(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        val twLoginUrl = GlobalURLConstant.webTWLoginUrl
        val scheme =
            SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.DeepLink")
        twitterWebLoginImpl.webLogin(
            activity,
            scheme,
            twLoginUrl,
            getWebLoginParams(activity)
        ) {

            handleCallbackSuccess(
                activity,
                UserType.TWITTER_TYPE,
                getCompatibleLoginId(activity),
                it,
                callback
            )
        }
    }

    /**
     * Shared parameters for both web logins. The timestamp is taken fresh on each call, and the
     * sign covers gameCode, timestamp, the SECRETKEY config value and autoLoginId, the same four
     * fields that are sent.
     */
    private fun getWebLoginParams(activity: Activity): Bundle {
        val now = TimeUtils.getTimeStamp()
        val gameCode =
            SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey =
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = getCompatibleLoginId(activity)
        val signPara = gameCode + now + gamekey + autoLoginId
        val sign = SignUtils.sign(signPara)
        val bundle = Bundle(8)
        bundle.apply {
            putString("autoLoginId", autoLoginId)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }
        return bundle
    }

    /**
     * Builds the device-level login id as "<first>_<second>". The first part is the stored user
     * agent, or the package name when that is empty. The second part is the stored encrypted
     * device uuid, or SignUtils.sign of the raw device uuid when that is empty. Example: an empty
     * user agent, the package "com.example.game" and an empty encrypted uuid give
     * "com.example.game_" followed by the signed device uuid. Nothing is cached, so each call
     * repeats these lookups.
     */
    internal fun getCompatibleLoginId(activity: Activity): String {
        val userAgent = SDKInformation.getInstance().userAgent

        val s1 = if (StringUtils.isEmpty(userAgent)) {
            activity.packageName
        } else {
            userAgent
        }

        val encryptedDeviceUuid = SDKInformation.getInstance().encryptedDeviceUuid

        val s2 = if (StringUtils.isEmpty(encryptedDeviceUuid)) {
            SignUtils.sign(CommonUtils.getDeviceUuid(activity))
        } else {
            encryptedDeviceUuid
        }

        return "${s1}_${s2}"
    }

    /**
     * Sends Facebook and Twitter to the web login when their settings' login type equals 2. Every
     * other value, and every other user type, falls through to LoginManager.auth unchanged.
     */
    override fun auth(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        extra: Bundle?,
        callback: LoginCallback<Map<String, String>>
    ) {
        when (userType) {
            UserType.FACEBOOK_TYPE -> {
                val fbSettings = SDKInformation.getInstance().getFacebookSettings(activity)
                val fbLoginType = fbSettings.getFbLoginType()
                if (fbLoginType == 2) {
                    fbWebLogin(activity, callback)
                } else {
                    super.auth(activity, userType, isAutoLogin, extra, callback)
                }
            }
            UserType.TWITTER_TYPE -> {
                val twitterSettings = SDKInformation.getInstance().getTwitterSettings(activity)
                val twLoginType = twitterSettings.getTwLoginType()
                if (twLoginType == 2) {
                    twitterWebLogin(activity, callback)
                } else {
                    super.auth(activity, userType, isAutoLogin, extra, callback)
                }
            }
            else -> {
                super.auth(activity, userType, isAutoLogin, extra, callback)
            }
        }
    }

    /**
     * Runs when the server returns ERROR_CODE "1" for a third-party login. It starts a guest login
     * with the game's callback and, at the same time, logs out of the platform. The logout
     * callback ignores every outcome, so only the guest login reports to the game.
     */
    protected open fun handleLoginErrorCode1(
        activity: Activity,
        userType: UserType,
        callback: LoginCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleLoginErrorCode1 activity=$activity userType=$userType callback=$callback"
        )

        directLogin(activity, callback)
        platformLogout(activity, userType, object : LoginCallback<Map<String, String>> {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {

            }

            override fun onError(statusCode: Int, msg: String) {
                // 不处理失败回调
            }

            override fun onFailure(statusCode: Int, msg: String) {
                // 不处理失败回调
            }
        })

    }

    /**
     * Success action for migration-code login. A result of 1 marks the migrate-code state and
     * turns off the V2 auto-login flag before the reply is passed on. Any reply, even a rejection,
     * then goes to handleCallbackSuccess with an empty unique id, which decides between the
     * success and failure paths.
     */
    private fun handleMgCodeLoginCallbackSucc(activity: Activity, jsonObject: JSONObject, callback: LoginCallback<Map<String, String>>) {
        LogHelper.i("GlobalBaseLoginManager", " handleMgCodeLoginCallbackSucc result = ${StringUtils.toSafeString(jsonObject)}")
        if (jsonObject.optInt("result") == 1) {
            GlobalLoginDao.setMigrateCodeLoginState(activity, true)
            GlobalLoginDao.setAutoLoginV2(activity, false)
        }

        handleCallbackSuccess(activity, UserType.MIGRATE_CODE, "", jsonObject, callback)
    }

    /**
     * Fallback for requests that got no reply. The error goes straight to the game when the
     * RiverSDK.OpenLoginCache switch is off (it defaults to on), for migration-code logins, or
     * when there is no cache entry for this type and id. Otherwise the cached reply is replayed as
     * a success.
     */
    protected open fun handleCallbackNetError(
        activity: Activity,
        type: UserType,
        uniqueId: String?,
        requestEntity: RequestEntity?,
        errorCode: Int,
        errorMsg: String,
        callback: LoginCallback<Map<String, String>>
    ) {

        LogHelper.d(
            "BaseLoginImpl",
            "handleCallbackNetError activity=$activity type=$type uniqueId=$uniqueId requestEntity=$requestEntity errorCode=$errorCode errorMsg=$errorMsg callback=$callback"
        )

        if (!SDKInformation.getInstance().dataBundle
                .getBoolData("RiverSDK.OpenLoginCache", true)
        ) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!")
            callback.onError(errorCode, errorMsg)
            return
        }

        // Migration-code logins never use the cache here, though saveLoginCache stores their
        // results under ANYNOMOUS_TYPE.
        if (type === UserType.MIGRATE_CODE) {
            callback.onError(errorCode, errorMsg)
        } else {
            val manager : LoginCacheManager = LoginCacheManager
            val loginCache = manager.getCache(type, uniqueId)
            if (loginCache != null) {
                LogHelper.d(TAG, "use cache:" + StringUtils.toSafeString(loginCache))

                // The replayed type comes from the cache entry, not from the request, so the game
                // sees the type that was saved.
                val loginType = loginCache.loginType
                val loginResult = loginCache.loginResult
                // isReuse is true, so handleCallbackSuccess does not write the replayed result
                // back into the cache.
                handleCallbackSuccess(
                    activity,
                    loginType,
                    uniqueId,
                    loginResult,
                    callback,
                    true
                )

                // 处理登录网络失败
                manager.reportEvent(
                    uniqueId,
                    type,
                    errorMsg,
                    loginCache
                )


            } else {
                // onError, not onFailure, so the game can tell a network problem apart from a
                // server rejection.
                callback.onError(errorCode, errorMsg)
            }
        }
    }

    /**
     * Empty hook that loginFailedCallback calls with 300 when a Play Games login comes back with
     * ERROR_CODE "300".
     */
    open fun handlePGSIdLoginFailure(activity: Activity, statusCode: Int) {

    }

    /**
     * Builds the result map the game receives. result is the reply's "data" object, not the whole
     * reply. Missing keys become "" because optString returns an empty string for them. The status
     * is always 1. The map also carries the platform login types cached for this UID and whether
     * the UID differs from the one recorded before this login.
     */
    open fun loginSuccessCallback(
        activity: Activity,
        userType: UserType,
        msg: String,
        result: JSONObject,
        callback: LoginCallback<Map<String, String>>
    ) {
        val statusSuccess = 1
        // The number is only the initial capacity, not a limit on the entries.
        val dataMap = java.util.HashMap<String, String>(32)

        dataMap["USER_TYPE"] = userType.toString()
        dataMap["UID"] = result.optString("UID")
        dataMap["msg"] = msg
        dataMap["TIMESTAMP"] = result.optString("TIMESTAMP")
        dataMap["LOGIN_ACCOUNT"] = result.optString("LOGIN_ACCOUNT")
        dataMap["GAME_TOKEN"] = result.optString("GAME_TOKEN")
        dataMap["LOGIN_TOKEN"] = result.optString("LOGIN_TOKEN")
        dataMap["SID"] = result.optString("SID")
        dataMap["PID"] = result.optString("PID")
        dataMap["NEED_COMPLETE"] = result.optString("NEED_COMPLETE")
        dataMap["REMARK"] = result.optString("REMARK")
        dataMap["IS_UPGRADE"] = result.optString("IS_UPGRADE")
        dataMap["UPGRADE_NAME"] = result.optString("UPGRADE_NAME")
        dataMap["AREA"] = result.optString("AREA")
        dataMap[FB_ID] = result.optString(FB_ID)

        val loginCacheManager = LoginCacheManager
        val userTypeResult = loginCacheManager.getUserTypeRecordListByUID(
            result.optString("UID"))
        dataMap[CACHE_LOGIN_TYPES] = loginCacheManager.toThirdPlatformLoginTypeString(userTypeResult)


        // Example: a previous user id of "100" and a new UID of "100" give "0"; a new UID of "200"
        // gives "1". The previous id is recorded by handleCallbackSuccess before the profile
        // stores are updated.
        val preUid: Boolean = UserInformation.getInstance().preUid.equals(result.optString("UID"))
        dataMap[IS_UID_CHANGED] = if (preUid) "0" else "1"

        callback.onSuccess(statusSuccess, dataMap)
    }

    /**
     * Wraps the game's callback so that onSuccess and onError pass through unchanged, while
     * onFailure reports the server code and message. The message falls back to the wrapper's
     * errorMsg only when message is null. Example: with code -900209, a later onFailure(0, msg)
     * reaches the game as onFailure(-900209, msg). The data argument is not read.
     */
    protected fun getHandleFailResultCallback(code: Int, message: String?, data: JSONObject?, originCallback: LoginCallback<Map<String, String>>): LoginCallback<Map<String, String>> {
        return object : LoginCallback<Map<String, String>> {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                originCallback.onSuccess(statusCode, params)
            }

            override fun onError(statusCode: Int, msg: String) {
                originCallback.onError(statusCode, msg)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                // 失败时回传服务器返回的错误码和信息
                originCallback.onFailure(code, message ?: errorMsg)
            }
        }
    }

    /**
     * Failure path for rejected replies. It first tracks the failure, with code 10002 and, for
     * logins, a second event tagged "request_login_api". Then it decides from the reply data:
     * ERROR_CODE "1" on a third-party type falls back to guest login; ERROR_CODE_V2 "200" starts
     * platform auth again; anything else becomes onFailure with the server code.
     */
    protected open fun loginFailedCallback(
        activity: Activity,
        type: UserType,
        isRegister: Boolean,
        code: Int,
        msg: String,
        data: JSONObject?,
        callback: LoginCallback<Map<String, String>>
    ) {

        LogHelper.d(
            "BaseLoginImpl",
            "loginFailedCallback activity=$activity type=$type isRegister=$isRegister code=$code msg=$msg data=$data callback=$callback"
        )

        if (isRegister) {
            RiverDataMonitor.getInstance()
                .trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance()
                .trackLoginFailed(type, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(
                type, "request_login_api",
                10002, msg
            )
        }

        // All later outcomes go through this wrapper, so re-auth results and plain failures both
        // reach the game with the server's code on onFailure.
        val finalCallback = getHandleFailResultCallback(code, msg, data, callback)

        if (data != null) {
            val errorCodeStr = data.optString("ERROR_CODE")
            var tempType = type
            val isLeisureModeOpen = SDKInformation.getInstance().dataBundle
                    .getBoolData("RiverSDK.OpenLeisureMode", false)
            // In leisure mode the stored user type replaces the request type for the decisions
            // below. The "300" check still uses the original type.
            if (isLeisureModeOpen) {
                tempType = UserType.toUserType(GlobalLoginDao.getUserType(activity))
            }
            // Returns early, so the guest-login fallback replaces every later step, including the
            // V2 handling.
            if ("1" == errorCodeStr) {
                if (LoginManager.isThirdPlatLogin(tempType)) {
                    handleLoginErrorCode1(activity, tempType, finalCallback)
                    return
                }
            }

            // Only notifies the hook and does not return, so the V2 check below still runs for
            // this reply.
            if ("300" == errorCodeStr) {
                if (type === UserType.GOOGLE_GAME_TYPE) {
                    handlePGSIdLoginFailure(activity, 300)
                }
            }
            val v2 = data.optString("ERROR_CODE_V2")
            val isAutoLoginPlatSDKSwitch = GlobalLoginDao.getAutoLoginV2(activity)
            if ("200" == v2) {
                // Example: with the V2 flag on, the token is kept, the flag is turned off and auth
                // runs directly. If the retry is rejected with "200" again, the flag is now off,
                // so the platform is logged out before auth. handleCallbackSuccess turns the flag
                // back on after any successful third-party login.
                val bClearToken = !isAutoLoginPlatSDKSwitch
                if (isAutoLoginPlatSDKSwitch) {
                    GlobalLoginDao.setAutoLoginV2(activity, false)
                }
                handleThirdTypeRequestFailed(activity, tempType, bClearToken, msg, finalCallback)
            } else {
                // The too-many-failures dialog is shown only for account-and-password logins
                // rejected with PASSWORD_ERROR; the failure is still reported after it.
                if (code == PASSWORD_ERROR && tempType == UserType.NORMAL_TYPE) {
                    GlobalLoginManager.showDialogWhenLoginFailTooMany(activity)
                }
                finalCallback.onFailure(0, msg)
            }

        } else {
            // Without a data object no retry is possible, so the failure goes straight to the
            // game.
            finalCallback.onFailure(0, msg)
        }

    }

    /**
     * Starts platform auth again after a rejected token. With clearToken, auth runs only after
     * platformLogout succeeds, and a logout error or failure is passed to the callback instead.
     * Without it, auth runs at once with whatever token the platform still holds.
     */
    protected fun handleThirdTypeRequestFailed(
        activity: Activity,
        type: UserType,
        clearToken: Boolean,
        msg: String,
        callback: LoginCallback<Map<String, String>>
    ) {

        LogHelper.d(
            "BaseLoginImpl",
            "handleThirdTypeRequestFailed activity=$activity type=$type clearToken=$clearToken msg=$msg callback=$callback"
        )

        if (clearToken) {
            platformLogout(activity, type, object : LoginCallback<Map<String, String>> {
                override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                    auth(activity, type, callback)
                }

                override fun onError(statusCode: Int, msg: String) {
                    callback.onError(statusCode, msg)
                }

                override fun onFailure(statusCode: Int, msg: String) {
                    callback.onFailure(statusCode, msg)
                }

            })

        } else {
            auth(activity, type, callback)
        }
    }

    /**
     * Handles a Facebook error code given as a string. "190" logs out of Facebook and, only when
     * the logout succeeds, starts Facebook auth again. Any other code becomes onFailure with
     * status 0.
     */
    protected fun handleFacebookRequestFailed(
        activity: Activity,
        errorCode: String,
        msg: String,
        callback: LoginCallback<Map<String, String>>
    ) {

        LogHelper.d(
            "BaseLoginImpl",
            "handleFacebookRequestFailed activity=$activity errorCode=$errorCode msg=$msg callback=$callback"
        )

        if (FACEBOOK_TOKEN_EXPIRE_CODE == errorCode) {
            platformLogout(activity, UserType.FACEBOOK_TYPE, object : LoginCallback<Map<String, String>> {
                override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                    auth(activity, UserType.FACEBOOK_TYPE, callback)
                }

                override fun onError(statusCode: Int, msg: String) {
                    callback.onError(statusCode, msg)
                }

                override fun onFailure(statusCode: Int, msg: String) {
                    callback.onFailure(statusCode, msg)
                }

            })

        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * Handles a Twitter error code given as a string. "89" drops the stored Twitter authorization
     * and starts auth again right away. delAuth gets no callback, so auth does not wait for the
     * removal to finish. Any other code becomes onFailure with status 0.
     */
    protected fun handleTwitterRequestFailed(
        activity: Activity,
        errorCode: String,
        msg: String,
        callback: LoginCallback<Map<String, String>>
    ) {

        LogHelper.d(
            "BaseLoginImpl",
            "handleTwitterRequestFailed activity=$activity errorCode=$errorCode msg=$msg callback=$callback"
        )

        if (TWITTER_SESSION_EXPIRE_CODE == errorCode) {
            val userType = UserType.TWITTER_TYPE
            delAuth(activity, userType, null)
            auth(activity, userType, callback)
        } else {
            callback.onFailure(0, msg)
        }

    }
    /**
     * Turns a parsed server reply into either the success path or loginFailedCallback. Success
     * needs both result == 1 and a non-null "data" object. A reply with result 1 but no data takes
     * the failure branch, and the reply's error_code is passed on as the code.
     */
    internal fun handleCallbackSuccess(
        activity: Activity,
        type: UserType,
        loginUniqueId: String?,
        result: JSONObject,
        callback: LoginCallback<Map<String, String>>?,
        isReuse: Boolean = false,
        callbackToGame: Boolean = true
    ) {

        // Logged through StringUtils.toSafeString rather than the raw JSON.
        LogHelper.i(
            TAG,
            " handleCallbackSuccess userType=$type result= ${StringUtils.toSafeString(result)}"
        )


        // The stores below receive the application context rather than the activity.
        val context = activity.applicationContext
        // A missing "result" field reads as 0, which takes the failure branch.
        val resultCode = result.optInt("result")
        val msg = result.optString("msg")
        val datas = result.optJSONObject("data")


        if (resultCode == 1 && datas != null) {

            // datas is the object inside result, so this entry is also part of the reply object
            // that saveLoginCache receives later.
            if (type === UserType.FACEBOOK_TYPE) {
                datas.put(FB_ID, loginUniqueId)
            }

            // Recorded before the profile stores below are updated. When no user id is set, the
            // earlier value of preUid is kept.
            val preUid = UserInformation.getInstance().userId
            if (preUid.isNotEmpty()) {
                LogHelper.i(TAG, "handleCallbackSuccess preUid = ${UserInformation.getInstance().userId}")
                UserInformation.getInstance().setPreUid(UserInformation.getInstance().userId)
            }

            GlobalLoginDao.updateUserProfileInApps(context, type, datas)

            GlobalLoginDao.updateUserProfileInMemory(context, "", "", type)

            GlobalLoginDao.updateUserBindInfo(context, type, datas)

            val firstPlayFlag = datas.optString("FIRST_PLAY")

            // Turning this flag on for every successful third-party login is what lets
            // loginFailedCallback keep the token on the first "200" retry.
            if (LoginManager.isThirdPlatLogin(type)) {
                GlobalLoginDao.setAutoLoginV2(context, true)
            }

            // A FIRST_PLAY value of "1" is counted as a new registration for this login type.
            if ("1" == firstPlayFlag) {
                RiverDataMonitor.getInstance().trackSDKRegister(type)
            }

            // Replayed cache results skip this step, so a replay never overwrites the stored
            // entry.
            if (!isReuse) {
                saveLoginCache(context, type, loginUniqueId, result)
            }

            // When callbackToGame is true the callback must not be null, because of the non-null
            // assertions here and in the failure branch.
            if (callbackToGame) {
                loginSuccessCallback(activity, type, msg, datas, callback!!)
            }

            // Play Games gets the full reply, including result and msg, not just the data object.
            if (type === UserType.GOOGLE_GAME_TYPE) {
                GlobalPGSManagerImpl.setUserProfile(result)
            }

        } else {
            // A missing error_code reads as 0, which is not EMAIL_NOT_BIND, so the cache for this
            // type is cleared.
            val errorCode = result.optInt("error_code")
            // Keeps the cached login when the only problem is an unbound email, so a later network
            // failure can still replay it.
            if (errorCode == EMAIL_NOT_BIND) {

                if (callbackToGame) {
                    loginFailedCallback(
                        activity,
                        type,
                        false,
                        errorCode,
                        msg,
                        datas,
                        callback!!
                    )
                }

            } else {
                clearLoginCache(context, type)
                if (callbackToGame) {
                    loginFailedCallback(
                        activity,
                        type,
                        false,
                        errorCode,
                        msg,
                        datas,
                        callback!!
                    )
                }
            }
        }
    }

    /**
     * Stores the full reply, with result, msg and data, so handleCallbackNetError can pass it to
     * handleCallbackSuccess unchanged. Nothing is written when the RiverSDK.OpenLoginCache switch
     * is off, which matches the check on the read side.
     */
    protected fun saveLoginCache(context: Context?, userType: UserType, uniqueId: String?, loginResult: JSONObject) {
        if (!SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenLoginCache", true)) {
            LogHelper.d(TAG, "saveLoginCache use cache not open!!")
            return
        }
        var cacheType = userType
        // Migration-code results are filed under the guest type, so they share the guest cache
        // slot.
        if (cacheType === UserType.MIGRATE_CODE) {
            cacheType = UserType.ANYNOMOUS_TYPE
        }
        val builder = LoginCache.Builder().setLoginType(cacheType).setLoginUniqueId(uniqueId).setLoginResult(loginResult)
        LoginCacheManager.saveCache(cacheType, builder.build())
    }

    /**
     * Main entry point, which routes a login request by user type. With no network it calls
     * handleCallbackNetError with an empty unique id, so a cached result may still answer the
     * call. NORMAL_TYPE and MIGRATE_CODE need a non-null bundle. Facebook and Twitter receive the
     * bundle's data as the auth extra, while the other listed platforms get none. Any other type
     * fails with status 0.
     */
    open fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?, callback: LoginCallback<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "doLoginAction activity=$activity loginType=$loginType dataBundle=$dataBundle callback=$callback")
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            val msg = ResourceUtils.getString(activity, "g1_network_error_notice")
            handleCallbackNetError(activity, loginType, "", null,
                    10001, msg,
                    callback)
            return
        }

        when (loginType) {
            UserType.NORMAL_TYPE -> normalLogin(activity, dataBundle!!, callback)

            UserType.ANYNOMOUS_TYPE -> directLogin(activity, callback)

            UserType.MIGRATE_CODE -> migrateCodeLogin(activity, dataBundle!!, callback)

            UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE -> {
                trackAuth(loginType)
                auth(activity, loginType, dataBundle?.getData(), callback)
            }

            UserType.GOOGLE_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.DMM_TYPE, UserType.HUAWEI_TYPE, UserType.VK_TYPE -> {
                trackAuth(loginType)
                auth(activity, loginType, callback)
            }

            UserType.EMAIL_TYPE -> emailLogin(activity, dataBundle, callback)
            else -> {
                val msg = loginType.getName() + " Login Unsupported!!!"
                LogHelper.e(
                    "GlobalBaseLoginManager",
                    msg
                )
                callback.onFailure(0, msg)
            }
        }
    }

    /**
     * Suspending form of doLoginAction. It resumes when the flow first invokes the callback, so
     * every path must call the callback once. A path that never calls it leaves the coroutine
     * suspended, and a second call makes the continuation throw on a repeated resume.
     */
    suspend fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?): MapServerResponse {
        LogHelper.d("BaseLoginImpl", "doLoginAction activity=$activity loginType=$loginType dataBundle=$dataBundle")
        return suspendCoroutine {
            doLoginAction(activity, loginType, dataBundle, MapResultCallback(it))
        }
    }

    /**
     * Email login with a verification code. When both email and code are empty, it opens the
     * platform login dialog and returns without invoking the callback. Only the email is signed;
     * code, checkIsBind and autoLoginId are sent unsigned. The email is the cache key.
     */
    open fun emailLogin(activity: Activity, dataBundle: DataBundle?, loginCallback: LoginCallback<Map<String, String>>) {
        val email = dataBundle?.getStringData(LOGIN_PLATFORM_ACCOUNT, "")?:""
        val code = dataBundle?.getStringData(LOGIN_VERIFY_CODE, "")?:""
        val checkIsBind = dataBundle?.getStringData(LOGIN_CHECK_IS_BIND, "")?:""
        LogHelper.i("GlobalBaseLoginManager", "emailLogin activity = $activity email = $email checkIsBind = $checkIsBind")
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(code)) {
            showPlatformLogin(activity)
            return
        }

        // Records the same platform name that guest login uses.
        UserInformation.getInstance().setThirdPlatform("mac")

        val now = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val autoLoginId = getCompatibleLoginId(activity)
        val signParams = email + gameCode + now + gamekey
        val sign = SignUtils.sign(signParams)
        val requestBundle = Bundle(8)
        requestBundle.apply {
            putString("autoLoginId", autoLoginId)
            putString("email", email)
            putString("code", code)
            putString("checkIsBind", checkIsBind)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        requestServerByCoroutine(
            activity,
            GlobalURLConstant.emailLoginUrl,
            requestBundle,
            UserType.EMAIL_TYPE,
            email,
            loginCallback
        )
    }

    /**
     * Returns at once. The request runs in a GlobalScope coroutine on the main dispatcher, which
     * is not cancelled when the activity finishes. The request is tracked before the launch. The
     * default success action is handleCallbackSuccess with this call's type and userId.
     */
    fun requestServerByCoroutine(
        activity: Activity,
        url: String,
        requestBundle: Bundle,
        userType: UserType,
        userId: String?,
        callback: LoginCallback<Map<String, String>>,
        callbackSuccessAction: (JSONObject) -> Unit = {
            handleCallbackSuccess(activity, userType, userId, it, callback)
        },
        isRegister: Boolean = false
    ) {
        trackRequestLogin(userType)
        GlobalScope.launch(Dispatchers.Main) {
            requestServerByCoroutineTask(
                activity,
                url,
                requestBundle,
                userType,
                userId,
                callback,
                callbackSuccessAction,
                isRegister
            )
        }
    }

    /**
     * Logs in with a migration code and password from the bundle. The login id is the SDK's gpId,
     * or the one kept by GlobalLoginDao when that is empty. The sign covers the code, login id,
     * gameCode, timestamp and the SECRETKEY config value; the password is sent but not signed. The
     * unique id is empty, and the reply goes through handleMgCodeLoginCallbackSucc instead of the
     * default action.
     */
    protected fun migrateCodeLogin(activity: Activity, bundle: DataBundle, loginCallback: LoginCallback<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "migrateCodeLogin activity=$activity bundle=$bundle loginCallback=$loginCallback")

        val code = bundle.getStringData("MIGRATE_CODE")
        val password = bundle.getStringData("MIGRATE_CODE_PWD")

        UserInformation.getInstance().setThirdPlatform("migrate_code")

        val now = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamekey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        var gpId = SDKInformation.getInstance().gpId
        if (StringUtils.isEmpty(gpId)) {
            gpId = GlobalLoginDao.getGPId(activity)
        }
        val signParams = code + gpId + gameCode + now + gamekey

        val sign = SignUtils.sign(signParams)
        val requestBundle = Bundle(8).apply {
            putString("timeStamp", now)
            putString("code", code)
            putString("pw", password)
            putString("loginId", gpId)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        requestServerByCoroutine(activity
            , GlobalURLConstant.migrateCodeLoginUrl
            , requestBundle
            , UserType.MIGRATE_CODE
            , ""
            , loginCallback
            , {
                handleMgCodeLoginCallbackSucc(activity, it, loginCallback)
            }
        )
    }
    /**
     * Asks the server to email a verification code. With no network it reports onError 10001. An
     * empty email returns after logging, without invoking the callback. The request carries no
     * sign and is sent in a GlobalScope coroutine on the main dispatcher.
     */
    open fun sendEmailVerifyCode(activity: Activity, bundle: DataBundle?, callback: LoginCallback<Map<String, String>>) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }
        val email = bundle?.getStringData(LOGIN_PLATFORM_ACCOUNT, "")?:""
        LogHelper.i(
            "GlobalBaseLoginManager",
            "sendVerifyCode activity = $activity email = $email"
        )
        if (StringUtils.isEmpty(email)) {
            LogHelper.i("GlobalBaseLoginManager", "sendVerifyCode the email is empty!")
            return
        }
        UserInformation.getInstance().setThirdPlatform("mac")

        val now = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val requestBundle = Bundle(4)
        requestBundle.apply {
            putString("email", email)
            putString("timeStamp", now)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
        }

        val url = GlobalURLConstant.sendEmailCodeUrl
        GlobalScope.launch(Dispatchers.Main) {
            sendEmailVerifyCodeTask(activity,url, requestBundle, callback)
        }
    }

    /**
     * Three outcomes: a null reply gives onError 10001; result 1 gives onSuccess(1) with an empty
     * map; any other result gives onFailure with the server's error_code and msg, which read as 0
     * and "" when missing.
     */
    private suspend fun sendEmailVerifyCodeTask(
        activity: Activity,
        url: String,
        requestBundle: Bundle,
        callback: LoginCallback<Map<String, String>>
    ) {
        val result = withContext(Dispatchers.IO) {
            NetRequestManager.getInstance().request(url, requestBundle)
        }
        if (result == null) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
        } else if (result.optInt("result") == 1) {
            callback.onSuccess(1, HashMap<String, String>())
        } else {
            callback.onFailure(result.optInt("error_code"), result.optString("msg"))
        }
    }

    /**
     * Suspending form of platformLogout. Like doLoginAction's form, it resumes on the first
     * callback.
     */
    suspend fun platformLogout(context: Context, userType: UserType) : MapServerResponse {
        LogHelper.d("BaseLoginImpl", "platformLogout context=$context userType=$userType")
        return suspendCoroutine {
            platformLogout(context, userType, MapResultCallback(it))
        }
    }

    /**
     * Logs out only when the current user type is the same object as the requested one. Otherwise
     * it returns -1 with the "g1_sdk_cancel_text" resource string and does nothing else. Local
     * login data is cleared only when the platform logout reports success.
     */
    open suspend fun logout(context: Context, userType: UserType): MapServerResponse {
        LogHelper.d("BaseLoginImpl", "logout context=$context userType=$userType")
        val userType1 = UserInformation.getInstance().curUserType
        if (userType1 !== userType) {
            val permission = ResourceUtils.getString(context, "g1_sdk_cancel_text")
            return MapServerResponse(-1, permission)
        }


        val result = platformLogout(context, userType)
        if (result.isSuccess()) {
            clearLoginInfo(context)
        }

        return result
    }

    /**
     * Turns the V2 auto-login flag off before opening the dialog, so a later "200" rejection
     * clears the platform token before auth again.
     */
    protected open fun showPlatformLogin(activity: Activity) {
        GlobalLoginDao.setAutoLoginV2(activity, false)
        GlobalPlatformLoginDialog(activity, GlobalLoginPresenter()).show()
    }

    /**
     * The superclass handles the result first, then the request codes defined below decide what
     * else runs. Example: REQUEST_LOGIN is 14136, and a result of 301 opens the user-info page;
     * this path needs a non-null activity.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_LOGIN -> {
                when (resultCode) {
                    RESULT_NEED_COMPLETE_USER_INFO -> {
                        GlobalLoginManager.showWriteUserInfoPage(activity!!)
                    }
                    RESULT_SHOW_CUSTOM_DIALOG -> {
                        CustomDialogManager.getInstance().show(activity)
                    }
                    else -> {
                        //ignore
                    }
                }
            }
            REQUEST_WRITE_USER_INFO -> {
                when (resultCode) {
                    // 100 counts as completed user info and is only tracked; every other result
                    // code, including cancel, shows the transparent full-screen dialog.
                    100 -> {
                        val eventParams = HashMap<String,Any>(4)
                        eventParams["key"] = COMPLETE_USER_INFO
                        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENTNAME_VN_COMPLETE_USER_INFO, eventParams)
                    }
                    else -> {
                        GlobalLoginManager.showTransFullScreenDialog(activity)
                    }
                }
            }
            // Forwards to the same Twitter helper that started the web login.
            TWITTER_WEB_LOGIN -> {
                twitterWebLoginImpl.onActivityResult(activity, requestCode, resultCode, data)
            }
            else -> {
                //ignore
            }
        }
    }

    companion object {
        /**
         * Log tag shared by most log lines here; some methods pass their own literal tags instead.
         */
        const val TAG = "GlobalBaseLoginManager"

        /**
         * Declared as var, unlike the other keys, so it can be reassigned at runtime;
         * loginSuccessCallback reads it each time it builds the map.
         */
        var CACHE_LOGIN_TYPES = "cachedLoginTypes"

        /**
         * Compared with the server error_code in loginFailedCallback to decide whether to show the
         * too-many-failures dialog.
         */
        const val PASSWORD_ERROR = -900209

        /**
         * Base for the request codes below, which work out to 14136, 14137, 14138 and 14139.
         */
        private const val BASE_REQUEST_CODE = 14135
        const val REQUEST_LOGIN = BASE_REQUEST_CODE + 1
        const val REQUEST_WRITE_USER_INFO = BASE_REQUEST_CODE + 2
        const val TWITTER_WEB_LOGIN = BASE_REQUEST_CODE + 3
        const val TWITTER_WEB_BIND = BASE_REQUEST_CODE + 4
        // Activity返回需要跳转的页面标识码
        const val RESULT_NEED_COMPLETE_USER_INFO = 301
        /**
         * A result code for REQUEST_LOGIN that opens the custom dialog manager.
         */
        const val RESULT_SHOW_CUSTOM_DIALOG = 302

        const val USERTYPE = "USERTYPE"

        const val CAPTCHA_VERIFY = -900245

        /**
         * The one server error code that does not clear the login cache in handleCallbackSuccess.
         */
        const val EMAIL_NOT_BIND = -901201

        /**
         * Compared as a string with the errorCode argument of handleFacebookRequestFailed.
         */
        const val FACEBOOK_TOKEN_EXPIRE_CODE = "190"
        // twitter token failed code
        const val TWITTER_SESSION_EXPIRE_CODE = "89"

        const val LOGIN_USERNAME = "LOGIN_USERNAME"
        const val LOGIN_PWD = "LOGIN_PWD"
        /**
         * Bundle key read as the email by emailLogin and sendEmailVerifyCode.
         */
        const val LOGIN_PLATFORM_ACCOUNT = "LOGIN_PLATFORM_ACCOUNT"
        const val LOGIN_VERIFY_CODE = "LOGIN_VERIFY_CODE"
        const val LOGIN_CHECK_IS_BIND = "LOGIN_CHECK_IS_BIND"
        const val FB_LOGINBEHAVIOR = "FB_LOGINBEHAVIOR"
        /**
         * Same text as the literal keys migrateCodeLogin reads from its bundle.
         */
        const val MIGRATE_CODE = "MIGRATE_CODE"
        const val MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD"
        /**
         * Same value as the "300" ERROR_CODE that loginFailedCallback checks for Play Games.
         */
        const val PGS_ID_NO_BIND = 300

        const val SHOW_TRANSPARENT_VIEW = "show_transparent_view"
        const val SHOW_USER_INFO_TIP_DIALOG = "show_userinfo_tip_dialog"

        const val COMPLETE_USER_INFO = "complete_user_info"
        const val EVENTNAME_VN_COMPLETE_USER_INFO = "complete_vn_user_info"

        /**
         * Key used both in the reply data and in the result map for the Facebook id; the web path
         * puts the device login id here.
         */
        const val FB_ID = "fbid"

        /**
         * Result-map key whose value is "1" when the UID changed and "0" when it did not.
         */
        const val IS_UID_CHANGED = "isUidChanged"

        const val PHONE_NOT_BIND = -901301
    }


}
