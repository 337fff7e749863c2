/*
 * Supplies the global SDK's versions of the dialog hooks from DefaultDialog. Each method looks up
 * layouts, views and strings by resource name through ResourceUtils, builds a fresh dialog, wires
 * its buttons and shows it right away. Most dialogs use AlertDialogBuilder; the notification
 * permission and refuse-privacy prompts use their own dialog classes. Button handlers pass the
 * click to the caller's listener when one is given, and the AlertDialogBuilder handlers then
 * dismiss the dialog. Nothing is kept between calls, so each call shows a new, independent dialog.
 */
package com.lanrato.riversdk.global.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.widget.RadioGroup
import android.widget.TextView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.dialog.DefaultDialog
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.core.util.NotificationUtils
import com.lanrato.riversdk.core.view.AlertDialogBuilder
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.firebase.GlobalNoticePermDialog
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.view.dialog.RefusePrivacyDialog

class GlobalDialog : DefaultDialog() {

    /**
     * The chosen age is not read here. The RadioGroup itself goes to confirmListener, which must
     * read the checked button. Confirm is the only button this dialog gets.
     */
    override fun showAgeClassificationDialog(activity: Activity?, confirmListener: ((RadioGroup) -> Unit)?) {
        val dialog = AlertDialogBuilder(activity)

        val view = LayoutInflater.from(activity).inflate(
            ResourceUtils.getLayoutId(
                activity,
                "g1_sdk_age_classification_dialog_layout"
            ), null
        )
        // The inflated layout must contain a RadioGroup named rg_age. A missing view makes this
        // cast throw before the dialog is shown.
        val rgAge: RadioGroup =
            view.findViewById(ResourceUtils.getResourceId(activity, "rg_age")) as RadioGroup
        dialog.setView(view)
        dialog.setPositiveButton(
            ResourceUtils.getString(
                activity,
                "g1_sdk_dialog_confirm_btn_text"
            )
        ) {
            if (confirmListener != null) {
                confirmListener(rgAge)//点击确认按钮回调
            }
            // Dismiss runs after the listener, so the listener reads the radio group while the
            // dialog is still up.
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * A yes/no prompt about parental agreement. It reuses the generic tip layout and only swaps in
     * the title and message text.
     */
    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?,
        cancelListener: CommonDialogManager.ICancelListener?
    ) {
        val dialog = AlertDialogBuilder(activity)
        val view = LayoutInflater.from(activity).inflate(
            ResourceUtils.getLayoutId(
                activity,
                "r1_sdk_tip_dialog_content_layout"
            ), null
        )
        // Both views are looked up by name and written to straight away, so the tip layout must
        // define tv_title and tv_message.
        val tvTitle = view.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_title"))
        val tvMsg = view.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_message"))
        tvTitle.text = ResourceUtils.getString(activity, "g1_sdk_dialog_notice")
        tvMsg.text = ResourceUtils.getString(activity, "g1_sdk_with_parents_agreement")
        dialog.setView(view)
        dialog.setPositiveButton(
            ResourceUtils.getString(
                activity,
                "g1_sdk_yes"
            )
        ) {
            // yes
            if (confirmListener != null) {
                confirmListener.onConfirm()//点击确认按钮回调
            }
            dialog.dismiss()
        }
        dialog.setNegativeButton(
            ResourceUtils.getString(
                activity,
                "g1_sdk_no"
            )
        ) {
            // no
            if (cancelListener != null) {
                cancelListener.onCancel()//点击取消按钮回调
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Confirm opens the notification permission settings for this activity. Cancel does nothing.
     */
    override fun showPermissionDialog(activity: Activity?) {
        val builder = NoticePermissionDialog.Builder()
        builder.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title")
        builder.content =
            ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content")
        builder.btnText = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text")

        // Unlike the other methods, this one needs a non-null activity. A null activity throws
        // here.
        val dialog: BaseDialog = GlobalNoticePermDialog(activity!!, builder)
        builder.clickListener = object : ButtonClickListener() {
            override fun onConfirm() {
                NotificationUtils.openPermissionSettings(activity)
            }

            override fun onCancel() {}
        }

        dialog.show()
    }

    override fun showRefusePrivacyDialog(
        activity: Activity?,
        content: String?,
        clickListener: ButtonClickListener?
    ) {
        // A null activity shows nothing, and neither listener is ever called.
        if (activity != null) {
            // The wrapper forwards both buttons and allows clickListener to be null.
            val dialog = RefusePrivacyDialog(activity, content, object :
                ButtonClickListener() {
                override fun onCancel() {
                    clickListener?.onCancel()
                }

                override fun onConfirm() {
                    clickListener?.onConfirm()
                }
            })
            dialog.show()
        }
    }

    /**
     * A single-button notice that the game cannot continue. Confirm is passed to the listener,
     * then the dialog closes.
     */
    override fun showUnderAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?
    ) {
        val dialog = AlertDialogBuilder(activity)
        dialog.setTitle(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
        dialog.setMessage(ResourceUtils.getString(activity, "g1_sdk_cant_continue_game"))
        dialog.setPositiveButton(
            ResourceUtils.getString(
                activity,
                "g1_sdk_dialog_confirm_btn_text"
            )
        ) {
            if (confirmListener != null) {
                confirmListener.onConfirm()//点击确认按钮回调
            }
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun showWriteUserInfoDialog(activity: Activity?) {
        val dialog = AlertDialogBuilder(activity)
        dialog.setTitle(ResourceUtils.getString(activity, "g1_sdk_tip"))
        dialog.setMessage(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"))
        dialog.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_write")) {
            // The write-info page only opens when there is an activity. With a null activity the
            // button just dismisses the dialog.
            activity?.let { GlobalLoginManager.openWriteUserInfoPage(it) }
            dialog.dismiss()
        }
        dialog.show()
    }
}
