package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

/**
 * The DMA consent page, shown like GlobalWebPrivacyDialog. Its confirm passes the consent the
 * user chose to the listener's onConfirm(String).
 */
class GlobalWebDMADialog(activity: Activity, listener: ButtonClickListener?) :
    GlobalWebPrivacyDialog(activity, listener) {

    override val url: String
        get() = GlobalWebViewUtil.getDMAServicesUrl()

    override fun onAgreed(params: String?) {
        listener?.onConfirm(params ?: "")
    }
}
