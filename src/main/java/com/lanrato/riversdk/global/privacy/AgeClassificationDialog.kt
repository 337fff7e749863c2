/*
 * Shows the age-classification dialog and turns the chosen radio button into a callback and an
 * analytics event. show opens the dialog only for a valid activity, after recording a UI-show. On
 * confirm, the above-age choice calls satifyRequiredAge at once; the other two choices open a
 * follow-up dialog whose buttons decide the callback. Each confirm logs its key under
 * custom_age_classification, and the parental-consent dialog logs a second event for its own
 * answer.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * @Desc: 年龄分级弹窗
 */
class AgeClassificationDialog(private val activity: Activity, private val callback: AgeClassificationCallback) {

    fun show() {
        if (TimeUtils.isActivityValid(activity)) {
            RiverDataMonitor.getInstance()
                .trackUIShow(AgeClassificationDialog@ this)
            showAgeClassificationDialog(activity)
        }
    }

    /**
     * 显示年龄分级弹窗
     */
    private fun showAgeClassificationDialog(activity: Activity) {
        CommonDialogManager.showAgeClassificationDialog(activity) {
            // Stays "adult_age" for the above-age choice and for any id matching none of the three
            // branches; in the unmatched case no callback is made.
            var confirmKey = "adult_age"//成年人
            when (it.checkedRadioButtonId) {
                // Ids are resolved by name on each confirm, and the first matching branch wins.
                ResourceUtils.getResourceId(activity, "rb_under_age") -> {//年龄不足
                    // The callback is deferred until the user confirms the follow-up dialog, which
                    // opens before the event below is logged.
                    showUnderAgeDialog(activity, callback)
                    confirmKey = "under_required_age"
                }
                ResourceUtils.getResourceId(activity, "rb_between_age") -> {//需要获得监护人同意
                    showBetweenAgeDialog(activity, callback)
                    confirmKey = "need_parent_agreement_age"
                }
                ResourceUtils.getResourceId(activity, "rb_above_age") -> {//大于年龄，没有阻碍
                    callback.satifyRequiredAge()
                }
            }
            RiverDataMonitor.getInstance()
                    .trackEvent("custom_age_classification", confirmKey, HashMap(0))
        }
    }

    /**
     * 显示年龄不足弹窗
     */
    private fun showUnderAgeDialog(activity: Activity, callback: AgeClassificationCallback) {
        CommonDialogManager.showUnderAgeDialog(activity, object : CommonDialogManager.IConfirmListener {
            override fun onConfirm() {
                callback.underRequiredAge()
            }
        })

    }

    /**
     * 显示需要监护人同意的弹窗
     */
    private fun showBetweenAgeDialog(activity: Activity, callback: AgeClassificationCallback) {
        CommonDialogManager.showBetweenAgeDialog(activity, object : CommonDialogManager.IConfirmListener{
            override fun onConfirm() {
                RiverDataMonitor.getInstance()
                        .trackEvent("custom_age_classification", "with_parent_agreement", HashMap(0))
                callback.satifyRequiredAge()

            }
        }, object : CommonDialogManager.ICancelListener {
            override fun onCancel() {
                RiverDataMonitor.getInstance()
                        .trackEvent("custom_age_classification", "without_parent_agreement", HashMap(0))
                callback.underRequiredAge()
            }

        })

    }
}
