/*
 * Supplies the built-in implementation that CommonDialogManager installs until a host replaces it.
 * Most methods build a concrete dialog, configure it with chained setters and show it at once. The
 * age, under-age and privacy-refusal methods deliberately show nothing. The permission and
 * user-info methods are not overridden, so they keep the interface's empty defaults. The class is
 * open, so a host can subclass it, override only the dialogs it wants to change and keep the rest.
 */
package com.lanrato.riversdk.core.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.CustomDialogAction
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog
import com.lanrato.riversdk.core.review.view.GameReviewDialog
import com.lanrato.riversdk.core.review.view.GameReviewEmptyDialog
import com.lanrato.riversdk.core.review.view.GameReviewResultDialog
import com.lanrato.riversdk.core.view.AlertDialogBuilder

open class DefaultDialog : ICommonDialog {

    /**
     * Left empty so that age classification is shown only when a host supplies its own
     * implementation.
     */
    override fun showAgeClassificationDialog(activity: Activity?, confirmListener: ((RadioGroup) -> Unit)?) {
        // No-op by default
    }

    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: CommonDialogManager.IConfirmListener?,
        cancelListener: CommonDialogManager.ICancelListener?
    ) {
        // No-op by default
    }

    /**
     * Link clicks inside the custom dialog are handed back through the callback set below. A null
     * action makes those clicks do nothing.
     */
    override fun showCustomDialog(activity: Activity?, dialogParams: DialogParams?, action: CustomDialogAction?) {
        CustomDialog(activity, dialogParams)
            .setOpenLinkAction {
                context, url, isPopUpBrowser ->
                if (isPopUpBrowser) {
                    action?.openBrowser(context, url, true, true)
                } else {
                    action?.openWebview(context, url, true, true, null)
                }
            }
            .setTag("prompt_user_dialog")
            .show()
    }

    override fun showGameReviewEmptyDialog(activity: Activity?, msg: String) {
        GameReviewEmptyDialog(activity, msg).show()
    }

    override fun showGameReviewResultDialog(activity: Activity?, msg: String) {
        GameReviewResultDialog(activity, msg).show()
    }

    /**
     * No condition is checked here: despite "IfNeed", each call builds and shows the tip dialog
     * with the given theme colour, type and texts.
     */
    override fun showLackPermissionDialogIfNeed(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        text: String,
        buttonText: String
    ) {
        PurchaseErrorTipDialog(context, themeColor, type).setText(text).setButtonText(buttonText).show()
    }

    /**
     * The static helper on PurchaseErrorTipDialog builds and shows the dialog from the params
     * object.
     */
    override fun showPurchaseErrorDialog(activity: Activity?, params: PurchaseErrorTipDialog.PurchaseErrorParams) {
        PurchaseErrorTipDialog.showDialog(activity, params)
    }

    override fun showRefusePrivacyDialog(activity: Activity?, content: String?, clickListener: ButtonClickListener?) {
        // No-op by default
    }

    /**
     * The three Int arguments are resource ids, not literal text. They are passed straight to the
     * ResupplyDialog setters.
     */
    override fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: ButtonClickListener?
    ) {
        ResupplyDialog(activity)
            .setCanceled(false)
            .setContent(contentResId)
            .setClickListener(confirmTextResId, cancelTextResId, listener)
            .show()
    }

    override fun showReviewDialog(activity: Activity?, params: com.lanrato.riversdk.core.review.view.DialogParams?) {
        GameReviewDialog(activity, params).show()
    }

    override fun showUnderAgeDialog(activity: Activity?, confirmListener: CommonDialogManager.IConfirmListener?) {
        // No-op by default
    }

    /**
     * Builds an alert that has only a positive button. A null confirmListener means the click
     * triggers nothing from this code.
     */
    override fun showUpgradeDialog(
        activity: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: CommonDialogManager.IConfirmListener?
    ) {
        AlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(confirmText) {
                confirmListener?.onConfirm()
            }.show()
    }
}
