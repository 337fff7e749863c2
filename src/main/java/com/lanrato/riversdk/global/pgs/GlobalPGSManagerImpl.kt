/*
 * Binds the signed-in Play Games player id to the current SDK account and keeps a per-player local
 * bind flag in step with server answers. The init block subscribes to LOGIN events, so each
 * successful login (code 1) runs bindPGSId. That call checks isCanBind before bindPGSInfo sends
 * the request through GlobalBindManager. LOGOUT and SWITCH_ACCOUNT events reset the in-memory user
 * information. Because this is an object, these subscriptions exist only after something first
 * touches it, such as the auto-login decorator calling hasPGSLoginData.
 */
package com.lanrato.riversdk.global.pgs

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.global.login.manager.GlobalBindManager
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.pgs.PGSManager

/**
 * GP登录管理类（具体实现：只绑定GP Id）
 */
object GlobalPGSManagerImpl : PGSManager() {

    private fun bindPGSInfo(
            activity: Activity,
            userId: String?,
            authCode: String?,
            idToken: String?,
            isAutoLogin: Boolean,
            pgsId: String?,
            serverAuthToken: String?
    ) {
        // The flag is recorded against mPlayerId, not the pgsId argument; from bindPGSId both are
        // the same value.
        requestBindPGSId(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, object : LoginCallback<Map<String, String>> {
            override fun onSuccess(statusCode: Int, result: Map<String, String>) {
                // Success marks the id bound only when IS_BIND_PGS is exactly "1"; a missing or
                // other value leaves the flag untouched.
                if ("1" == result["IS_BIND_PGS"]) {
                    setPGSBindFlag(activity, mPlayerId, true)
                }
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                LogHelper.e("PGSManager", "bindPGSInfo onFailure,statusCode:$statusCode,errorMsg:$errorMsg")
                // Status 301 still sets the flag true; other failure codes only log.
                if (301 == statusCode) {
                    setPGSBindFlag(activity, mPlayerId, true)
                }
            }

            // Errors only log and leave the flag unchanged.
            override fun onError(statusCode: Int, errorMsg: String) {
                LogHelper.e("PGSManager", "bindPGSInfo onError,statusCode:$statusCode,errorMsg:$errorMsg")
            }
        })
    }

    private fun isCanBind(activity: Activity): Boolean {
        //mPlayerId数据还未返回，不处理
        if (TextUtils.isEmpty(mPlayerId)) {
            return false
        }

        val userInfo: GlobalUserInformation = GlobalUserInformation
        LogHelper.d("PGSManager", "当前账号是否绑定：" + (userInfo.isBindPGS == "1"))
        LogHelper.d("PGSManager", "PGSId是否绑定：" + isHasPGSIdBind(activity, mPlayerId) + ",playId:" + mPlayerId)

        //如果当前没有绑定过pgsid，并且当前的pgsid没有被其它帐号绑定
        return userInfo.isBindPGS == "0" && !isHasPGSIdBind(activity, mPlayerId)
    }

    fun bindPGSId(activity: Activity, params: Map<String, String>) {
        if (isCanBind(activity)) {
            // Sends an empty authCode and idToken with isAutoLogin false; the user id is the UID
            // entry of the event params, or null when it is absent.
            bindPGSInfo(activity, params["UID"], "", "", false, mPlayerId, mServerAuthToken)
        }
    }

    fun handlePGSIdUnBind(context: Context, statusCode: Int) {
        // Status 300 clears the local bind flag for the current player id; every code is logged.
        if (300 == statusCode) {
            setPGSBindFlag(context, mPlayerId, false)
        }
        LogHelper.d("PGSManager", "PGS Id登录失败，statusCode:$statusCode")
    }

    fun hasPGSLoginData(): Boolean {
        // Returns true only when a Play Games login is recorded and a profile is held; the
        // decorator checks this before handlePGSLoginCallback reads userProfile.
        return hasPGSLogin() && userProfile != null
    }

    override fun requestBindPGSId(
            activity: Activity,
            userId: String?,
            authCode: String?,
            idToken: String?,
            isAutoLogin: Boolean,
            pgsId: String?,
            serverAuthToken: String?,
            callback: LoginCallback<Map<String, String>>
    ) {
        GlobalBindManager.requestServerForPlayGames(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, callback)
    }

    override fun requestPGSLogin(
            activity: Activity,
            userId: String?,
            authCode: String?,
            idToken: String?,
            isAutoLogin: Boolean,
            pgsId: String?,
            serverAuthToken: String?,
            callback: LoginCallback<Map<String, String>>
    ) {
        // Login requests go through PGSLoginManagerImpl, while bind requests go through
        // GlobalBindManager.
        PGSLoginManagerImpl.requestServerForPlayGames(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, callback)
    }

    class LoginOutSubscriber(eventType: Any) : ISubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(t: SDKEvent) {
            //重置内存中的信息
            GlobalPGSManagerImpl.resetUserInformation()
        }
    }

    init {
        //监听登录成功的事件
        RiverEventBus.subscribe(object : ISubscriber<SDKEvent>(ThreadMode.BACKGROUND, "LOGIN", true, false, 0L, false) {
            override fun onReceive(sdkEvent: SDKEvent) {
                // Only code 1 is handled and other LOGIN codes are ignored; the bind uses the
                // current activity from RiverSDKApplicationProxy.
                when (sdkEvent.code) {
                    //登录成功
                    1 -> {
                        if (isConfigPGS()) {
                            bindPGSId(RiverSDKApplicationProxy.getCurrentActivity(), sdkEvent.params)
                        }
                    }
                }

            }
        })

        //监听切换帐号/退出登录的事件
        RiverEventBus.subscribe(LoginOutSubscriber("LOGOUT"))
        RiverEventBus.subscribe(LoginOutSubscriber("SWITCH_ACCOUNT"))
    }
}
