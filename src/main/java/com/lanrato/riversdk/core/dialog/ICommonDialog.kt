/*
 * Declares the contract for every dialog the SDK can show, which CommonDialogManager both
 * implements and delegates to. Each method takes a nullable Activity or Context plus the texts,
 * resource ids, params and listeners that dialog needs. Results come back only through those
 * listeners, never as return values. Two methods have empty default bodies, so implementers may
 * skip them; all others must be provided.
 */
package com.lanrato.riversdk.core.dialog

import android.app.Activity
import android.content.Context
import android.widget.RadioGroup
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.customdialog.CustomDialogAction
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog

interface ICommonDialog {

    fun showAgeClassificationDialog(activity: Activity?,
                                    confirmListener: ((RadioGroup) -> Unit)?)

    fun showBetweenAgeDialog(activity: Activity?,
                             confirmListener: CommonDialogManager.IConfirmListener?,
                             cancelListener: CommonDialogManager.ICancelListener?)

    fun showCustomDialog(activity: Activity?, dialogParams: DialogParams?, action: CustomDialogAction?)

    fun showGameReviewEmptyDialog(activity: Activity?, msg: String)

    fun showGameReviewResultDialog(activity: Activity?, msg: String)

    fun showLackPermissionDialogIfNeed(context: Context?, themeColor: Int, type: PurchaseErrorTipDialog.Type?, text: String, buttonText: String)

    /**
     * The default body does nothing, so an implementation that does not override this shows no
     * permission dialog.
     */
    fun showPermissionDialog(activity: Activity?){

    }

    fun showPurchaseErrorDialog(activity: Activity?, params: PurchaseErrorTipDialog.PurchaseErrorParams)

    fun showRefusePrivacyDialog(activity: Activity?, content: String?, clickListener: ButtonClickListener?)

    fun showResupplyDialog(activity: Activity?,
                           contentResId:Int,
                           confirmTextResId: Int,
                           cancelTextResId: Int,
                           listener: ButtonClickListener?)

    /**
     * This DialogParams is the review package's class, distinct from the customdialog DialogParams
     * used by showCustomDialog.
     */
    fun showReviewDialog(activity: Activity?, params: com.lanrato.riversdk.core.review.view.DialogParams?)

    fun showUnderAgeDialog(activity: Activity?, confirmListener: CommonDialogManager.IConfirmListener?)

    fun showUpgradeDialog(activity: Activity?,
                          title: String,
                          content: String,
                          confirmText: String,
                          confirmListener: CommonDialogManager.IConfirmListener?)

    /**
     * Empty by default, like showPermissionDialog; an implementation must override it for anything
     * to appear.
     */
    fun showWriteUserInfoDialog(activity: Activity?){

    }

}
