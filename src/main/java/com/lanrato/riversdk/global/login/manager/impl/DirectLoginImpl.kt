/*
 * Chooses how to resume a saved login and how to report a failed auto-login. autoLogin reads the
 * stored user type and settles on one path: anonymous login when nothing usable is stored,
 * server-cache login when both flags allow it, or otherwise doLoginAction with the stored type.
 * handleAutoLoginFailed logs the error and shows an error dialog. Both dialog actions hand the
 * error code back to a login callback.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.callback.GameLoginCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager

open class DirectLoginImpl : BaseLoginImpl() {
    override fun autoLogin(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        val userType = GlobalLoginDao.getUserType(activity)
        var userTypeEnum = UserType.toUserType(userType)
        // An empty value or NULL_TYPE becomes anonymous here. Because this is an else-if chain,
        // that case never reaches the server-cache check below and always goes to doLoginAction.
        if (StringUtils.isEmpty(userType) || userType == UserType.NULL_TYPE.toString()) {
            userTypeEnum = UserType.ANYNOMOUS_TYPE
        } else if (userTypeEnum == UserType.MIGRATE_CODE) {
            userTypeEnum = UserType.ANYNOMOUS_TYPE
            GlobalLoginDao.setUserType(activity, userTypeEnum)
        } else if (SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenServerCache", true) && GlobalLoginDao.getAutoLoginV2(activity)) {
            serverCacheLogin(activity, userTypeEnum, callback)
            return  // 自动登录。
        }
        doLoginAction(activity, userTypeEnum, null, callback)
    }

    override fun handleAutoLoginFailed(
        activity: Activity,
        errorCode: Int,
        errorMsg: String,
        callback: SDKCallback
    ) {
        val TAG = "GlobalBaseLoginManager"
        LogHelper.w(TAG, "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")
        // The callback passed in is used only when no LOGIN callback is registered with
        // SDKCallbackInstance. A registered one takes precedence.
        var loginCallback: GameLoginCallback = callback
        val callbackInstance =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
        if (callbackInstance != null) {
            loginCallback = callbackInstance
        }
        // Both dialog actions do the same thing. Each reports errorCode and puts the string that
        // action receives under the key "msg".
        GlobalLoginManager.showLoginErrorDialog(activity, errorMsg, {
            val params: MutableMap<String, String> = HashMap(4)
            params["msg"] = it
            val finalCallback = loginCallback
            finalCallback.onResult(errorCode, params)
        }, {
            val params: MutableMap<String, String> = HashMap(4)
            params["msg"] = it
            val finalCallback = loginCallback
            finalCallback.onResult(errorCode, params)
        }
        )
    }
}
