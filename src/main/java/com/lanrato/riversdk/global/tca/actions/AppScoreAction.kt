/*
 * A trigger action that moves the server's "appScore" review config into GameReviewManager and
 * shows the review dialog when a trigger fires. parseParams keeps the role and the config.
 * isActivated is true only when the config is non-empty. init pushes the config and a link
 * listener to the manager. getRequestParams adds role fields to the manager's review request
 * bundle. The action runs at stage 2 and is not repeatable.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.action.TriggerAction
import org.json.JSONObject

class AppScoreAction(actionName: String) : TriggerAction(actionName) {
    private val TAG = "GlobalAppScoreAction"
    private var scoreInfo: JSONObject? = null
    private var roleData: RoleData? = null

    override fun getStage(): Int {
        return 2
    }

    override fun getTag(): String {
        return TAG
    }

    override fun process(context: Context, trigger: Trigger) {
        // The context is cast to Activity below, so it must pass the activity check first.
        if (!isValidActivity(context)) return
        GameReviewManager.getInstance()
            .tcaShowReviewDialog(context as Activity, trigger.eventName, trigger.eventValue)
    }

    override fun isRepeatable(): Boolean {
        return false
    }

    override fun parseJSON(key: String, data: JSONObject?): JSONObject? {
        return data?.optJSONObject(key)
    }

    override fun parseParams(triggerMode: Int, root: JSONObject?, params: Any?) {
        roleData = params as? RoleData
        // With a null root, scoreInfo keeps its previous value instead of being cleared.
        if (root != null) {
            // An empty object counts as absent. For example, {"appScore":{}} leaves scoreInfo
            // null, so isActivated is false. The put below changes the object inside root itself.
            scoreInfo = parseJSON("appScore", root)
                ?.let { if (it.length() > 0) it else null }
                ?.let { e ->
                    // mark how the score config was triggered
                    e.put("triggerMode", triggerMode)
                    e
                }
        }
        LogHelper.i(TAG, "mode=$triggerMode scoreInfo:${StringUtils.toSafeString(scoreInfo)}")
    }

    override fun isActivated(): Boolean {
        return scoreInfo != null
    }

    override fun init(context: Context?) {
        // When there is no config, init does nothing, so no review config or listener is set.
        scoreInfo?.let {
            GameReviewManager.getInstance().setSDKReviewConfig(context, it)
            // links from the review dialog open in a webview with a direct-login URL
            GameReviewManager.getInstance().setReviewDialogListener { activity, url ->
                GlobalWebViewUtil.openWebView(activity, GlobalWebViewUtil.getDirLoginURL(url))
            }
        }
    }

    override fun getRequestParams(params: Any?): Bundle {
        // roleData is overwritten here even with null. In that case the manager's bundle is
        // returned without role fields.
        roleData = params as? RoleData
        val requestParams = GameReviewManager.getInstance().sdkReviewConfigParams
        return requestParams.apply {
            roleData?.let {
                putString("roleId", it.roleId)
                putString("roleLevel", it.roleLevel)
                putString("serverId", it.serverId)
                putString("roleName", it.roleName)
                putString("castleLevel", it.castleLevel)
                putString("vipLevel", it.vipLevel)
                putString("diamonds", it.diamonds)
            }
        }
    }
}
