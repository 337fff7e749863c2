/*
 * Step in the privacy chain that gates Korean-language users behind the age-classification dialog.
 * For ko-KR with a Korea age level of 15 or more, and the stored flag asking for it, onProcess
 * opens the dialog and returns 2; otherwise the base chain handles the event. The dialog's
 * callbacks later resume the chain through apply with 0 or 1.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity

import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.privacy.BaseProcesser
import com.lanrato.riversdk.privacy.PrivacyEvent

/**
 * 年龄提示的处理类
 */
class AgePrivacyProcesser(activity: Activity, processer: BaseProcesser) :
        BaseProcesser(activity, processer),
        AgeClassificationCallback {

    override fun onProcess(event: PrivacyEvent): Int {
        val lang = UserInformation.getInstance().appLanguage
        val koreaAgeStr = GlobalUserInformation.getRiverSDKSettings(mActivity).koreaAgeLevel
        // A missing level defaults to 12, which does not trigger the dialog; a non-numeric string
        // throws NumberFormatException.
        val age = koreaAgeStr?.toInt() ?: 12
        val reult = when {
            lang == "ko-KR" && age >= 15 -> {
                val isNeedShow = GlobalLoginDao.getShowAgeClassificationDialog(mActivity)
                if (isNeedShow) {
                    AgeClassificationDialog(mActivity, this@AgePrivacyProcesser).show()
                    2
                } else {
                    super.onProcess(event)
                }
            }
            else -> super.onProcess(event)
        }
        return reult
    }

    /**
     * 符合要求的年龄
     */
    override fun satifyRequiredAge() {
        // Only the old-enough path updates the stored flag; underRequiredAge leaves it unchanged.
        GlobalLoginDao.setShowAgeClassificationDialog(mActivity, 2)
        apply(event, 0)

    }

    /**
     * 不符合要求的年龄
     */
    override fun underRequiredAge() {
        apply(event, 1)

    }
}
