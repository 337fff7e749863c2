/*
 * A singleton trigger manager that registers the global trigger actions under string names and
 * asks the server for trigger config at two stages. Stage 1 posts to the union init URL with no
 * role, and stage 2 posts to the enter-server URL with role data. Both build their request body
 * with the inherited getRequestParams before calling requestServer. One URL-based interceptor is
 * created on first use and then shared.
 */
package com.lanrato.riversdk.global.tca

import android.content.Context
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.tca.actions.AppScoreAction
import com.lanrato.riversdk.global.tca.actions.GameButtonAction
import com.lanrato.riversdk.global.tca.actions.PopupAction
import com.lanrato.riversdk.global.tca.actions.PrivacyAction
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.interceptor.TriggerInterceptor
import com.lanrato.riversdk.interceptor.UrlTriggerInterceptor
import com.lanrato.riversdk.core.tca.actions.impl.UploadLogAction
import com.lanrato.riversdk.trigger.BaseTriggerManager

object GlobalTCACoreManager : BaseTriggerManager() {
    private const val TAG = "GlobalTCACoreManager"

    private var interceptor: TriggerInterceptor? = null

    private fun requestServerForInitStage(context: Context?, ext: Map<String, String>?) {
        requestServer(context, 1, null, GlobalURLConstant.apiUnionInitUrl, getRequestParams(1, null, ext))
    }

    private fun requestServerForEnterServerStage(context: Context?, roleData: RoleData?, ext: Map<String, String>?) {
        requestServer(context, 2, roleData, GlobalURLConstant.apiUnionEnterServerUrl, getRequestParams(2, roleData, ext))
    }

    /**
     * Runs once, on first access to the object. Every action except "refreshRiverSdk" is built
     * with the same name it is registered under.
     */
    init {
        // add TriggerAction
        addAction("refreshRiverSdk", RouterUtils.getUIAdapter().getFloatViewAction())
        addAction("sdkPopup",  PopupAction("sdkPopup"))
        addAction("appScore",  AppScoreAction("appScore"))
        addAction("openRule",  PrivacyAction("openRule"))
        addAction("uploadLog", UploadLogAction("uploadLog"))
        addAction("gameButton",  GameButtonAction("gameButton"))
    }

    override fun <T> requestServerUpdateTriggers(context: Context, stage: Int, roleData: T, ext: Map<String, String>?) {
        // Any stage other than 1 or 2 is ignored, so no request is made.
        when (stage) {
            1 -> requestServerForInitStage(context, ext)
            // A roleData that is not a RoleData becomes null, and the request still goes out
            // without role fields.
            2 -> requestServerForEnterServerStage(context, roleData as? RoleData, ext)
        }
    }

    override fun getInterceptor(trigger: Trigger?): TriggerInterceptor? {
        // The trigger argument is not consulted, so every trigger receives the same interceptor
        // instance.
        if (interceptor == null) {
            interceptor = UrlTriggerInterceptor(GlobalURLConstant.TCAInterceptedUrl)
        }
        return interceptor
    }

    override fun getTag(): String {
        return TAG
    }
}
