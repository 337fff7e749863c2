/*
 * Serves Play Games logins from data already held by GlobalPGSManagerImpl and turns a login JSON
 * result into the flat string map handed to callers. handlePGSLoginCallback reads the stored
 * profile and the saved user type, then passes them to handleCallbackSuccess from BaseLoginImpl.
 * loginSuccessCallback builds the map and reports success with status 1. A failed Play Games id
 * login is handed to GlobalPGSManagerImpl, which clears its bind flag on status 300.
 */
package com.lanrato.riversdk.global.pgs

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.impl.BaseLoginImpl
import org.json.JSONObject
import java.util.HashMap

/**
 * GP登录管理类（具体实现）
 */
object PGSLoginManagerImpl : BaseLoginImpl() {

    override fun handlePGSIdLoginFailure(activity: Activity, statusCode: Int) {
        GlobalPGSManagerImpl.handlePGSIdUnBind(activity, statusCode)
    }

    /**
     * 处理PGS登录回调
     */
    fun handlePGSLoginCallback(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        var result: JSONObject? = GlobalPGSManagerImpl.userProfile
        val userType: String = GlobalLoginDao.getUserType(activity)
        var type: UserType = UserType.NULL_TYPE
        // An empty saved user type keeps NULL_TYPE; otherwise toUserType maps the stored string.
        if (StringUtils.isNotEmpty(userType)) {
            type = UserType.toUserType(userType)
        }
        // 登录资料含令牌，日志中只记录是否存在
        LogHelper.i("GlobalBaseLoginManager", "PGSManager LOGIN:${result != null}，userType:$userType")
        // With no profile nothing is passed on, and the callback is not invoked from here.
        if (result != null) {
            handleCallbackSuccess(activity, type, null, result, callback)
        }
    }

    override fun loginSuccessCallback(
            activity: Activity,
            userType: UserType,
            msg: String,
            result: JSONObject,
            callback: LoginCallback<Map<String, String>>
    ) {
        // optString yields "" for a missing key, so every entry is present and non-null; for
        // example, a result without REMARK puts REMARK = "" in the map.
        val loginResult: MutableMap<String, String> = HashMap()
        val userId = result.optString("UID")
        val timestamp = result.optString("TIMESTAMP")
        val loginAccount = result.optString("LOGIN_ACCOUNT")
        val gameToken = result.optString("GAME_TOKEN")
        val loginToken = result.optString("LOGIN_TOKEN")
        val sid = result.optString("SID")
        val pid = result.optString("PID")
        val needComplete = result.optString("NEED_COMPLETE")
        val remark = result.optString("REMARK")
        val isUpgrade = result.optString("IS_UPGRADE")
        val upgradeName = result.optString("UPGRADE_NAME")
        val isBindPGS = result.optString("IS_BIND_PGS")

        //SDK数据
        loginResult["USER_TYPE"] = userType.toString()
        loginResult["UID"] = userId
        loginResult["msg"] = msg
        loginResult["TIMESTAMP"] = timestamp
        loginResult["LOGIN_ACCOUNT"] = loginAccount
        loginResult["GAME_TOKEN"] = gameToken
        loginResult["LOGIN_TOKEN"] = loginToken
        loginResult["SID"] = sid
        loginResult["PID"] = pid
        loginResult["NEED_COMPLETE"] = needComplete
        loginResult["REMARK"] = remark
        loginResult["IS_UPGRADE"] = isUpgrade
        loginResult["UPGRADE_NAME"] = upgradeName
        loginResult["IS_BIND_PGS"] = isBindPGS
        callback.onSuccess(1, loginResult)
    }
}
