/*
 * A stage 1 action that reads the init response and stores the privacy rule style and the custom
 * dialog rule. It also registers a handler that the custom dialog uses to open links in a browser
 * or a webview. The privacy rule stored here through GlobalLoginDao.setShowPrivacyRule is the
 * value GlobalEnvReportTask reads back when it derives dmaType. process does nothing, so all work
 * happens in init.
 */
package com.lanrato.riversdk.global.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.customdialog.CustomDialogAction
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.action.TriggerAction
import org.json.JSONObject

class PrivacyAction(actionName: String) : TriggerAction(actionName) {
    private val TAG = "PrivacyAction"
    private var serverInfo: JSONObject? = null

    override fun getStage(): Int {
        return 1
    }

    override fun getTag(): String {
        return TAG
    }

    override fun process(context: Context?, trigger: Trigger?) {
        // no-op
    }

    override fun parseParams(triggerMode: Int, root: JSONObject?, params: Any?) {
        // 保存入参
        if (root == null) return
        serverInfo = parseJSON("", root)
        LogHelper.i(tag, "serverInfo:${StringUtils.toSafeString(serverInfo)}")
    }

    override fun isActivated(): Boolean {
        return serverInfo != null
    }

    override fun init(context: Context?) {
        serverInfo?.let {
            setSDKInitInfo(context, serverInfo)
        }
    }

    private fun setSDKInitInfo(context: Context?, data: JSONObject?) {
        LogHelper.d(TAG, "setSDKInitInfo context=$context data=$data")
        if (data != null) {
            // optInt gives 0 for a missing key. A missing RULE_STYLE stores rule 0, which keeps
            // DMA state "2" as "2" in the environment report.
            val privacyRule = data.optInt("RULE_STYLE")
            val customDialogRule = data.optInt("CUSTOM_DIALOG")
            LogHelper.d(TAG, "setSDKInitInfo privacyRule=$privacyRule, customDialogRule=$customDialogRule")
            GlobalLoginDao.setShowPrivacyRule(
                context, privacyRule
            )
            CustomDialogManager.setCustomDialogRule(context, customDialogRule)

            // A new listener is registered on each init that has config. Both methods append
            // public params before any direct-login wrapping, so the params end up inside the URL
            // that is wrapped.
            CustomDialogManager.getInstance().registerCustomDialogActionListener(object :
                CustomDialogAction {
                override fun openBrowser(
                    activity: Activity,
                    url: String,
                    needLogin: Boolean,
                    appendParams: Boolean
                ) {
                    var mUrl = url
                    if(appendParams){
                        mUrl = GlobalWebViewUtil.putPublicParams2URL(url)
                    }
                    // Example: with appendParams true and needLogin false, the URL gets only the
                    // public params.
                    val targetUrl =
                        if (needLogin) GlobalWebViewUtil.getDirLoginURL(mUrl) else mUrl
                    WebViewUtil.openBrowser(activity, targetUrl)
                }

                override fun openWebview(
                    activity: Activity,
                    url: String,
                    needLogin: Boolean,
                    appendParams: Boolean,
                    configBundle: Bundle?
                ) {
                    var mUrl = url
                    if(appendParams){
                        mUrl = GlobalWebViewUtil.putPublicParams2URL(url)
                    }
                    val targetUrl =
                        if (needLogin) GlobalWebViewUtil.getDirLoginURL(mUrl) else mUrl
                    // Unlike openBrowser, this opens the in-app webview and forwards the optional
                    // config bundle.
                    GlobalWebViewUtil.openWebView(activity, targetUrl, configBundle)
                }
            })
        }
    }
}
