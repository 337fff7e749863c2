/*
 * Reports two role events to the server: entering a game server with a role, and creating a
 * character. Both methods build the same signed form from the logged-in account and uid, the
 * configured game code, product id and secret, and a fresh timestamp. They then POST it through
 * NetRequestManager. A reply whose result field is 1 counts as success, and any reply, success or
 * not, is only logged. A network error saves the same parameters in DataStore under a per-event
 * key so the request can be sent again. A failed character creation is also reported to
 * RiverDataMonitor.
 */
package com.lanrato.riversdk.global.enterserver

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.datastore.DataStore
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.NetRequest
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.global.constant.GlobalURLConstant

import org.json.JSONObject

/**
 * Holds only companion members, so callers use EnterServerManager.reportServerCodeAndRoleInfo or
 * reportCreateCharacter without an instance.
 */
class EnterServerManager {
    companion object {

        private const val TAG = "EnterServerManager"

        /**
         * Sends the full role snapshot: identity fields plus role level, VIP level, diamonds and
         * castle level.
         */
        fun reportServerCodeAndRoleInfo(context: Context, roleData: RoleData) {
            LogHelper.d("EnterServerManager\$Companion", "reportServerCodeAndRoleInfo context=$context roleData=$roleData")
            val account = UserInformation.getInstance().loginAccount
            val uid = UserInformation.getInstance().userId
            // The timestamp that is signed is the same value sent as timeStamp, so the signature
            // matches the parameters that go out.
            val timeStamp = TimeUtils.getTimeStamp()
            val gameCode =
                SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
            // The values are joined with no separators, in this order: account, uid, gameCode,
            // timeStamp, then the secret. For example, account "a", uid "1", gameCode "g" and
            // timestamp "100" give "a1g100" followed by the secret. Changing the order or any sent
            // value changes the sign.
            val signStr = account + uid + gameCode + timeStamp +
                    SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
            val sign = SignUtils.sign(signStr)
            // 16 is only an initial capacity. This bundle gets 13 keys; the create-character
            // bundle gets 9.
            val bundle = Bundle(16)
            bundle.putString(
                "gameId",
                SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
            )
            bundle.putString("gameCode", gameCode)
            bundle.putString("timeStamp", timeStamp)
            bundle.putString("sign", sign)
            bundle.putString("gameServerId", roleData.serverId)
            bundle.putString("loginName", account)
            bundle.putString("uid", uid)
            bundle.putString("roleId", roleData.roleId)
            bundle.putString("roleName", roleData.roleName)
            bundle.putString("roleLevel", roleData.roleLevel)
            bundle.putString("vipLevel", roleData.vipLevel)
            bundle.putString("diamonds", roleData.diamonds)
            bundle.putString("castleLevel", roleData.castleLevel)
            val requestManager = NetRequestManager.getInstance()
            val request = NetRequest.obtain<JSONObject>()
            // Only this report sets a context. reportCreateCharacter sends without one.
            request.setContext(context)
            request.setRequestType(NetRequest.TYPE_FORM)
            request.setRequestMethod(NetRequest.METHOD_POST)
            request.setUrl(GlobalURLConstant.reportServerUrl)
            request.setParams(RequestEntity.obtain(bundle))
            request.callback = object : NetCallback<JSONObject> {
                override fun callbackSuccess(result: JSONObject?) {
                    // optInt returns 0 when result is missing, so such a reply, or a null one, is
                    // logged as a failure.
                    if (result != null && result.optInt("result") == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!")
                    } else {
                        LogHelper.w(
                            TAG,
                            "reportServerCodeAndRoleInfo fail msg = " + result?.optString(
                                "msg"
                            )
                        )
                    }
                }

                // Only network errors are saved. A reply with result other than 1 is logged and
                // dropped.
                override fun callbackError(error: String) {
                    LogHelper.w(TAG, "reportServerCodeAndRoleInfo net error msg = $error")
                    // keep the request so it can be sent again later
                    DataStore.getInstance()
                        .saveRequest("enterServer", RequestEntity.obtain(bundle))
                }
            }
            requestManager.send(request)
        }

        /**
         * Sends only identity fields (server, account, uid, role id and name), with no levels or
         * currency.
         */
        fun reportCreateCharacter(roleData: RoleData) {
            // The role is logged through StringUtils.toSafeString, not with the plain debug string
            // used for server entry.
            LogHelper.i(TAG, "reportCreateCharacter roleData=" + StringUtils.toSafeString(roleData))
            val account = UserInformation.getInstance().loginAccount
            val uid = UserInformation.getInstance().userId
            val timeStamp = TimeUtils.getTimeStamp()
            val gameCode =
                SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
            val signStr = account + uid + gameCode + timeStamp +
                    SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
            val sign = SignUtils.sign(signStr)
            val bundle = Bundle(16)
            bundle.putString(
                "gameId",
                SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
            )
            bundle.putString("gameCode", gameCode)
            bundle.putString("timeStamp", timeStamp)
            bundle.putString("sign", sign)
            bundle.putString("gameServerId", roleData.serverId)
            bundle.putString("loginName", account)
            bundle.putString("uid", uid)
            bundle.putString("roleId", roleData.roleId)
            bundle.putString("roleName", roleData.roleName)
            val requestManager = NetRequestManager.getInstance()
            val request = NetRequest.obtain<JSONObject>()
            request.setRequestType(NetRequest.TYPE_FORM)
            request.setUrl(GlobalURLConstant.reportCreateCharacterUrl)
            request.setRequestMethod(NetRequest.METHOD_POST)
            request.setParams(RequestEntity.obtain(bundle))
            request.callback = object : NetCallback<JSONObject> {
                override fun callbackSuccess(result: JSONObject?) {
                    if (result != null && result.optInt("result") == 1) {
                        LogHelper.i(TAG, "reportCreateCharacter Enter Server Success!")
                    } else {
                        LogHelper.w(
                            TAG,
                            "reportCreateCharacter fail msg = " + result?.optString("msg")
                        )
                    }
                }

                override fun callbackError(error: String) {
                    LogHelper.w(TAG, "reportCreateCharacter net error msg = $error")
                    // The role and the error text are reported to the monitor before the request
                    // is saved.
                    RiverDataMonitor.getInstance()
                        .trackCreateCharacterFailed(roleData, 10001, error)
                    // keep the request so it can be sent again later
                    DataStore.getInstance()
                        .saveRequest(
                            "createCharacter",
                            RequestEntity.obtain(bundle)
                        )
                }
            }
            requestManager.send(request)
        }
    }
}
