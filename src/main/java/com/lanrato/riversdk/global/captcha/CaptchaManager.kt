/*
 * Handles a behavior captcha that interrupts a network request. dealCaptchaVerify shows a web
 * captcha dialog and stores a copy of the intercepted request. Later, dealCaptchaVerifyResult acts
 * on the dialog's result. On success it resends the stored request with the captcha ticket and
 * random string added. On failure it reports an error to the login callback and tracks it. On
 * cancel it reports a user-cancel error, tracks it and dismisses the dialog. Because the stored
 * request is shared state, dealCaptchaVerify must run before a result is handled.
 */
package com.lanrato.riversdk.global.captcha

import android.app.Activity

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.callback.CallbackHelper
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequest
import com.lanrato.riversdk.core.util.LocaleUtils
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog
import com.lanrato.riversdk.global.model.CaptchaVerifyResult
import com.lanrato.riversdk.global.model.RequestData

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale

/**
 * 行为验证码管理类
 */
object CaptchaManager {
    /**
     * The dialog is held weakly, so this reference does not keep it alive. It is assigned inside
     * the main-thread block, so just after showCaptchaDialog returns it may still be null or still
     * point to the previous dialog.
     */
    internal var globalWebCaptchaDialogWR: WeakReference<GlobalWebCaptchaDialog>? = null
    /**
     * Only the most recent intercepted request is kept, and each call to dealCaptchaVerify
     * overwrites it.
     */
    private var lastRequestData: RequestData? = null

    /**
     * Keyed by country code, not by language. For example, a locale whose country is NL maps to
     * en.
     */
    private val LANGUAGE_MAP: Map<String, String> = mapOf(
        "CN" to "zh-cn",
        "TW" to "zh-tw",
        "SA" to "ar",
        "ID" to "id",
        "NL" to "en"
    )

    /**
     * Passes the action to TaskExecutor's runOnMainThread; both showing and dismissing the dialog
     * go through it.
     */
    private fun dealInMainThread(action: () -> Unit) {
        TaskExecutor.getInstance().runOnMainThread { action.invoke() }
    }

    private fun showCaptchaDialog(activity: Activity?) {
        // With a null activity no dialog is shown, but dealCaptchaVerify still stores the request.
        if (activity == null) return
        dealInMainThread {
            val dialog = GlobalWebCaptchaDialog(activity)
            globalWebCaptchaDialogWR = WeakReference(dialog)
            dialog.show()
        }
    }

    private fun dismissCaptchaDialog() {
        dealInMainThread {
            // Does nothing if no dialog was ever shown or if its reference has been cleared.
            globalWebCaptchaDialogWR?.get()?.dismiss()
        }
    }

    private fun doCaptchaVerifyCancel(activity: Activity?, appId: String?) {
        // The login callback is notified only when one is registered. If it is not an SDKCallback,
        // the safe cast yields null, and that null is passed to notifyError.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) as? SDKCallback
            // Code -1 marks a user cancel, while a failed verification uses 0.
            CallbackHelper.notifyError(-1, ResourceUtils.getString(activity, "r1_user_cancel"), callback)
        }
        RiverDataMonitor.getInstance().trackCaptchaVerifyCancel(appId)
        dismissCaptchaDialog()
    }

    private fun doCaptchaVerifyFail(appId: String?, errorCode: String?, errorMessage: String?) {
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) as? SDKCallback
            CallbackHelper.notifyError(0, "doCaptchaVerifyFail,errorCode:" + errorCode + ",errorMessage:" + errorMessage, callback)
        }

        // Unlike the cancel path, the failure path leaves the dialog open.
        RiverDataMonitor.getInstance().trackCaptchaVerifyFailed(appId, errorCode, errorMessage)
    }

    private fun doCaptchaVerifyRequest(context: Activity?, captchaTicket: String, captchaRandstr: String) {
        // If no request is stored, nothing is sent, but the dialog is still dismissed.
        if (lastRequestData != null) {
            val requestMessage = NetRequest.obtain<Any?>()
            requestMessage.setContext(context)
            requestMessage.setUrl(lastRequestData!!.url)
            requestMessage.setRequestMethod(lastRequestData!!.requestMethod)
            // toMutableMap copies the stored params, so adding the captcha fields leaves the saved
            // RequestData unchanged. For example, {uid=1} is sent as {uid=1, tcCaptchaTicket=…,
            // tcCaptchaRandstr=…}.
            val params = lastRequestData!!.params.toMutableMap()
            params["tcCaptchaTicket"] = captchaTicket
            params["tcCaptchaRandstr"] = captchaRandstr
            requestMessage.setParams(params)
            requestMessage.setShowProgress(lastRequestData!!.isShowProgress)
            // The response goes to the same NetCallback that the intercepted request carried.
            requestMessage.setCallback(lastRequestData!!.callback)

            NetRequestManager.getInstance().send(requestMessage)
        }
        dismissCaptchaDialog()
    }

    fun dealCaptchaVerify(activity: Activity?, netRequestMessage: NetRequest<*>, realCallback: NetCallback<*>) {
        showCaptchaDialog(activity)

        // The entries are copied into a new HashMap, so the stored data does not share the
        // request's own map.
        val params: MutableMap<String, String> = HashMap<String, String>()
        params.putAll(netRequestMessage.getParams())

        lastRequestData = RequestData(
            netRequestMessage.getUrl(),
            netRequestMessage.getRequestMethod(),
            params, netRequestMessage.isShowProgress(),
            realCallback
        )
    }

    fun dealCaptchaVerifyResult(activity: Activity, captchaResult: CaptchaVerifyResult) {
        if (captchaResult == CaptchaVerifyResult.SUCCESS) {
            doCaptchaVerifyRequest(activity, captchaResult.captchaTicket, captchaResult.captchaRandstr) // 验证成功需要重新发起请求
        } else if (captchaResult == CaptchaVerifyResult.FAIL) {
            doCaptchaVerifyFail(captchaResult.appId, captchaResult.errorCode, captchaResult.errorMessage)
        } else if (captchaResult == CaptchaVerifyResult.CANCEL) {
            doCaptchaVerifyCancel(activity, captchaResult.appId)
        }
    }

    /**
     * The integer locale is converted to a Locale and its country is looked up. For example,
     * country TW gives zh-tw, while a country missing from the map, such as US, falls back to the
     * locale's language code.
     */
    fun getCaptchaLanguage(appLocale: Int): String {
        val locale: Locale = LocaleUtils.localeOf(appLocale)
        val language: String = if (LANGUAGE_MAP.containsKey(locale.country)) {
            // The containsKey check above ensures the value exists here, so toString never sees a
            // missing entry.
            LANGUAGE_MAP[locale.country].toString()
        } else {
            // 默认使用参数化语言返回值
            locale.language
        }
        return language
    }
}
