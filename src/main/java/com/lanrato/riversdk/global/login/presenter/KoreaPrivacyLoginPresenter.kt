/*
 * Adds two tracking calls to the base presenter for the Korean privacy flow, each sending a
 * "custom_sdk_ui" event with the pressed button under "button" and telling the privacy dialog
 * ("privacy_kr_dialog") from the pre-login view ("pre_loginview").
 */
package com.lanrato.riversdk.global.login.presenter

import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import java.util.HashMap

/**
 * 韩国隐私界面的presenter
 */
class KoreaPrivacyLoginPresenter : GlobalLoginPresenter() {
    /**
     * 隐私界面显示的打点
     */
    fun trackShowKoreaPrivacy(buttonValue: String) {
        val trackParams = HashMap<String, Any>(4)
        trackParams.put("button",buttonValue)
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "privacy_kr_dialog", trackParams)
    }
    /**
     * 韩国登录界面显示的打点
     */
    fun trackShowKoreaPrivacyLoginDialog(buttonValue: String) {
        val trackParams = HashMap<String, Any>(4)
        trackParams.put("button",buttonValue)
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "pre_loginview", trackParams)
    }
}
