/*
 * A trigger action that keeps the server's "sdkPopup" config and role, and passes the config to
 * GlobalPopupManager. process shows the popup for the trigger's action id and event.
 * getRequestParams adds role fields to the manager's popup request bundle. The action runs at
 * stage 2.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.popup.GlobalPopupManager
import com.lanrato.riversdk.action.TriggerAction
import org.json.JSONObject

class PopupAction(actionName: String) : TriggerAction(actionName) {
    private val TAG = "GlobalPopupAction"
    private var popInfo: JSONObject? = null
    private var roleData: RoleData? = null

    override fun getStage(): Int {
        return 2
    }

    override fun getTag(): String {
        return TAG
    }

    override fun process(context: Context, trigger: Trigger) {
        if (!isValidActivity(context)) return
        GlobalPopupManager
            .tcaPopupWindowByActionId(
                context as Activity,
                trigger.tcaActionId.toString(),
                trigger.getEventName(),
                trigger.eventValue
            )
    }

    override fun parseJSON(key: String, data: JSONObject?): JSONObject? {
        return data?.optJSONObject(key)
    }

    override fun parseParams(triggerMode: Int, root: JSONObject?, params: Any?) {
        // 保存入参
        roleData = params as? RoleData
        if (root != null) {
            // Unlike the app-score and game-button actions, an empty object is kept here, only
            // without triggerMode. For example, {"sdkPopup":{}} makes isActivated true.
            popInfo = parseJSON("sdkPopup", root)?.also {
                if (it.length() > 0) {
                    it.put("triggerMode", triggerMode)
                }
            }
        }
        LogHelper.i(TAG, "mode=$triggerMode popInfo:${StringUtils.toSafeString(popInfo)}")
    }

    override fun isActivated(): Boolean {
        return popInfo != null
    }

    override fun init(context: Context?) {
        // This runs even when popInfo is null, so the manager receives null. It uses the current
        // activity, not the given context.
        GlobalPopupManager.setPopupConfig(RiverSDKApplicationProxy.getCurrentActivity(), popInfo)
    }

    override fun getRequestParams(params: Any?): Bundle {
        // 保存入参
        roleData = params as? RoleData
        var popParams: Bundle = GlobalPopupManager.popupConfigParams
        roleData?.let {
            popParams.putString("roleId", it.roleId)
            popParams.putString("roleLevel", it.roleLevel)
            popParams.putString("serverId", it.serverId)
            popParams.putString("roleName", it.roleName)
            popParams.putString("castleLevel", it.castleLevel)
            popParams.putString("vipLevel", it.vipLevel)
            popParams.putString("diamonds", it.diamonds)
        }
        return popParams
    }
}
