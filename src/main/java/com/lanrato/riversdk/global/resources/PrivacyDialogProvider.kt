package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * 隐私弹窗展示的接口适配
 */
abstract class PrivacyDialogProvider : ResourceStrategy() {

    /**
     * 获取隐私弹窗实例
     */
    abstract fun getPrivacyDialog(activity: Activity, listener: ButtonClickListener): BaseDialog?

    /**
     * 否需要显示拒绝的隐私弹窗
     */
    abstract fun needShowRejectPrivacyDialog(): Boolean

}
