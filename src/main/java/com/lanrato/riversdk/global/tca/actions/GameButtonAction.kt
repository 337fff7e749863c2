/*
 * A trigger action that passes the server's "gameButton" config to GameButtonManager and calls
 * back to the game when a trigger fires. The action runs at stage 2 and is not repeatable.
 * isActivated holds only when a non-empty config was parsed.
 */
package com.lanrato.riversdk.global.tca.actions

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.gamebtn.GameButtonManager
import com.lanrato.riversdk.action.TriggerAction
import org.json.JSONObject

class GameButtonAction(actionName: String) : TriggerAction(actionName) {
    private val TAG = "GameButtonAction"
    private var gameBtnInfo: JSONObject? = null
    private var roleData: RoleData? = null

    override fun getStage(): Int {
        return 2
    }

    override fun getTag(): String {
        return TAG
    }

    override fun process(context: Context, trigger: Trigger) {
        // process returns silently when the context is not a valid activity.
        if (!isValidActivity(context)) {
            return
        }
        GameButtonManager.gameButtonCallback2Game(context)
    }

    override fun isRepeatable(): Boolean {
        return false
    }

    override fun parseParams(triggerMode: Int, root: JSONObject?, params: Any?) {
        // 保存入参
        roleData = params as? RoleData
        // A null root leaves the earlier gameBtnInfo in place. An empty object becomes null, for
        // example {"gameButton":{}}.
        if (root != null) {
            gameBtnInfo = parseJSON("gameButton", root)
                ?.let { if (it.length() > 0) it else null }
                ?.let { e ->
                    // gameBtnConfig 中没有添加这个标记，所以通过 json 中添加了这个字段
                    e.put("triggerMode", triggerMode)
                    e
                }
        }
        LogHelper.i(TAG, "mode=$triggerMode gameBtnInfo:${StringUtils.toSafeString(gameBtnInfo)}")
    }

    override fun isActivated(): Boolean {
        return gameBtnInfo != null
    }

    override fun init(context: Context?) {
        // Nothing is configured when no config was parsed.
        gameBtnInfo?.let {
            // 业务逻辑：调 sdk 接口传 json 参数
            GameButtonManager.setGameBtnConfig(context, 1, it)
        }
    }
}
