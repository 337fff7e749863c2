/*
 * Routes every dialog request through one process-wide object to a swappable ICommonDialog
 * implementation. The object starts with a DefaultDialog and forwards each call unchanged, so a
 * host can replace the look and behaviour of all dialogs at once by calling setCommonDialog. The
 * replacement only affects calls made after it is set. The delegate is nullable: setting null
 * turns every show call into a silent no-op.
 */
package com.lanrato.riversdk.core.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.customdialog.CustomDialogAction
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog

object CommonDialogManager : ICommonDialog {
    /**
     * Current delegate that receives every forwarded call, read fresh on each call so a later
     * setCommonDialog takes effect immediately.
     */
    private var commonDialog : ICommonDialog?

    init {
        // A DefaultDialog is installed when the object is first touched, so dialogs work even if
        // no host ever calls setCommonDialog.
        commonDialog = DefaultDialog()
    }

    /**
     * Replaces the delegate for all later calls; passing null disables every dialog, because each
     * forwarder uses a safe call.
     */
    fun setCommonDialog(commonDialog: ICommonDialog?) {
        this.commonDialog = commonDialog
    }

    /**
     * Callback for the cancel choice; in this code it is only taken by the between-age dialog.
     */
    interface ICancelListener {
        fun onCancel()
    }

    /**
     * Callback for the confirm choice, taken by the between-age, under-age and upgrade dialogs.
     */
    interface IConfirmListener {
        fun onConfirm()
    }

    /**
     * The RadioGroup handed to the callback lets the receiver read which option was picked;
     * DefaultDialog shows nothing here.
     */
    override fun showAgeClassificationDialog(activity: Activity?, confirmListener: ((RadioGroup) -> Unit)?) {
        commonDialog?.showAgeClassificationDialog(activity, confirmListener)
    }

    override fun showBetweenAgeDialog(
        activity: Activity?,
        confirmListener: IConfirmListener?,
        cancelListener: ICancelListener?
    ) {
        commonDialog?.showBetweenAgeDialog(activity, confirmListener, cancelListener)
    }

    override fun showCustomDialog(activity: Activity?, dialogParams: DialogParams?, action: CustomDialogAction?) {
        commonDialog?.showCustomDialog(activity, dialogParams, action)
    }

    override fun showGameReviewEmptyDialog(activity: Activity?, msg: String) {
        commonDialog?.showGameReviewEmptyDialog(activity, msg)
    }

    override fun showGameReviewResultDialog(activity: Activity?, msg: String) {
        commonDialog?.showGameReviewResultDialog(activity, msg)
    }

    override fun showLackPermissionDialogIfNeed(
        context: Context?,
        themeColor: Int,
        type: PurchaseErrorTipDialog.Type?,
        text: String,
        buttonText: String
    ) {
        commonDialog?.showLackPermissionDialogIfNeed(context, themeColor, type, text, buttonText)
    }

    /**
     * With the default delegate this reaches the empty body declared in ICommonDialog, because
     * DefaultDialog does not override it.
     */
    override fun showPermissionDialog(activity: Activity?) {
        commonDialog?.showPermissionDialog(activity)
    }

    override fun showPurchaseErrorDialog(activity: Activity?, params: PurchaseErrorTipDialog.PurchaseErrorParams) {
        commonDialog?.showPurchaseErrorDialog(activity, params)
    }

    override fun showRefusePrivacyDialog(activity: Activity?, content: String?, clickListener: ButtonClickListener?) {
        commonDialog?.showRefusePrivacyDialog(activity, content, clickListener)
    }

    override fun showResupplyDialog(
        activity: Activity?,
        contentResId: Int,
        confirmTextResId: Int,
        cancelTextResId: Int,
        listener: ButtonClickListener?
    ) {
        commonDialog?.showResupplyDialog(activity, contentResId, confirmTextResId, cancelTextResId, listener)
    }

    /**
     * The review dialog's DialogParams is fully qualified because another class with the same
     * simple name, used by showCustomDialog, is already imported.
     */
    override fun showReviewDialog(activity: Activity?, params: com.lanrato.riversdk.core.review.view.DialogParams?) {
        commonDialog?.showReviewDialog(activity, params)
    }

    override fun showUnderAgeDialog(activity: Activity?, confirmListener: IConfirmListener?) {
        commonDialog?.showUnderAgeDialog(activity, confirmListener)
    }

    override fun showUpgradeDialog(
        activity: Activity?,
        title: String,
        content: String,
        confirmText: String,
        confirmListener: IConfirmListener?
    ) {
        commonDialog?.showUpgradeDialog(activity, title, content, confirmText, confirmListener)
    }

    /**
     * Like showPermissionDialog, this falls through to the interface's empty default unless a
     * custom delegate overrides it.
     */
    override fun showWriteUserInfoDialog(activity: Activity?) {
        commonDialog?.showWriteUserInfoDialog(activity)
    }

}
