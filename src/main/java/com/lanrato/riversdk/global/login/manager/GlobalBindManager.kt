/*
 * Binds and unbinds third-party platform accounts for the SDK user who is already logged in,
 * reusing the LoginManager flows and overriding their server step. bind and bindPlatform suspend
 * on auth. For Facebook or Twitter with login type 2, auth runs a web bind; otherwise it defers to
 * the base flow. The requestServerFor* overrides then sign the platform credentials together with
 * the session's userId, loginToken, gameCode, timeStamp and secretKey, and post them through
 * requestServerBind. Every response ends in handleBindSuccess or handleUnbindSuccess, which call
 * GlobalLoginDao.updateUserBindInfo and answer the callback with a snapshot of
 * GlobalUserInformation. unBindPlatform logs the platform out first and only then posts to the
 * matching unbind URL.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.lanrato.riversdk.ad.AdSdkManager
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.coroutine.MapResultCallback
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin.FBWebLoginImpl
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TwitterWebLoginImpl
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.login.LoginManager
import java.util.HashMap
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Bind manager built on LoginManager. Whenever the base login flow calls a requestServerFor*
 * method, the override here runs instead. That sends the platform credentials to a bind URL for
 * the current SDK user, rather than logging in.
 */
object GlobalBindManager : LoginManager() {

    /**
     * Compared as text with ERROR_CODE when a GOOGLE_GAME_TYPE bind fails. On a match, this number
     * itself becomes the failure code, so callers can test the code they receive against this
     * constant.
     */
    const val PSG_ID_ALREADY_BIND = 301
    private const val TAG = "GlobalBindManager"

    /**
     * A single instance is kept because twitterWebBind starts its web flow on it, and
     * onActivityResult later forwards request code 14139 to this same object.
     */
    private val twitterWebLoginImpl = TwitterWebLoginImpl()
    /**
     * Used only by fbWebBind.
     */
    private val fbWebLoginImpl = FBWebLoginImpl()

    /**
     * Chooses the failure code for a bind response whose result is not 1. Twitter failures go to
     * handleTwitterRequestFailed, which may retry. GOOGLE_GAME_TYPE reports 301 only when
     * data.ERROR_CODE is "301", and 0 otherwise; every other type reports 0. Example: Play Games
     * with data {"ERROR_CODE":"301"} gives onFailure(301, msg), while null data can never match
     * and gives code 0.
     */
    private fun bindFailedCallback(activity: Activity, userType: UserType, msg: String, data: JSONObject?, stateCallback: LoginCallback<Map<String, String>>) {
        val errorCode = data?.optString("ERROR_CODE") ?: ""
        when(userType) {
            UserType.TWITTER_TYPE -> {
                handleTwitterRequestFailed(activity, data, msg, stateCallback)
            }
            UserType.GOOGLE_GAME_TYPE -> {
                if (PSG_ID_ALREADY_BIND.toString() == errorCode) {
                    stateCallback.onFailure(PSG_ID_ALREADY_BIND, msg)
                } else {
                    stateCallback.onFailure(0, msg)
                }
            }
            else -> {
                stateCallback.onFailure(0, msg)
            }
        }
    }

