/*
 * A trigger action that hands the server's "riverSdk" function config, together with the role, to
 * GlobalFloatViewManager to show the float view. All work happens in init, because process does
 * nothing. The action runs at stage 2.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import com.lanrato.riversdk.global.floatview.utils.FloatViewNetRequestUtils
import com.lanrato.riversdk.action.TriggerAction
import org.json.JSONObject

class FloatViewAction(actionName: String) : TriggerAction(actionName) {
    private val TAG = "GlobalFloatViewAction"
    private var functionInfo: JSONObject? = null
    private var roleData: RoleData? = null

    override fun getTag(): String {
        return TAG
    }

    override fun process(context: Context, trigger: Trigger) {
        // no-op
    }

    override fun getStage(): Int {
        return 2
    }

    override fun parseParams(triggerMode: Int, root: JSONObject?, params: Any?) {
        // 保存入参
        this.roleData = params as? RoleData

        // Unlike the other actions, this one neither checks root for null nor drops an empty
        // object. isActivated therefore rests only on what the inherited parseJSON returns.
        this.functionInfo = parseJSON("riverSdk", root)
        LogHelper.i(TAG, "mode=$triggerMode functionInfo:${StringUtils.toSafeString(functionInfo)}")
    }

    override fun isActivated(): Boolean {
        return functionInfo != null
    }

    override fun init(context: Context?) {
        if (functionInfo != null) {
            // If the context is not an Activity, the current activity is used instead.
            val activity =
                context as? Activity ?: RiverSDKApplicationProxy.getCurrentActivity()
            // Without a valid activity, both the manager init and the show call are skipped, but
            // functionInfo stays set.
            if (TimeUtils.isActivityValid(activity)) {
                // 先用于控制悬浮按钮的显示/隐藏
                GlobalFloatViewManager.init(activity)
                GlobalFloatViewManager.saveInfoAndShow(activity, roleData, functionInfo)
            }
        }
    }

    override fun getRequestParams(params: Any?): Bundle {
        // 保存入参
        this.roleData = params as? RoleData

        // The function-list params are built from the role first, and the role fields are then
        // written on top. A null role leaves that bundle as built.
        var functionParams: Bundle = FloatViewNetRequestUtils.getFunctionListParams(roleData)
        roleData?.let {
            functionParams.putString("roleId", it.roleId)
            functionParams.putString("roleLevel", it.roleLevel)
            functionParams.putString("serverId", it.serverId)
            functionParams.putString("roleName", it.roleName)
            functionParams.putString("castleLevel", it.castleLevel)
            functionParams.putString("vipLevel", it.vipLevel)
            functionParams.putString("diamonds", it.diamonds)
        }
        return functionParams
    }
}
