/*
 * Decides whether, and which, privacy consent dialog must be shown before an event continues down
 * a chain of BaseProcesser handlers. onProcess reads the stored privacy rule and agreement flag
 * from GlobalLoginDao. When no dialog is needed it defers to the base class; otherwise it tracks
 * the display, and showPrivacy picks a Korean, DMA, web or general dialog from the rule and the
 * trigger position. Dialog listeners record the agreement flag and resume the shared event through
 * apply, with 0 after agreement and 1 after refusal. Declining usually routes through a refusal
 * dialog, and DMA consent results are reported by updateDMAConfig.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.consent.AdmobDMAHandler
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.environment.EnvReportTask
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.view.dialog.GlobalWebDMADialog
import com.lanrato.riversdk.global.login.view.dialog.GlobalWebPrivacyDialog
import com.lanrato.riversdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.privacy.BaseProcesser
import com.lanrato.riversdk.privacy.PrivacyEvent

/**
 * Function description: 主要用于展示隐私弹窗
 */
class GamePrivacyProcesser(activity: Activity, processer: BaseProcesser?) :
    BaseProcesser(activity, processer) {
    companion object {
        private const val TAG: String = "GamePrivacyProcesser"

        /**
         * Rule 0 disables the dialog entirely, so onProcess hands the event straight to the base
         * class.
         */
        const val PRIVACY_CLOSE: Int = 0
        /**
         * showPrivacy has no branch of its own for this value, so rule 1 falls into the else
         * branch and shows the general dialog.
         */
        const val PRIVACY_LINK_DELAY: Int = 1
        const val PRIVACY_LINK_LOAD: Int = 3

        //韩国本地化登录时拉取隐私弹窗
        const val KOREA_PRIVACY_LINK_LOAD_LOGIN: Int = 4

        //韩国本地化（聚合与用户中心）隐私弹窗拉链
        const val KOREA_PRIVACY_LINK_LOAD_USERCENTER: Int = 5

        //DMA隐私弹窗，登录时拉取
        const val DMA_PRIVACY_LINK_LOAD_LOGIN: Int = 6

        /**
         * Stored by updateDMAConfig as the DMA type when consent comes from the web DMA dialog,
         * which is used when mobile ads are unavailable.
         */
        const val DMA_TYPE_BANNER = "1"

        /**
         * Stored as the DMA type when consent comes from the AdMob consent flow and a non-empty
         * consent string is returned.
         */
        const val DMA_TYPE_UMP = "2"
    }

    override fun onProcess(event: PrivacyEvent): Int {
        // The rule is read fresh on every call, so a rule changed on the server side takes effect
        // on the next event without restarting the chain.
        val privacyRule: Int = GlobalLoginDao.getShowPrivacyRule(mActivity)

//隐私弹窗关闭时直接交给下一个处理
        if (privacyRule == PRIVACY_CLOSE) {
            return super.onProcess(event)
        }

//如果同意了隐私之后要执行后续事件
        if (GlobalLoginDao.getAgreementState(mActivity)) {
            // Once agreement is stored, every later event skips the dialogs; the refusal confirm
            // path resets this flag to false, so the dialog can appear again.
            return super.onProcess(event)
        }

//埋点
        val map: MutableMap<String, kotlin.Any> = HashMap<String, kotlin.Any>(4)
        map["privacyDialogType"] = privacyRule
        // The dialog type is tracked before showPrivacy checks the trigger position, so a Korean
        // or DMA rule that ends up showing nothing is still recorded here.
        RiverDataMonitor.getInstance().trackLoginStatus("show_privacy_dialog", map)

        // The result of showPrivacy is returned as-is: 2 when a dialog was shown, otherwise
        // whatever the base class returns.
        return showPrivacy(event, privacyRule)
    }

    /**
     * 展示隐私弹窗
     * @param event
     * @param privacyRule
     * @return
     */
    private fun showPrivacy(event: PrivacyEvent, privacyRule: Int): Int {
        // Returning 2 leaves the event paused; it resumes only when a dialog listener calls apply.
        when (privacyRule) {
            KOREA_PRIVACY_LINK_LOAD_LOGIN, KOREA_PRIVACY_LINK_LOAD_USERCENTER -> {
                // Each Korean rule has one matching position: rule 4 with trigger position 1, and
                // rule 5 with trigger position 2. For example, rule 5 at position 1 shows nothing
                // and passes the event on.
                if (event.config.triggerPosition == 1 && privacyRule == KOREA_PRIVACY_LINK_LOAD_LOGIN) {
                    showKoreaWebPrivacyDialog(mActivity, privacyRule)
                    return 2
                }
                if (event.config.triggerPosition == 2 && privacyRule == KOREA_PRIVACY_LINK_LOAD_USERCENTER) {
                    showKoreaWebPrivacyDialog(mActivity, privacyRule)
                    return 2
                }
                LogHelper.d(
                    TAG,
                    "not a great time to show privacy ignore!!!!privacyRule:$privacyRule triggerPosition:" + event.config.triggerPosition
                )
                // Passing to the base class when the position does not match lets the event
                // continue without consent, so the Korean dialog can appear on a later event.
                return super.onProcess(event)
            }

            DMA_PRIVACY_LINK_LOAD_LOGIN ->
                {
                    //位置传1，表示在登录后弹窗，传2表示在用户中心弹窗
                    if (event.config.triggerPosition == 1) {
                        showDMAWebPrivacyDialog(mActivity, privacyRule)
                        return 2
                    } else {
                        LogHelper.d(
                            TAG,
                            "not a great time to show privacy ignore!!!!privacyRule:$privacyRule triggerPosition:" + event.config.triggerPosition
                        )
                        return super.onProcess(event)
                    }
                }

            PRIVACY_LINK_LOAD -> showWebPrivacyDialog(mActivity, privacyRule)
            else -> showPrivacyDialog(mActivity)
        }
        // Reached after the web or general dialog has been shown, both of which are shown
        // regardless of trigger position.
        return 2
    }

    /**
     * 展示拒绝隐私的弹窗；确认拒绝后交给下一个处理，取消时若隐私规则已变化则重新展示一般隐私弹窗
     * @param activity
     * @param rule
     * @param refuseContent
     */
    fun showRefusePrivacyDialog(activity: Activity, rule: Int, refuseContent: String?) {
        LogHelper.i(TAG, "showRefusePrivacyDialog")
        CommonDialogManager.showRefusePrivacyDialog(
            activity,
            refuseContent,
            object : ButtonClickListener() {
                override fun onConfirm() {
                    GlobalLoginDao.setAgreementState(activity.applicationContext, false)
                    // Refusing resets the stored agreement and resumes the event with 1, so later
                    // events will show the dialog again.
                    apply(event, 1)
                }

                override fun onCancel() {
                    // On cancel, the general dialog reopens only when the stored rule differs from
                    // the passed rule. When called from showPrivacyDialog the passed rule is 3, so
                    // with a stored rule of 1 the comparison 1 ≠ 3 holds and the general dialog
                    // reopens.
                    if (GlobalLoginDao.getShowPrivacyRule(activity) != rule) {
                        showPrivacyDialog(activity)
                    }
                }
            },
        )
    }

    /**
     * 展示韩国隐私弹窗
     * @param activity
     * @param privacyRule
     */
    protected fun showKoreaWebPrivacyDialog(activity: Activity, privacyRule: Int) {
        LogHelper.i(TAG, "showKoreaWebPrivacyDialog")
        val koreaWebPrivacyDialog =
            KoreaWebPrivacyDialog(
                activity,
                object : ButtonClickListener() {
                    override fun onConfirm() {
                        GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                        apply(event, 0)
                    }

                    override fun onCancel() {
                        val brandEmail =
                            ResourceUtils.getString(activity, "g1_sdk_brand_email")
                        // The brand email string is formatted into the Korean refusal tips, so
                        // both resources must exist for the refusal dialog to show meaningful
                        // text.
                        val refuseTips = ResourceUtils.getString(activity, "g1_korea_privacy_refuse_tips", brandEmail)
                        showRefusePrivacyDialog(activity, privacyRule, refuseTips)
                    }
                },
            )
        koreaWebPrivacyDialog.show()
    }

    /**
     * 展示一般隐私弹窗
     * @param activity
     */
    protected fun showPrivacyDialog(activity: Activity) {
        LogHelper.i(TAG, "showPrivacyDialog")
        // The provider may return null, in which case nothing is shown and the event stays paused.
        RouterUtils.getPrivacyDialogProvider().getPrivacyDialog(
            activity,
            object : ButtonClickListener() {
                override fun onConfirm() {
                    GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                    apply(event, 0)
                }

                override fun onCancel() {
                    // The provider decides whether declining needs a confirmation step; if it does
                    // not, the event resumes immediately as refused.
                    if (RouterUtils.getPrivacyDialogProvider().needShowRejectPrivacyDialog()) {
                        showRefusePrivacyDialog(activity, PRIVACY_LINK_LOAD, null)
                    } else {
                        apply(event, 1)
                    }
                }
            },
        )?.show()
    }

    /**
     * 展示web隐私弹窗
     * @param activity
     * @param privacyRule
     */
    protected fun showWebPrivacyDialog(activity: Activity, privacyRule: Int) {
        LogHelper.i(TAG, "showWebPrivacyDialog")
        val globalWebPrivacyDialog =
            GlobalWebPrivacyDialog(
                activity,
                object : ButtonClickListener() {
                    override fun onConfirm() {
                        GlobalLoginDao.setAgreementState(activity.applicationContext, true)
                        apply(event, 0)
                    }

                    override fun onCancel() {
                        showRefusePrivacyDialog(activity, privacyRule, null)
                    }
                },
            )
        globalWebPrivacyDialog.show()
    }

    /**
     * DMA上报的隐私弹窗分为UMP和banner两种方式
     * @param context
     * @param privacyRule
     */
    private fun showDMAWebPrivacyDialog(context: Activity, privacyRule: Int) {
        LogHelper.d(TAG, "showDMAWebPrivacyDialog")
        // A new handler is created for each dialog shown, so no consent state is kept in this
        // class between calls.
        val mAdmobDMAManager = AdmobDMAHandler()
        if (mAdmobDMAManager.isMobileAdsAvailable()) {
            showAdmobDMADialog(context, mAdmobDMAManager, privacyRule)
        } else {
            showOurDMADialog(context, mAdmobDMAManager, privacyRule)
        }
    }

    /**
     * 展示含有admob的同意弹窗
     * @param activity
     * @param handler
     * @param privacyRule
     */
    private fun showAdmobDMADialog(
        activity: Activity,
        handler: AdmobDMAHandler,
        privacyRule: Int,
    ) {
        handler.requestConsent(
            activity,
            object : ButtonClickListener() {
                override fun onConfirm(params: String) {
                    // An empty consent string skips updateDMAConfig, and with it the stored
                    // agreement flag, but the event still resumes with 0.
                    if (StringUtils.isNotEmpty(params)) {
                        updateDMAConfig(activity, DMA_TYPE_UMP, params)
                    }
                    apply(event, 0)
                }

                override fun onConfirm() {
                    // This path resumes the event without writing the agreement flag, so onProcess
                    // will show the DMA dialog again on the next event.
                    apply(event, 0)
                }

                override fun onCancel() {
                }
            },
        )
    }

    /**
     * 不包含admob的同意弹窗
     * @param activity
     * @param handler
     * @param privacyRule
     */
    private fun showOurDMADialog(
        activity: Activity,
        handler: AdmobDMAHandler,
        privacyRule: Int,
    ) {
        val globalWebDMADialog =
            GlobalWebDMADialog(
                activity,
                object : ButtonClickListener() {
                    // The web DMA dialog reports through this overload with its parameters;
                    // updateDMAConfig stores the agreement before apply runs.
                    override fun onConfirm(params: String) {
                        //DMA上传自己服务器
                        updateDMAConfig(activity, DMA_TYPE_BANNER, params)
                        apply(event, 0)
                    }

                    override fun onConfirm() {
                    }

                    override fun onCancel() {
                        val refuseTips = ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
                        showRefusePrivacyDialog(activity, privacyRule, refuseTips)
                    }
                },
            )
        globalWebDMADialog.show()
    }

    /**
     * 上报DMA参数给后台
     * @param activity
     * @param dmaType
     * @param params
     */
    private fun updateDMAConfig(activity: Activity, dmaType: String, params: String) {
        val dmaTask: EnvReportTask = GlobalEnvReportTask()
        val dmaMap: MutableMap<String, kotlin.Any> = HashMap<String, kotlin.Any>(2)
        // The map key is dmaType, but the value sent is the consent parameter string, not the
        // DMA_TYPE constant.
        dmaMap["dmaType"] = params
        dmaTask.onlyReportTask(activity, dmaMap)

        // The same parameter string sets the Firebase consent mode and the user DMA status, while
        // the type constant passed in is stored separately as the DMA type.
        FirebaseWrapper.getInstance().setFirebaseConsentMode(activity.applicationContext, params)
        UserInformation.getInstance()
            .setDMAType(dmaType)
        UserInformation.getInstance().setDMAStatus(params)

        // Setting agreement here, rather than in the listeners, means both DMA confirm paths that
        // carry parameters mark the user as agreed.
        GlobalLoginDao.setAgreementState(activity.applicationContext, true)
    }
}
