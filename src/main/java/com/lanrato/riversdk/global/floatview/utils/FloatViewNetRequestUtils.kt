/*
 * Builds the parameters the float view sends and fires its two requests without waiting for them.
 * getUserParams supplies the game id from the SDK config, the login account and the uid. The
 * function list and the click report add role and language details to it, while setUnreadState
 * builds its own game id, action and a JSON string of device, user, role, server and config id.
 * Both requests run in GlobalScope coroutines on the main dispatcher through
 * CoroutineNetRequestUtils, catch only its net exception, and return nothing to the caller.
 */
package com.lanrato.riversdk.global.floatview.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 浮层网络请求: the float view's request params, its click statistics (the collect pixel) and the
 * read state of a function (the SDK execute endpoint). Results are only logged.
 */
object FloatViewNetRequestUtils {
    private const val TAG = "FloatViewNetRequestUtils"

    /** SDK execute 接口中标记功能已读的动作 */
    private const val ACTION_SET_UNREAD_STATE = "set_unread_state"

    /**
     * 浮层功能列表的请求参数: game and account, the role's server and id, and the app language the
     * function names are wanted in.
     */
    fun getFunctionListParams(roleData: RoleData?): Bundle {
        val params = getUserParams()
        // With a null roleData the roleId and serverId keys are left out rather than sent empty.
        roleData?.let {
            params.putString("roleId", it.roleId)
            params.putString("serverId", it.serverId)
        }
        params.putString("language", UserInformation.getInstance().appLanguage)
        return params
    }

    /**
     * 浮层点击统计
     */
    fun reportClick(context: Context?, ext: String, functionName: String?, functionType: String?) {
        LogHelper.d(TAG, "reportClick context=$context functionName=$functionName functionType=$functionType")
        val params = getUserParams()
        // Unlike the function list, the role and server here come from the current
        // UserInformation, not from a RoleData passed in.
        params.putString("roleId", UserInformation.getInstance().roleId)
        params.putString("serverId", UserInformation.getInstance().serverId)
        params.putString("ext", ext)
        params.putString("functionName", functionName)
        params.putString("functionType", functionType)
        // GlobalScope is not tied to the context, so the request goes on after the caller's screen
        // ends; context is only logged.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = CoroutineNetRequestUtils.getRequestServer(
                    GlobalURLConstant.floatViewCollectDataUrl, RequestEntity.obtain(params)
                )
                LogHelper.d(TAG, "reportClick result=$result")
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.w(TAG, "reportClick net error msg = ${e.message}")
            }
        }
    }

    /**
     * 通知服务端该功能已读(红点消失)
     */
    fun setUnreadState(activity: Activity, configId: String?) {
        LogHelper.d(TAG, "setUnreadState activity=$activity configId=$configId")
        val user = UserInformation.getInstance()
        val content = JSONObject()
        content.put("device", SDKInformation.getInstance().deviceId)
        content.put("user", user.loginAccount)
        content.put("role_id", user.roleId)
        content.put("sid", user.serverId)
        content.put("config_id", configId)
        val params = Bundle(4)
        params.putString("game_id", SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID"))
        params.putString("action", ACTION_SET_UNREAD_STATE)
        params.putString("params", content.toString())
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = CoroutineNetRequestUtils.getRequestServer(
                    GlobalURLConstant.floatViewSdkExecuteUrl, RequestEntity.obtain(params)
                )
                // A null reply or any result other than 1 is logged as a failure with the reply's
                // msg, which is null when there was no reply.
                if (result?.optInt("result") == 1) {
                    LogHelper.i(TAG, "setUnreadState success configId=$configId")
                } else {
                    LogHelper.w(TAG, "setUnreadState fail msg = ${result?.optString("msg")}")
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.w(TAG, "setUnreadState net error msg = ${e.message}")
            }
        }
    }

    private fun getUserParams(): Bundle {
        // Bundle(16) is only an initial capacity, leaving room for the keys the callers add after
        // these three.
        val params = Bundle(16)
        params.putString("gameId", SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID"))
        params.putString("loginAccount", UserInformation.getInstance().loginAccount)
        params.putString("uid", UserInformation.getInstance().userId)
        return params
    }
}