    /**
     * Builds the map passed to onSuccess after a bind or unbind. The IS_BIND_* and *_NAME values
     * are read from GlobalUserInformation at call time, so they reflect whatever has been stored
     * before this call. The remaining keys identify the request type, user, device, game, channel
     * and ad id. userType is stored through its toString.
     */
    private fun createBindInfoParams(userType: UserType, msg: String, data: JSONObject?): Map<String, String> {
        // The map ends with 24 keys. A HashMap of capacity 32 has a resize threshold of 32 × 0.75
        // = 24, so all entries fit without a rehash.
        val paramMap = HashMap<String, String>(32)
        paramMap["msg"] = msg

        paramMap["IS_BIND_GP"] = GlobalUserInformation.isBindGooglePlay
        paramMap["GP_NAME"] = GlobalUserInformation.gpName

        paramMap["IS_BIND_FB"] = GlobalUserInformation.isBindFacebook
        paramMap["FB_NAME"] = GlobalUserInformation.fbName

        paramMap["IS_BIND_TW"] = GlobalUserInformation.isBindTwitter
        paramMap["TW_NAME"] = GlobalUserInformation.twName

        paramMap["IS_BIND_LINE"] = GlobalUserInformation.isBindLine
        paramMap["LINE_NAME"] = GlobalUserInformation.lineName

        paramMap["IS_BIND_NAVER"] = GlobalUserInformation.isBindNaver
        paramMap["NAVER_NAME"] = GlobalUserInformation.naverName

        paramMap["IS_BIND_HW"] = GlobalUserInformation.isBindHuawei
        paramMap["HUAWEI_NAME"] = GlobalUserInformation.huaweiName

        paramMap["IS_BIND_VK"] = GlobalUserInformation.isBindVK

        paramMap["IS_BIND_PGS"] = GlobalUserInformation.isBindPGS
        paramMap["VK_NAME"] = GlobalUserInformation.vkName

        paramMap["IS_BIND_THIRD"] = GlobalUserInformation.isBindThird

        paramMap["userType"] = "$userType"
        paramMap["userId"] = UserInformation.getInstance().userId
        paramMap["device"] = SDKInformation.getInstance().deviceId
        paramMap["gameCode"] = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        // channelId is read from dataBundle under RiverSDK.PublishPlatform, not from configDataMap
        // like gameCode.
        paramMap["channelId"] = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.PublishPlatform")
        paramMap["uniqueId"] = SDKInformation.getInstance().gpId
        paramMap["afid"] = AdSdkManager.getInstance().getAfid()
        return paramMap
    }

    /**
     * Runs the Facebook web bind with the literal riversdkproxy as its second argument and the
     * signed bundle from getWebBindParams. The JSON handed to the lambda goes through
     * handleBindSuccess as FACEBOOK_TYPE, so a Facebook failure always ends with code 0.
     */
    private fun fbWebBind(context: Activity, stateCallback: LoginCallback<Map<String, String>>) {
        fbWebLoginImpl.webBind(context, "riversdkproxy", GlobalURLConstant.webFBBindUrl, getWebBindParams()) {
            handleBindSuccess(context, it, UserType.FACEBOOK_TYPE, stateCallback)
        }
    }

