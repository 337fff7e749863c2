/*
 * Supplies the default login-error dialog. The dialog has a notice title, the given message, a
 * confirm button carrying the link with public parameters added, and a second button. It is shown
 * right away, and link opens go either to the system browser or to the global web view.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.model.BtnParams
import com.lanrato.riversdk.core.customdialog.model.ContentParams
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.customdialog.model.TitleParams
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

open class DefaultUIAdapter : UIAdapter() {

    override fun showLoginErrorDialog(
        activity: Activity,
        msg: String,
        btnText: String,
        link: String
    ) {
        val titleParams =
            TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
        val contentParams = ContentParams().setText(msg)
        // Public parameters are appended to the link before it is stored. The "openWebview" action
        // string travels with it to CustomDialog.
        val confirmBtnParams = BtnParams().setText(btnText)
            .setLink(GlobalWebViewUtil.putPublicParams2URL(link))
            .setAction("openWebview")
        val cancelBtnParams =
            BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
        val params = DialogParams().setTitleParams(titleParams)
            .setContentParams(contentParams).setConfirmBtnParams(confirmBtnParams)
            .setCancelBtnParams(cancelBtnParams)
        // The lambda's activity and link shadow the outer parameters. isBrowser picks the system
        // browser; otherwise the global web view opens with no extra bundle.
        CustomDialog(activity, params).setOpenLinkAction { activity, link, isBrowser ->
            if (isBrowser) {
                WebViewUtil.openBrowser(activity, link)
            } else {
                GlobalWebViewUtil.openWebView(activity, link, null)
            }
        }
            .show()
    }
}
