/*
 * Default privacy provider. It builds a GlobalPrivacyDialog bound to the caller's listener and
 * asks for the reject dialog.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.login.view.dialog.GlobalPrivacyDialog

/**
 * 隐私弹窗展示的接口适配
 */
open class DefaultPrivacyDialogProvider : PrivacyDialogProvider() {

    override fun getPrivacyDialog(activity: Activity, listener: ButtonClickListener): BaseDialog? {
        return GlobalPrivacyDialog(activity, listener)
    }

    /**
     * Answers true on every call; subclasses override this to turn the reject dialog off.
     */
    override fun needShowRejectPrivacyDialog(): Boolean {
        return true
    }

}
