/*
 * Handles account-and-password login for the SDK on top of BaseLoginImpl: auto login, register,
 * normal login and the fallback to the SDK login screen. Auto login reads the stored user type and
 * last credentials, then takes either the server-cache path or doLoginAction. Register and normal
 * login check the credentials, build a signed request and send it through
 * requestServerByCoroutine. The JSON reply goes to handleCallbackSuccess, which updates the stored
 * profile and login cache and then calls the success or failure callback. Opening the screen
 * through presentLoginView clears the V2 auto-login flag, so the next autoLogin skips the
 * server-cache path.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.NetworkUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.login.LoginManager

import org.json.JSONException
import org.json.JSONObject

/**
 * Open so subclasses can override the public presentLoginView overloads; the private
 * three-argument overload stays fixed.
 */
open class NormalLoginImpl : BaseLoginImpl() {
    override fun autoLogin(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        // When auto login is not allowed, the login screen is shown and the callback is never
        // called.
        val canAutoLogin = canAutoLogin(activity)
        if (!canAutoLogin) {
            LogHelper.i("GlobalBaseLoginManager", "doAutoLoginAction canAutoLogin=$canAutoLogin")
            presentLoginView(activity)
            return
        }

        val userType = GlobalLoginDao.getUserType(activity)

        // An empty stored type or the NULL_TYPE text falls back to NORMAL_TYPE. For example, a
        // stored "" becomes NORMAL_TYPE, and any other text goes through UserType.toUserType.
        val loginUserType = if (!StringUtils.isNotEmpty(userType)
            || UserType.NULL_TYPE.toString() == userType
        ) {
            UserType.NORMAL_TYPE
        } else {
            UserType.toUserType(userType)
        }

        val autoLoginParams = DataBundle(4)

        // Only normal accounts get the saved username and password. Other user types reach
        // doLoginAction with an empty bundle.
        if (loginUserType == UserType.NORMAL_TYPE) {
            autoLoginParams.putStringData(
                "LOGIN_USERNAME",
                GlobalLoginDao.getLastLoginAccount(activity)
            )
            autoLoginParams.putStringData(
                "LOGIN_PWD",
                GlobalLoginDao.getLastLoginPwd(activity)
            )
        }

        // Defaults to true when the key is absent from the SDK data bundle.
        val openServerCache =
            SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenServerCache", true)

        // Both conditions must hold. The V2 flag is set after a successful third-platform login in
        // handleCallbackSuccess and cleared whenever the login screen is presented.
        if (openServerCache && GlobalLoginDao.getAutoLoginV2(activity)) {
            serverCacheLogin(activity, loginUserType, callback)
        } else {
            doLoginAction(activity, loginUserType, autoLoginParams, callback)
        }
    }