    /**
     * Builds the bundle that both web binds send: timeStamp, loginToken, uid, sign, gameId and
     * gameCode. timeStamp is read once, so the value that is signed is exactly the value that is
     * sent.
     */
    private fun getWebBindParams(): Bundle {
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // secretKey enters only this string and is never put in the bundle. Example: userId u1,
        // loginToken t, gameCode g, timeStamp 100 and secretKey k give u1tg100k, which
        // SignUtils.sign turns into the sign value.
        val signString = userId + loginToken + gameCode + timeStamp + secretKey
        val sign = SignUtils.sign(signString)
        LogHelper.i("baseWebLogin", "getWebBindParams sign = $sign")
        return Bundle(8).apply {
            putString("timeStamp", timeStamp)
            putString("loginToken", loginToken)
            putString("uid", userId)
            putString("sign", sign)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
    }

    /**
     * 账号绑定信息
     */
    private fun handleBindSuccess(context: Activity, res: JSONObject, userType: UserType, stateCallback: LoginCallback<Map<String, String>>) {
        // optString never yields null here. optJSONObject yields null when data is missing or not
        // an object, so data can be null in both branches below.
        val msg = res.optString("msg")
        val data = res.optJSONObject("data")
        // optInt gives 0 when result is missing or not numeric, so such a response takes the
        // failure branch.
        if (res.optInt("result") == 1) {
            // Called before createBindInfoParams, which reads the IS_BIND_* flags and names from
            // GlobalUserInformation when it runs. Keep this order so the success map is built only
            // after the stored bind info has been updated.
            GlobalLoginDao.updateUserBindInfo(context, userType, data)
            // Success is always reported with code 1, whatever the server sent besides result.
            stateCallback.onSuccess(1, createBindInfoParams(userType, msg, data))
        } else {
            bindFailedCallback(context, userType, msg, data, stateCallback)
        }
    }

    /**
     * Handles a failed Twitter bind. When data.ERROR_CODE is "89", the stored Twitter
     * authorization is deleted and a fresh bind starts in a new main-thread coroutine. That bind's
     * MapServerResponse is relayed to the original callback with its own code, map and message.
     * Any other code, or null data, gives onFailure(0, msg).
     */
    private fun handleTwitterRequestFailed(activity: Activity, data: JSONObject?, msg: String, stateCallback: LoginCallback<Map<String, String>>) {
        data?.run {
            // error code 89: drop the stored authorization and bind again
            if ("89" == optString("ERROR_CODE")) {
                // Deleting first means the bind launched below starts without the Twitter
                // authorization held before this failure. null is passed as the third argument.
                delAuth(activity, UserType.TWITTER_TYPE, null)
                // bind is a suspend function, so the retry needs its own coroutine. This call
                // returns at once, and stateCallback fires later when that bind finishes.
                GlobalScope.launch(Dispatchers.Main) {
                    // Inside this run block the receiver is the MapServerResponse, so code and t
                    // are its fields.
                    bind(activity, UserType.TWITTER_TYPE).run {
                        if (isSuccess()) {
                            stateCallback.onSuccess(code, t)
                        } else {
                            // this.msg is the retried response's message; a bare msg here would
                            // resolve to the outer parameter instead.
                            stateCallback.onFailure(code, this.msg)
                        }
                    }
                }
            } else {
                // Any other error code fails with 0 and the first response's message, matching
                // bindFailedCallback's default branch.
                stateCallback.onFailure(0, msg)
            }
        } ?: stateCallback.onFailure(0, msg)
    }

    /**
     * 账号解绑信息
     */
    private fun handleUnbindSuccess(context: Context, res: JSONObject, userType: UserType, stateCallback: LoginCallback<Map<String, String>>) {
        // Follows the same success path as handleBindSuccess, but data is read only on success and
        // every failure reports code 0. There is no Twitter retry and no 301 mapping for unbind.
        val msg = res.optString("msg")
        if (res.optInt("result") == 1) {
            val data = res.optJSONObject("data")
            GlobalLoginDao.updateUserBindInfo(context, userType, data)
            stateCallback.onSuccess(1, createBindInfoParams(userType, msg, data))
        } else {
            stateCallback.onFailure(0, msg)
        }
    }

    // 发送 bindinfo 请求
    private fun requestServerBind(activity: Activity, urlString: String, userType: UserType, dataBundle: Bundle, stateCallback: LoginCallback<Map<String, String>>) {
        // Runs on the main dispatcher. postRequestServer is called inside the coroutine, and its
        // JSON goes straight to handleBindSuccess, so the callback is invoked from this coroutine.
        // A CoroutineNetException becomes onError with code 10001 and the exception message, which
        // keeps network failures apart from server refusals that arrive through onFailure.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val requestEntity = RequestEntity.obtain(dataBundle)
                handleBindSuccess(activity, CoroutineNetRequestUtils.postRequestServer(activity, urlString, requestEntity)!!, userType, stateCallback)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                stateCallback.onError(10001, e.message)
            }
        }
    }

    //解绑账号
    private fun requestServerUnbind(activity: Activity, urlString: String, userType: UserType, stateCallback: LoginCallback<Map<String, String>>) {
        // Signs userId + loginToken + gameCode + timeStamp + secretKey, the same order as
        // getWebBindParams. It sends uid, loginToken, gameServerId, gameId and gameCode with the
        // sign; unlike the bind requests, it sends no type field.
        LogHelper.i(TAG, "requestServerUnbind")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId

        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(userId + loginToken + gameCode + timeStamp + secretKey)
        val dataBundle = Bundle(8).apply {
            putString("timeStamp", timeStamp)
            putString("uid", userId)
            putString("sign", sign)
            putString("loginToken", loginToken)
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        // Same dispatch and error mapping as requestServerBind, but the response goes to
        // handleUnbindSuccess.
        GlobalScope.launch (Dispatchers.Main) {
            try {
                val requestEntity = RequestEntity.obtain(dataBundle)
                handleUnbindSuccess(activity, CoroutineNetRequestUtils.postRequestServer(activity, urlString, requestEntity)!!, userType, stateCallback)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                stateCallback.onError(10001, e.message)
            }
        }
    }

    /**
     * Works like fbWebBind, but the second argument is the RiverSDK.DeepLink value from
     * dataBundle. Responses are handled as TWITTER_TYPE, so an error code 89 leads to the
     * delete-and-rebind path in handleTwitterRequestFailed.
     */
    private fun twitterWebBind(context: Activity, stateCallback: LoginCallback<Map<String, String>> ) {
        twitterWebLoginImpl.webBind(context, SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.DeepLink"), GlobalURLConstant.webTWBindUrl, getWebBindParams()) {
            handleBindSuccess(context, it, UserType.TWITTER_TYPE, stateCallback)
        }
    }

    /**
     * Suspends until auth reports back through MapResultCallback, which wraps the continuation.
     * isAutoLogin is always false and extra is an empty bundle here. For Facebook or Twitter with
     * login type 2 this starts the web bind; otherwise it starts the base auth flow.
     */
    suspend fun bind(activity: Activity, userType: UserType): MapServerResponse {
        return suspendCoroutine {
            auth(activity, userType, false, bundleOf(), MapResultCallback(it))
        }
    }

    /**
     * Logs the platform out first and binds only when that succeeds. A failed logout response is
     * returned unchanged, so the caller sees its code and message instead of a bind result.
     */
    suspend fun bindPlatform(activity: Activity, userType: UserType): MapServerResponse {
        val logoutResult = platformLogout(activity, userType)
        return if (logoutResult.isSuccess()) {
            bind(activity, userType)
        } else {
            logoutResult
        }
    }

    /**
     * Routes Facebook and Twitter to the web bind when their settings report login type 2. All
     * other types, and other login types, call super.auth with every argument unchanged. The web
     * path uses only activity and callback, so isAutoLogin and extra are dropped there.
     */
    override fun auth(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?, callback: LoginCallback<Map<String, String>>) {
        when(userType) {
            UserType.FACEBOOK_TYPE -> {
                val loginSettings = SDKInformation.getInstance().getFacebookSettings(activity)
                // login type 2 goes through the web bind flow
                if (loginSettings.fbLoginType == 2) {
                    fbWebBind(activity, callback)
                } else {
                    super.auth(activity, userType, isAutoLogin, extra, callback)
                }
            }
            UserType.TWITTER_TYPE -> {
                val loginSettings = SDKInformation.getInstance().getTwitterSettings(activity)
                if (loginSettings.twLoginType == 2) {
                    twitterWebBind(activity, callback)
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
     * The base class handles every result first. Only request code 14139 is then also forwarded to
     * twitterWebLoginImpl, the instance twitterWebBind uses.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, data)
        when (requestCode) {
            14139 -> {
                twitterWebLoginImpl.onActivityResult(activity, requestCode, resultCode, data)
            }
        }
    }

    /**
     * The call inside resolves to the three-argument callback overload, not to this function,
     * because the arity differs. MapResultCallback resumes this coroutine with its result.
     */
    suspend fun platformLogout(context: Context, userType: UserType) : MapServerResponse {
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType")
        return suspendCoroutine {
            platformLogout(context, userType, MapResultCallback(it))
        }
    }

    /**
     * Mirrors bindPlatform: it logs out first and runs the server unbind only on success;
     * otherwise it returns the logout response as it is.
     */
    suspend fun unBindPlatform(activity: Activity, userType: UserType) : MapServerResponse {
        val logoutResult = platformLogout(activity, userType)
        return if (logoutResult.isSuccess()) {
            unbind(activity, userType)
        } else {
            logoutResult
        }
    }

    /**
     * Picks the unbind URL for the platform, then suspends until requestServerUnbind's response
     * has passed through handleUnbindSuccess into MapResultCallback. GOOGLE_TYPE maps to
     * unBindGPUrl.
     */
    private suspend fun unbind(activity: Activity, userType: UserType) : MapServerResponse {
        val urlString = when (userType) {
            UserType.FACEBOOK_TYPE -> {
                GlobalURLConstant.unBindFBUrl
            }
            UserType.TWITTER_TYPE -> {
                GlobalURLConstant.unBindTWUrl
            }
            UserType.GOOGLE_TYPE -> {
                GlobalURLConstant.unBindGPUrl
            }
            UserType.LINE_TYPE -> {
                GlobalURLConstant.unBindLineUrl
            }
            UserType.NAVER_TYPE -> {
                GlobalURLConstant.unBindNaverUrl
            }
            UserType.HUAWEI_TYPE -> {
                GlobalURLConstant.unBindHWUrl
            }
            UserType.VK_TYPE -> {
                GlobalURLConstant.unBindVKUrl
            }
            else -> {
                ""
            }
        }

        return suspendCoroutine {
            requestServerUnbind(activity, urlString, userType, MapResultCallback(it))
        }
    }

    /** =============FB :绑定============== **/
    override fun requestServerForFacebook(activity: Activity, fbUserId: String?, accessToken: String?,
                                          businessToken: String?, isAutoLogin: Boolean,
                                          callback: LoginCallback<Map<String, String>>) {
        // Logs the Facebook user id, but what is signed and sent below is the SDK session's userId
        // and loginToken, since the bind attaches the account to the user already logged in.
        LogHelper.i(TAG, "requestServerFacebookBind fbUserId=" + fbUserId)
        // thirdPlatform is set before the request is sent, so it holds fb even when the bind then
        // fails. Each requestServerFor* override sets its own value the same way.
        UserInformation.getInstance().thirdPlatform = "fb"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId

        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val fbAppId = SDKInformation.getInstance().configDataMap.getStringData("FACEBOOK_APP_ID")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // The signed order is fbAppId, businessToken, accessToken, then the common tail userId +
        // loginToken + gameCode + timeStamp + secretKey. The bundle carries each of these except
        // secretKey, with fbAppId under appId.
        val sign = SignUtils.sign(fbAppId + businessToken + accessToken + userId + loginToken
                + gameCode + timeStamp + secretKey)

        val dataBundle = Bundle(12).apply {
            putString("timeStamp", timeStamp)
            putString("accessToken", accessToken)
            putString("businessToken", businessToken)
            putString("appId", fbAppId)
            putString("loginToken", loginToken)
            putString("uid", userId)
            putString("sign", sign)
            // Every bind request except Huawei sends type 1; the unbind request sends no type.
            putString("type", "1")
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        requestServerBind(activity, GlobalURLConstant.bindFBUrl, UserType.FACEBOOK_TYPE, dataBundle, callback)
    }

    /**=========== GOOGLE ============*/
    override fun requestServerForGoogle(activity: Activity, userId: String?, authCode: String?,
                                        idToken: String?, isAutoLogin: Boolean, callback: LoginCallback<Map<String, String>>) {
        LogHelper.d(TAG, "requestServerGoogleBind userId=" + userId)
        UserInformation.getInstance().thirdPlatform = "google"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameServerId = UserInformation.getInstance().serverId

        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        // This local userId shadows the parameter of the same name. The log line above shows the
        // Google user id, while from here on userId means the SDK user id that is signed and sent.
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // The signed order is authCode, idToken, then the common tail. authCode is sent under the
        // key code.
        val sign = SignUtils.sign(authCode + idToken + userId + loginToken + gameCode + timeStamp + secretKey)
        val dataBundle = Bundle(10).apply {
            putString("timeStamp", timeStamp)
            putString("idToken", idToken)
            putString("code", authCode)
            putString("uid", userId)
            putString("loginToken", loginToken)
            putString("sign", sign)
            putString("type", "1")
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        requestServerBind(activity, GlobalURLConstant.bindGPUrl, UserType.GOOGLE_TYPE, dataBundle, callback)
    }

    /**==========PlayGames 绑定==========*/
    override fun requestServerForPlayGames(activity: Activity, gpUserId: String?, authCode: String?,
                                           idToken: String?, isAutoLogin: Boolean, pgsId: String?,
                                           serverAuthToken: String?, callback: LoginCallback<Map<String, String>>) {
        LogHelper.d(TAG, "requestServer Bind play Games")
        // google_game is the thirdPlatform value for Play Games, distinct from the google value
        // set by requestServerForGoogle.
        UserInformation.getInstance().thirdPlatform = "google_game"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameServerId = UserInformation.getInstance().serverId

        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // Only pgsId precedes the common tail in the signed string. serverAuthToken is sent
        // alongside it but is not part of the signed string.
        val sign = SignUtils.sign(pgsId + userId + loginToken + gameCode + timeStamp + secretKey)
        val dataBundle = Bundle().apply {
            putString("timeStamp", timeStamp)
            putString("uid", userId)
            putString("loginToken", loginToken)
            putString("sign", sign)
            putString("type", "1")
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
            putString("pgsId", pgsId)
            putString("serverAuthToken", serverAuthToken)
        }
        // Bound as GOOGLE_GAME_TYPE, the only type for which bindFailedCallback can report
        // PSG_ID_ALREADY_BIND.
        requestServerBind(activity, GlobalURLConstant.bindPGSUrl, UserType.GOOGLE_GAME_TYPE, dataBundle, callback)
    }


    /**==========TWITTER=========**/
    override fun requestServerForTwitter(activity: Activity, userId: String?, userName: String?,
                                         authToken: String, authSecret: String, isAutoLogin: Boolean, callback: LoginCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerTwitterBind userId=" + userId + " userName=" + userName)
        UserInformation.getInstance().thirdPlatform = "tw"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId

        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // Shadows the userId parameter, as in requestServerForGoogle. The Twitter id and userName
        // reach only the log line above.
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // authToken and authSecret are non-null parameters here, unlike the credentials of the
        // other platforms. They lead the signed string, ahead of the common tail.
        val sign = SignUtils.sign(authToken + authSecret + userId + loginToken + gameCode
                + timeStamp + secretKey)
        val dataBundle = Bundle(12).apply {
            putString("timeStamp", timeStamp)
            putString("uid", userId)
            putString("loginToken", loginToken)
            putString("authToken", authToken)
            putString("authSecret", authSecret)
            putString("sign", sign)
            putString("type", "1")
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        // A failure of this request goes through handleTwitterRequestFailed, so error code 89
        // restarts the whole bind.
        requestServerBind(activity, GlobalURLConstant.bindTWUrl, UserType.TWITTER_TYPE, dataBundle, callback)
    }

    /**==============LINE==========*/
    override fun requestServerForLine(activity: Activity, userId: String?,
                                      accessToken: String?, isAutoLogin: Boolean, callback: LoginCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerForLine userId=$userId")
        UserInformation.getInstance().thirdPlatform = "line"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId

        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // Shadows the LINE userId parameter. Only accessToken is signed ahead of the common tail,
        // and it is sent under the same key.
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        val sign = SignUtils.sign(accessToken + userId + loginToken + gameCode
                + timeStamp + secretKey)
        val dataBundle = Bundle(10).apply {
            putString("timeStamp", timeStamp)
            putString("uid", userId)
            putString("loginToken", loginToken)
            putString("accessToken", accessToken)
            putString("sign", sign)
            putString("type", "1")
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        requestServerBind(activity, GlobalURLConstant.bindLineUrl, UserType.LINE_TYPE, dataBundle, callback)
    }

    /**=========Huawei============*/
    override fun requestServerForHuawei(activity: Activity, ts: String?, playerId: String?,
                                        playerLevel: String?, playerSign: String?, isAutoLogin: Boolean, callback: LoginCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerForHuawei ts=" + ts + " playerId=" + playerId
                + " playerLevel=" + playerLevel + " playerSign=" + playerSign)
        UserInformation.getInstance().thirdPlatform = "huawei"
        val timeStamp = TimeUtils.getTimeStamp()

        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // appId comes from dataBundle under com.huawei.hms.client.appid, not from configDataMap.
        val mAppId = SDKInformation.getInstance().dataBundle.getStringData("com.huawei.hms.client.appid")
        // The signed string is appId + ts + playerId + playerLevel + playerSign, then the common
        // tail. ts comes from the caller, while timeStamp is taken from TimeUtils at this moment;
        // both are sent.
        val sign = SignUtils.sign(mAppId + ts + playerId + playerLevel + playerSign +
                userId + loginToken + gameCode + timeStamp + secretKey)

        // Unlike the other bind bundles, this one carries no type and no gameServerId.
        val dataBundle = Bundle(16).apply {
            putString("appId", mAppId)
            putString("ts", ts)
            putString("playerId", playerId)
            putString("playerLevel", playerLevel)
            putString("playerSign", playerSign)
            putString("uid", userId)
            putString("loginToken", loginToken)
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }
        requestServerBind(activity, GlobalURLConstant.bindHWUrl, UserType.HUAWEI_TYPE, dataBundle, callback)
    }

    /**
     * Signs accessToken ahead of the common tail and sends the same keys as the LINE request. Only
     * the URL, thirdPlatform and logged text differ.
     */
    override fun requestServerForNaver(activity: Activity, accessToken: String?, isAutoLogin: Boolean,
                                       callback: LoginCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestSesrverForNaver")
        UserInformation.getInstance().thirdPlatform = "naver"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId

        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        val sign = SignUtils.sign(accessToken + userId + loginToken + gameCode + timeStamp + secretKey)
        val dataBundle = Bundle(12).apply {
            putString("timeStamp", timeStamp)
            putString("uid", userId)
            putString("loginToken", loginToken)
            putString("accessToken", accessToken)
            putString("sign", sign)
            putString("type", "1")
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        requestServerBind(activity, GlobalURLConstant.bindNaverUrl, UserType.NAVER_TYPE, dataBundle, callback)
    }

    /**=========VK绑定============*/
    override fun requestServerForVK(activity: Activity,
                                    accessToken: String?, vkUserId: String?, isAutoLogin: Boolean, callback: LoginCallback<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerForVKBind vkUserId=$vkUserId")
        UserInformation.getInstance().thirdPlatform = "vk"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId

        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken

        // The signed string starts with vkUserId, which is sent as vkUid. accessToken is sent but
        // is not part of the signed string.
        val sign = SignUtils.sign(vkUserId + userId + loginToken + gameCode + timeStamp + secretKey)
        val dataBundle = Bundle().apply {
            putString("timeStamp", timeStamp)
            putString("uid", userId)
            putString("loginToken", loginToken)
            putString("accessToken", accessToken)
            putString("sign", sign)
            putString("type", "1")
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
            putString("vkUid", vkUserId)
        }
        requestServerBind(activity, GlobalURLConstant.bindVKUrl, UserType.VK_TYPE, dataBundle, callback)
    }
}
