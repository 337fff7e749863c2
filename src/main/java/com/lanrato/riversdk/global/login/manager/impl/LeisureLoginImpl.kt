/*
 * Signs players in through the anonymous, Facebook and Google paths and falls back to cached login
 * results when the network is down or a request fails on the network. Entry starts at autoLogin or
 * doLoginAction. Offline, handleNetworkInvalidedLogin resolves a per-platform id and
 * handleLoginCache replays the cached result. Online, control passes to the inherited direct login
 * or platform auth, and that auth reaches the server through requestServerForFacebook or
 * requestServerForGoogle. Network errors come back through handleCallbackNetError and server
 * rejections through loginFailedCallback. The stored user type in GlobalLoginDao is shared state:
 * autoLogin reads it, loginFailedCallback trusts it over its own type argument, and logout
 * rewrites it.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.NetworkUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.datastore.DataStore
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.login.LoginManager
import com.lanrato.riversdk.listener.AuthListener
import org.json.JSONObject

class LeisureLoginImpl : DirectLoginImpl() {

    companion object {
        private const val TAG = "LeisureLoginManagerImpl"
    }

    /**
     * The body is empty, so this class shows no welcome dialog and never calls the finish
     * callback.
     */
    override fun showWelcomeToast(activity: Activity?, callback: WelcomeDialog.FinishCallback?) {}

    /**
     * Only network failures of a login request land here; a cached result is replayed as a
     * success, otherwise the original code and message go to onError.
     */
    override fun handleCallbackNetError(activity: Activity, type: UserType, uniqueId: String?, requestEntity: RequestEntity?, errorCode: Int, errorMsg: String, callback: LoginCallback<Map<String, String>>) {
        LogHelper.i(TAG, "handleCallbackNetError")
        // The RiverSDK.OpenLoginCache flag defaults to true, so the cache fallback is on unless
        // the config turns it off.
        val isOpen = SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenLoginCache", true)
        if (!isOpen) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!")
            callback.onError(errorCode, errorMsg)
            return
        }
        // A migrate-code login is never served from the cache, even when one exists.
        if (type === UserType.MIGRATE_CODE) {
            callback.onError(errorCode, errorMsg)
            return
        }

        // 获取本地缓存信息
        val cache = LoginCacheManager.getCache(type, uniqueId)
        if (cache != null) {
            val loginData = cache.loginResult
            // The request entity is rewritten from the cached response and stored before the
            // success callback runs, so the saved login request matches the account the caller is
            // about to receive.
            saveLoginCacheEntry(loginData, requestEntity)
            LogHelper.d(TAG,"use cache:" + StringUtils.toSafeString(cache))
            val logType = cache.loginType
            val orgRsp = cache.loginResult
            // The final true marks the result as coming from the cache; the event report
            // afterwards uses the original type and error message, not the cached type.
            handleCallbackSuccess(activity, logType, uniqueId, orgRsp, callback, true)
            LoginCacheManager.reportEvent(uniqueId, type, errorMsg, cache)
        } else {
            callback.onError(errorCode, errorMsg)
        }
    }

    /**
     * Offline path: resolves the unique id that keys the cache for each login type, then hands off
     * to handleLoginCache.
     */
    private fun handleNetworkInvalidedLogin(activity: Activity, loginType: UserType, dataBundle: DataBundle?, errorCode: Int, msg: String, callback: LoginCallback<Map<String, String>>?) {
        LogHelper.i(TAG, "handleNetworkInvalidedLogin")
        val context = activity.applicationContext
        val isOpen = SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenLoginCache", true)
        if (!isOpen) {
            LogHelper.d(TAG, "handleNetworkInvalidedLogin use cache not open!!")
            callback?.onError(errorCode, msg);
            return
        }
        when (loginType) {
            // An anonymous login is keyed by the gpId held in SDKInformation, so no platform call
            // is needed.
            UserType.ANYNOMOUS_TYPE -> handleLoginCache(activity, loginType, SDKInformation.getInstance().gpId, dataBundle, errorCode, msg, callback)
            // Facebook and Google still run their platform auth with request code 0 just to learn
            // the userId that keys the cache; a cancel or error from that auth goes to onFailure,
            // while a cache miss later goes to onError.
            UserType.FACEBOOK_TYPE -> requestAuthFacebookApi(activity, 0,
                    dataBundle?.data ?: Bundle(),
                    object : AuthListener<Bundle> {
                        override fun onSuccess(bundle: Bundle) {
                            val uniqueId = bundle.getString("userId")
                            handleLoginCache(activity, loginType, uniqueId, dataBundle, errorCode, msg, callback)
                        }

                        override fun onCancel() {
                            val notice = ResourceUtils.getString(context, "r1_user_cancel")
                            // A cancel becomes failure code -1 with the r1_user_cancel text, the
                            // same code and text the else branch below uses for unsupported types.
                            onFailure(-1, notice)
                        }

                        override fun onError(errorCode: Int, errorMessage: String, extras: Map<String, String>) {
                            onFailure(errorCode, errorMessage)
                        }

                        override fun onFailure(code: Int, errorMsg: String) {
                            callback?.onFailure(code, errorMsg)
                        }
                    })
            UserType.GOOGLE_TYPE -> requestAuthGoogleApi(activity, 0,
                    object : AuthListener<Bundle> {
                        override fun onSuccess(bundle: Bundle) {
                            val uniqueId = bundle.getString("userId")
                            handleLoginCache(activity, loginType, uniqueId, dataBundle, errorCode, msg, callback)
                        }

                        override fun onCancel() {
                            val notice = ResourceUtils.getString(context, "r1_user_cancel")
                            onFailure(-1, notice)
                        }

                        override fun onError(errorCode: Int, errorMessage: String, extras: Map<String, String>) {
                            onFailure(errorCode, errorMessage)
                        }

                        override fun onFailure(code: Int, errorMsg: String) {
                            callback?.onFailure(code, errorMsg)
                        }
                    })
            else -> {
                val notice = ResourceUtils.getString(context,"r1_user_cancel")
                callback?.onFailure(-1, notice)
            }
        }
    }

    /**
     * Copies account fields from the "data" object of a cached response into the request entity
     * and saves it under the "login" key.
     */
    private fun saveLoginCacheEntry(loginData: JSONObject, entity: RequestEntity?) {
        val dataObj = loginData.optJSONObject("data")
        // Fields are copied only when both the data object and the entity exist; keys absent from
        // the data object are still written with optString's default. The save below runs in
        // either case.
        if (dataObj != null && entity != null) {
            entity.put("uid", dataObj.optString("UID"))
            entity.put("loginAccount", dataObj.optString("LOGIN_ACCOUNT"))
            entity.put("pid", dataObj.optString("PID"))
            entity.put("originUserType", dataObj.optString("ORIGIN_USER_TYPE"))
            entity.put("registerTime", dataObj.optString("REGISTER_TIME"))
            entity.put("remark", dataObj.optString("REMARK"))
        }
        LogHelper.d(TAG,"saveLoginCacheEntry: " + StringUtils.toSafeString(entity))
        DataStore.getInstance().saveRequest("login", entity)
    }

    override fun autoLogin(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        LogHelper.i(TAG, "autoLogin")
        val loginType = GlobalLoginDao.getUserType(activity)
        // A stored type that is empty or NULL_TYPE falls back to anonymous login.
        var userType: UserType = UserType.toUserType(loginType)
        if (StringUtils.isEmpty(loginType) || UserType.NULL_TYPE.toString() == loginType) {
            userType = UserType.ANYNOMOUS_TYPE
        } else if (userType === UserType.MIGRATE_CODE) {
            val dao = GlobalLoginDao
            userType = UserType.ANYNOMOUS_TYPE
            dao.setUserType(activity, userType)
        }
        doLoginAction(activity, userType, null, callback)
    }

    override fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?, callback: LoginCallback<Map<String, String>>) {
        val userType: UserType
        LogHelper.i(TAG, "doLoginAction")
        // Without a network no login request is tracked; the cache path is tried with error code
        // 10001 and the g1_network_error_notice text.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            val errorMsg = ResourceUtils.getString(activity, "g1_network_error_notice")

            handleNetworkInvalidedLogin(activity, loginType, dataBundle, 10001, errorMsg, callback)
            return
        } else {
            LogHelper.i(TAG, "doLoginAction chooseLoginOrReportAction")
        }
        userType = loginType
        trackRequestLogin(userType)
        when (userType) {
            UserType.ANYNOMOUS_TYPE -> directLogin(activity, callback)
            UserType.FACEBOOK_TYPE -> {
                // The extended-permissions flag defaults to false and rides into auth in the
                // bundle under FB_EXTEND_PERMISSIONS; a fresh Bundle is used when the caller gave
                // none.
                val isExtendPermissions = SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.FB.ExtendPermissions", false)
                var data = dataBundle?.data
                if (data == null) {
                    data = Bundle()
                }
                data.putBoolean("FB_EXTEND_PERMISSIONS", isExtendPermissions)

                trackAuth(userType)
                auth(activity, userType, data, callback)
            }
            UserType.GOOGLE_TYPE -> {
                trackAuth(userType)
                auth(activity, userType, callback)
            }
            else -> {}
        }
    }

    /**
     * Replays a cached login for the given type and unique id as a success, or reports errorCode
     * and errorMsg through onError on a cache miss; unlike handleCallbackNetError it does not
     * rewrite the saved login request.
     */
    fun handleLoginCache(activity: Activity, type: UserType,
                         uniqueId: String?, bundle: DataBundle?, errorCode: Int,
                         errorMsg: String?, callback: LoginCallback<Map<String, String>>?) {
        LogHelper.d("LeisureLoginImpl", "handleLoginCache activity=" + activity + " type=" + type + " uniqueId=" + uniqueId
                + " bundle=" + bundle + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " callback=" + callback)
        LogHelper.i(TAG, "handleLoginCache")
        val cache = LoginCacheManager.getCache(type, uniqueId)
        if (cache != null) {
            val orgRsp = cache.loginResult
            LogHelper.d(TAG,"use cache:" + StringUtils.toSafeString(cache))
            val logType = cache.loginType
            handleCallbackSuccess(activity, logType, uniqueId, orgRsp, callback, true)
            LoginCacheManager.reportEvent(uniqueId, type, errorMsg, cache)
        } else {
            callback?.onError(errorCode, errorMsg);
        }
    }

    /**
     * Tracks the failure, wraps the callback through getHandleFailResultCallback, then picks a
     * recovery path from the server's error fields. All paths report code 0 to the wrapper rather
     * than the server code.
     */
    override fun loginFailedCallback(activity: Activity, type: UserType, isRegister: Boolean, code: Int, msg: String, data: JSONObject?, callback: LoginCallback<Map<String, String>>) {
        // Tracking always uses code 10002 whatever the server code is; a register failure is
        // tracked once, a login failure twice under two event forms.
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(type, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(type, "request_login_api", 10002, msg)
        }

        val errorCodeCallback = getHandleFailResultCallback(code, msg, data, callback)

        if (data != null) {
            val errorCode = data.optString("ERROR_CODE")
            // The user type is read from GlobalLoginDao, not taken from the type parameter, so the
            // branches below follow the stored login method.
            val userTypeStr = GlobalLoginDao.getUserType(activity)
            val userType: UserType = UserType.toUserType(userTypeStr)
            // ERROR_CODE "1" gets its own handling only for third-party platform logins; for other
            // types it falls through to the checks below.
            if ("1" == errorCode && LoginManager.isThirdPlatLogin(userType)) {
                handleLoginErrorCode1(activity, userType, errorCodeCallback)
                return
            }
            val isMigrate = GlobalLoginDao.getAutoLoginV2(activity)
            val errorCodeV2 = data.optString("ERROR_CODE_V2")
            // With ERROR_CODE_V2 "200", retry is allowed unless the auto-login V2 flag is set;
            // that flag is cleared first. Example: flag true gives retry false and flag false, so
            // the next such failure gives retry true.
            if ("200" == errorCodeV2) {
                var retry = true
                if (isMigrate) {
                    GlobalLoginDao.setAutoLoginV2(activity, false)
                    retry = false
                }
                handleThirdTypeRequestFailed(activity, userType, retry, msg, errorCodeCallback)
                return
            }
            // Code -900209 on a normal account shows the too-many-failures dialog, and the failure
            // is still reported afterwards.
            if (code == -900209
                && userType === UserType.NORMAL_TYPE) {
                GlobalLoginManager.showDialogWhenLoginFailTooMany(activity)
            }
            errorCodeCallback.onFailure(0, msg)
            return
        }
        errorCodeCallback.onFailure(0, msg)
    }

    /**
     * Unlinks one third-party login type and picks what the stored user type becomes afterwards.
     */
    override suspend fun logout(context: Context, userType: UserType): MapServerResponse {
        LogHelper.i(TAG, "logout userType:" + userType.getName())
        // Anonymous logins and types with no login record are refused with -1 and the
        // g1_sdk_cancel_text text, before any platform call.
        if (!LoginCacheManager.hasLoginRecord(userType) || UserType.ANYNOMOUS_TYPE == userType) {
            val msg = ResourceUtils.getString(context, "g1_sdk_cancel_text")
            return MapServerResponse(-1, msg)
        }
        // 注销第三方登录连接
        val response = platformLogout(context, userType)
        // The local cache is deleted only after the platform logout succeeds; a failed response is
        // returned unchanged and the cache is left intact.
        if (!response.isSuccess()) {
            return response
        }
        // 删除本地缓存
        LoginCacheManager.delCacheByLoginType(context, userType)
        // 获取本地缓存记录
        val uniqueId = UserInformation.getInstance().userId
        val userTypeList = LoginCacheManager.getUserTypeRecordListByUID(uniqueId)
        var isUidChanged = false
        // The stored type becomes the first non-anonymous type left for this user id, or anonymous
        // if none. Example: [ANYNOMOUS_TYPE, GOOGLE_TYPE] gives GOOGLE_TYPE; [ANYNOMOUS_TYPE]
        // gives ANYNOMOUS_TYPE with isUidChanged still 0.
        if (userTypeList.isNotEmpty()) {
            var curType: UserType = UserType.ANYNOMOUS_TYPE
            // 取缓存记录中第一个非游客的登录方式
            for (ut in userTypeList) {
                if (ut != UserType.ANYNOMOUS_TYPE) {
                    curType = ut
                    break
                }
            }
            LogHelper.i(TAG, "logout cacheUserType:" + curType.getName())
            GlobalLoginDao.setUserType(context, curType)
        } else {
            // 清除登录信息
            clearLoginInfo(context)
            isUidChanged = true
        }
        // 封装注销结果
        val result: MutableMap<String, String> = mutableMapOf()
        result["USERTYPE"] = userType.getName()
        result["isUidChanged"] = if (isUidChanged) "1" else "0"
        // Lists the types still cached for this user id, computed before the stored type was
        // changed.
        result[BaseLoginImpl.CACHE_LOGIN_TYPES] = LoginCacheManager.toThirdPlatformLoginTypeString(userTypeList)
        return MapServerResponse(1, "success", result)
    }

    override fun requestServerForFacebook(activity: Activity, userId: String?,
                                          accessToken: String?, businessToken: String?,
                                          isAutoLogin: Boolean,
                                          loginCallback: LoginCallback<Map<String, String>>) {
        // The third platform is set before the request is built, so the later server exchange sees
        // "fb".
        UserInformation.getInstance().setThirdPlatform("fb")
        val timestamp = TimeUtils.getTimeStamp()
        val appId = SDKInformation.getInstance().configDataMap
                .getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().configDataMap
                .getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap
                .getStringData("PRODUCTID")
        // 在这里获取一个兼容版本的登陆ID
        val autoLoginId = getCompatibleLoginId(activity)
        val secretKey = SDKInformation.getInstance().configDataMap
                .getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId

        // The signature covers appId, businessToken, accessToken, uid, gameCode, timestamp and
        // secretKey in that order; the secret is signed but not sent. Kotlin writes a null token
        // into this string as the text null, and the server must rebuild the same string.
        val rawStr = appId + businessToken + accessToken + uid + gameCode + timestamp + secretKey
        val sign: String = SignUtils.sign(rawStr)
        // Nine parameters are sent, matching the Bundle capacity; userId is not among them and
        // goes only to requestServerByCoroutine.
        val params = Bundle(9)
        params.putString("autoLoginId", autoLoginId)
        params.putString("uid", uid)
        params.putString("accessToken", accessToken)
        params.putString("appId", appId)
        params.putString("businessToken", businessToken)
        params.putString("timeStamp", timestamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)

        requestServerByCoroutine(activity, GlobalURLConstant.FBCasualLoginUrl,
            params, UserType.FACEBOOK_TYPE, userId, loginCallback)
    }

    public override fun requestServerForGoogle(activity: Activity, userId: String?, authCode: String?,
                                               idToken: String?, isAutoLogin: Boolean,
                                               loginCallback: LoginCallback<Map<String, String>>) {
        // Mirrors the Facebook request but with "google" as the platform, the GP casual login URL
        // and the Google tokens.
        UserInformation.getInstance().setThirdPlatform("google")
        val timestamp = TimeUtils.getTimeStamp()
        val appId = SDKInformation.getInstance().configDataMap
                .getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().configDataMap
                .getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap
                .getStringData("PRODUCTID")

        val secretKey = SDKInformation.getInstance().configDataMap
                .getStringData("SECRETKEY")
        // 在这里获取一个兼容版本的登陆ID
        val autoLoginId = getCompatibleLoginId(activity)
        val uid = UserInformation.getInstance().userId

        // Here idToken comes before authCode. The signed string includes the FACEBOOK_APP_ID
        // value, which is not sent among the eight parameters below.
        val rawStr = appId + idToken + authCode + uid + gameCode + timestamp + secretKey
        val sign: String = SignUtils.sign(rawStr)

        val params = Bundle(8)
        params.putString("uid", uid)
        params.putString("code", authCode)
        params.putString("autoLoginId", autoLoginId)
        params.putString("idToken", idToken)
        params.putString("timeStamp", timestamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)

        requestServerByCoroutine(activity, GlobalURLConstant.GPCasualLoginUrl,
            params, UserType.GOOGLE_TYPE, userId, loginCallback)
    }
}