    override fun register(
        activity: Activity,
        dataBundle: DataBundle,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        // When offline, register reports 10001 with the localized notice and sends no request.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loginCallback.onError(
                10001,
                ResourceUtils.getString(
                    activity, "g1_network_error_notice"
                )
            )
            return
        }

        val userName = dataBundle.getStringData("LOGIN_USERNAME", "")
        val pwd = dataBundle.getStringData("LOGIN_PWD", "")

        LogHelper.i("GlobalBaseLoginManager", "register activity = $activity username = $userName")

        // Missing credentials reopen the login screen instead of calling loginCallback.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(pwd)) {
            LogHelper.w("GlobalBaseLoginManager", "register the username or pwd is empty!")
            presentLoginView(activity)
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")

        val timestamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        // The fields are joined with no separators in a fixed order: username, password, game
        // code, timestamp, secret key. Reordering them changes the sign. The secret key itself is
        // never put into params; only its signed result is sent.
        val signSrc = userName + pwd + gameCode + timestamp + SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val sign = SignUtils.sign(signSrc)
        //构造参数
        val params = Bundle(8)
        params.putString("loginName", userName)
        params.putString("loginPwd", pwd)
        params.putString("timeStamp", timestamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)
        // The success lambda passes isRegisterTask = true, so a successful register saves no login
        // cache and a failed one clears none.
        requestServerByCoroutine(activity, GlobalURLConstant.registerUrl, params, UserType.NORMAL_TYPE, userName, loginCallback, {
            handleCallbackSuccess(activity, UserType.NORMAL_TYPE, true, userName, pwd, it, loginCallback)
        }, true)
    }

    override fun normalLogin(
        activity: Activity,
        dataBundle: DataBundle,
        loginCallback: LoginCallback<Map<String, String>>
    ) {
        val userName = dataBundle.getStringData("LOGIN_USERNAME", "")
        val pwd = dataBundle.getStringData("LOGIN_PWD", "")


        LogHelper.i("GlobalBaseLoginManager", "normalLogin activity = $activity username = $userName")

        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(pwd)) {
            LogHelper.w("GlobalBaseLoginManager", "normalLogin the username or pwd is empty!")
            presentLoginView(activity)
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")

        val timestamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val signSrc = userName + pwd + gameCode + timestamp + SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val sign = SignUtils.sign(signSrc)
        //构造参数
        val params = Bundle(8)
        params.putString("loginName", userName)
        params.putString("loginPwd", pwd)
        params.putString("timeStamp", timestamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)
        // Same signed parameters as register, sent to the login URL with isRegisterTask = false,
        // so cache saving and clearing apply.
        requestServerByCoroutine(activity, GlobalURLConstant.normalLoginUrl, params, UserType.NORMAL_TYPE, userName, loginCallback, {
            handleCallbackSuccess(activity, UserType.NORMAL_TYPE, false, userName, pwd, it, loginCallback)
        })
    }

    override fun handleAutoLoginFailed(
        activity: Activity,
        errorCode: Int,
        errorMsg: String,
        callback: SDKCallback
    ) {
        LogHelper.i("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")
        // errorMsg is parsed as JSON text and re-serialized. If it parses, the login screen opens
        // with LOGIN_FAIL_INFO through startActivity, which leaves the V2 flag untouched. The
        // callback argument is not used.
        try {
            val params = Bundle(4)
            params.putString(
                "LOGIN_FAIL_INFO",
                JSONObject(errorMsg).toString()
            )
            startActivity(activity, params)
        } catch (e: JSONException) {
            e.printStackTrace()
            // Non-JSON text is shown as a toast and the normal login screen is presented.
            ToastUtil.toastByData(activity, errorMsg, 17)
            presentLoginView(activity)
        }
    }

    override fun handleLoginErrorCode1(
        activity: Activity,
        userType: UserType,
        callback: LoginCallback<Map<String, String>>
    ) {
        presentLoginView(activity)
        // The screen is presented before logout starts. The logout result is ignored, and the
        // callback passed into this method is not called.
        platformLogout(activity, userType, object : LoginCallback<Map<String, String>> {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            }

            override fun onError(statusCode: Int, msg: String) {
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
            }
        })
    }

    override fun presentLoginView(activity: Activity) {
        this.presentLoginView(activity, null)
    }

    /**
     * isClose is false only when allowCloseLoginView is exactly "1". Per the private overload's
     * note, "1" shows the close button, while null or "0" hides it.
     */
    open fun presentLoginView(activity: Activity, data: Bundle?) {
        this.presentLoginView(
            activity, !"1".equals(
                SDKInformation.getInstance().getRiverSDKSettings(activity)
                    .allowCloseLoginView
            ), data
        )
    }

    /**
     * @param isClose true 不显示关闭按钮 false 显示关闭
     */
    private fun presentLoginView(activity: Activity, isClose: Boolean, data: Bundle?) {
        // Cleared before launching so that a later autoLogin goes through doLoginAction instead of
        // serverCacheLogin.
        GlobalLoginDao.setAutoLoginV2(activity, false)
        (data ?: Bundle()).also { bundle ->
            bundle.putBoolean("IS_CLOSE", isClose)
            SDKLoginActivity.startActivityForResult(
                activity, RouterUtils.getUIAdapter().getLoginContentClassPath(),
                bundle, 14136
            )
        }
    }

    private fun handleCallbackSuccess(
        activity: Activity,
        userType: UserType,
        isRegisterTask: Boolean,
        userName: String,
        pwd: String,
        result: JSONObject,
        callback: LoginCallback<Map<String, String>>
    ) {
        // optInt returns 0 for a missing "result", so such a reply is treated as a failure.
        val resultCode = result.optInt("result")
        val msg = result.optString("msg")

        val data = result.optJSONObject("data")
        // Success needs both result 1 and a "data" object. A result of 1 with no data takes the
        // failure branch and reports code 1.
        if (resultCode == 1 && data != null) {
            GlobalLoginDao.updateUserProfileInApps(activity, userType, data)
            GlobalLoginDao.updateUserProfileInMemory(activity, userName, pwd, userType)

            // FIRST_PLAY "1" records a registration event on both the register and login paths.
            if ("1" == data.optString("FIRST_PLAY")) {
                RiverDataMonitor.getInstance().trackSDKRegister(userType)
            }

            // Only real logins update the cache, so the cache reflects the last successful login.
            if (!isRegisterTask) {
                saveLoginCache(activity, userType, userName, result)
            }

            // The flag is set only for third-platform user types. The normal type used by register
            // and normalLogin depends on LoginManager.isThirdPlatLogin, so this file does not
            // decide it.
            if (LoginManager.isThirdPlatLogin(userType)) {
                GlobalLoginDao.setAutoLoginV2(activity, true)
            }

            loginSuccessCallback(activity, userType, msg, data, callback)
        } else {
            if (!isRegisterTask) {
                clearLoginCache(activity, userType)
            }

            val errorCode = result.optInt("error_code")
            // For this error_code the failure callback receives error_code. Every other failure
            // receives the "result" value instead.
            if (errorCode == -900209) {
                loginFailedCallback(activity, userType, isRegisterTask, errorCode, msg, data, callback)
            } else {
                loginFailedCallback(activity, userType, isRegisterTask, resultCode, msg, data, callback)
            }
        }
    }

    /**
     * Unlike presentLoginView, this launch sets no IS_CLOSE extra and keeps the V2 flag. It uses
     * the same request code 14136, so results arrive the same way.
     */
    private fun startActivity(activity: Activity, extraData: Bundle?) {
        val intent = Intent(activity, SDKLoginActivity::class.java)
        intent.putExtra(
            "IVIEW_CLASS_PATH",
            RouterUtils.getUIAdapter().getLoginContentClassPath()
        )
        if (extraData != null) {
            intent.putExtras(extraData)
        }
        activity.startActivityForResult(intent, 14136)
    }
}
