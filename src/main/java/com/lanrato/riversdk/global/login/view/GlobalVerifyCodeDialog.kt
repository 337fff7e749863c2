/*
 * Shows a dialog where the user enters a verification code for the given account, accepts the
 * terms and logs in through GlobalLoginPresenter. Building the dialog inflates the layout, sends
 * clicks to onClick, builds the agreement text with two clickable spans and starts a resend
 * countdown run by one Handler and one reused Runnable. Login and resend requests go to the
 * presenter with inner callback objects. These show toasts, restart the countdown after a resend,
 * and pass a successful result to the OnLoginListener before dismissing. A login failure with one
 * specific status code opens a confirm prompt whose confirm action repeats the request with false
 * as its fourth argument, handled by EmailRegisterCallback.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

import java.lang.ref.SoftReference

/**
 * Desc: 验证码弹窗
 */
class GlobalVerifyCodeDialog(
    val activity: Activity,
    val presenter: GlobalLoginPresenter,
    val type: VerifyCodeType,
    val areaCode: String,
    val account: String,
    val callback: GlobalPlatformLoginDialog.OnLoginListener
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style")), View.OnClickListener {
    val TAG: String = "GlobalVerifyCodeDialog"
    /**
     * SERVICE_TAG and PRIVACY_TAG label the two agreement spans; AgreementClickText compares its
     * tag with PRIVACY_TAG and treats any other tag as the service link.
     */
    val SERVICE_TAG: String = "SERVICE_TAG"
    val PRIVACY_TAG: String = "PRIVACY_TAG"

    private lateinit var ivBack: ImageView
    private lateinit var ivPrivacyAgree: ImageView
    private lateinit var etVerifyCode: EditText
    private lateinit var btnLogin: Button
    private lateinit var btnRetrySendCode: Button
    private lateinit var tvAgreement: TextView

    /**
     * Starts false, so tapping login shows the agreement toast until the checkbox image has been
     * tapped an odd number of times; onClick flips it and copies it into
     * ivPrivacyAgree.isSelected.
     */
    private var isAgreePrivacy: Boolean = false
    /**
     * Set from the trimmed input only when login is tapped with the agreement accepted;
     * EmailLoginCallback receives this value at that moment, and createEmailAccount later resends
     * that same value.
     */
    private var verifyCode: String? = null

    // region 验证码有效时间
    private val VERIFY_CODE_VALID_PERIOD = 60
    /**
     * Seconds left before resend is allowed again; values above 1 keep btnRetrySendCode disabled,
     * and 1 or less re-enables it.
     */
    private var countDownTime = 0
    /**
     * The Handler and Runnable are created lazily by verifyCodeCountDown and reused on every
     * restart, so removeCallbacks can cancel a pending tick before a new one is posted; dismiss
     * clears the Handler's queue.
     */
    private var verifyCodeHandler: Handler? = null
    private var verifyCodeRunnable: Runnable? = null
    // endregion

    init {
        initView()
        // With both flags off, neither the back key nor a tap outside closes the dialog; within
        // this class it closes through dismiss(), reached from ivBack, a successful login or the
        // cancel button of the create-account prompt.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
    }

    private fun initView() {
        val layoutInflater = LayoutInflater.from(activity)
        val layoutId: Int = ResourceUtils.getLayoutId(activity, "g1_sdk_verify_code_view_layout")
        val view = layoutInflater.inflate(layoutId, null)

        ivBack = view.findViewById(ResourceUtils.getResourceId(activity, "iv_back"))
        ivPrivacyAgree = view.findViewById(ResourceUtils.getResourceId(activity, "iv_agree_privacy"))
        etVerifyCode = view.findViewById(ResourceUtils.getResourceId(activity, "et_verify_code"))
        btnLogin = view.findViewById(ResourceUtils.getResourceId(activity, "btn_login"))
        btnRetrySendCode = view.findViewById(ResourceUtils.getResourceId(activity, "btn_retry_send_code"))

        ivBack.setOnClickListener(this)
        ivPrivacyAgree.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        btnRetrySendCode.setOnClickListener(this)

        // Must run after ivPrivacyAgree is looked up, because it sets that view's selected state.
        initAgreementTextView(view)

        setContentView(view)

        // The countdown starts while the dialog is being built, so resend stays disabled for the
        // first period even though this dialog has sent nothing yet.
        verifyCodeCountDown(activity, btnRetrySendCode)
    }

    private fun initAgreementTextView(view: View) {
        tvAgreement = view.findViewById(ResourceUtils.getResourceId(activity, "tv_agreement"))
        tvAgreement.setVisibility(View.VISIBLE)

        ivPrivacyAgree.isSelected = isAgreePrivacy

        // The tip strings and the two link labels are joined with single spaces; the lengths
        // recorded between appends mark where each link starts and ends.
        val tip1 = ResourceUtils.getString(activity, "g1_sdk_register_agree_text1", "")
        val tip2 = ResourceUtils.getString(activity, "g1_sdk_register_agree_text2")
        val service = ResourceUtils.getString(activity, "g1_sdk_register_agree_service")
        val privacy = ResourceUtils.getString(activity, "g1_sdk_register_agree_privacy")

        val stringBuilder = StringBuilder()
        stringBuilder.append(tip1).append(" ")
        // Example: if tip1 has 7 characters, serviceLen is 8; with a 5-character service label
        // serviceEndLen is 14, so the service span also covers its trailing space, while the
        // privacy span ends exactly at the end of the privacy label.
        val serviceLen = stringBuilder.length
        stringBuilder.append(service).append(" ")
        val serviceEndLen = stringBuilder.length
        stringBuilder.append(tip2).append(" ")
        val privacyLen = stringBuilder.length
        stringBuilder.append(privacy)
        val privacyEndLen = stringBuilder.length

        val appLanguage = UserInformation.getInstance().getAppLanguage()
        // For these two language tags an extra string is appended after the privacy label; it lies
        // past privacyEndLen, so it gets no link.
        if ("ko-KR".equals(appLanguage) || "tr-TR".equals(appLanguage)) {
            stringBuilder.append(ResourceUtils.getString(activity, "g1_sdk_register_agree_text"))
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing when text is inserted at its
        // edges.
        val spannableString = SpannableStringBuilder(stringBuilder.toString())
        spannableString.setSpan(
            AgreementClickText(SERVICE_TAG),
            serviceLen,
            serviceEndLen,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            AgreementClickText(PRIVACY_TAG),
            privacyLen,
            privacyEndLen,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan.onClick;
        // the transparent highlight removes the coloured background shown while a link is pressed.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance())
        tvAgreement.setHighlightColor(Color.TRANSPARENT)
        tvAgreement.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    private fun sendCode() {
        // A request is sent only for EMAIL_LOGIN; the countdown restarts only after the presenter
        // reports success to SendVerifyCodeCallback.
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            presenter.sendEmailCode(
                activity,
                account,
                SendVerifyCodeCallback(activity, presenter, type, btnRetrySendCode)
            )
        }
    }

    private fun login() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            // The fourth argument is true here and false in createEmailAccount; EmailLoginCallback
            // gets the account and code so a failure can repeat the request as an account
            // creation.
            presenter.emailLogin(
                activity,
                account,
                verifyCode,
                true,
                EmailLoginCallback(
                    activity,
                    presenter,
                    this@GlobalVerifyCodeDialog,
                    type,
                    account,
                    verifyCode,
                    callback
                )
            )
        }
    }

    /**
     * Restarts the countdown at 59: any pending tick is removed, a new one is posted one second
     * later, and the button is updated at once. Each tick decrements the count and posts itself
     * again while the value is still above 1.
     */
    private fun verifyCodeCountDown(activity: Activity, btnRetrySendCode: Button) {
        if (verifyCodeHandler == null) {
            verifyCodeHandler = Handler()
        }
        if (verifyCodeRunnable == null) {
            verifyCodeRunnable = Runnable {
                countDownTime--
                updateCountDownTime(activity, btnRetrySendCode);
                // Trace: ticks show 58, 57 down to 2 while reposting; the tick that reaches 1
                // re-enables the button and stops, about 58 seconds after the start.
                if (countDownTime > 1) verifyCodeHandler!!.postDelayed(verifyCodeRunnable!!, 1000)
                else verifyCodeHandler!!.removeCallbacks(verifyCodeRunnable!!)
            }
        }

        countDownTime = VERIFY_CODE_VALID_PERIOD - 1
        verifyCodeHandler!!.removeCallbacks(verifyCodeRunnable!!)
        verifyCodeHandler!!.postDelayed(verifyCodeRunnable!!, 1000)

        updateCountDownTime(activity, btnRetrySendCode)
    }

    /**
     * The threshold 1 matches the runnable's stop condition, so the final tick always lands in the
     * enabled branch.
     */
    private fun updateCountDownTime(activity: Activity, btnRetrySendCode: Button) {
        if (countDownTime > 1) {
            // The countdown text is the plain resend label followed by a second string that
            // receives countDownTime as its argument.
            btnRetrySendCode.setText(
                ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip") +
                        ResourceUtils.getString(
                            activity,
                            "g1_sdk_retry_send_code_count_down_tip",
                            countDownTime
                        )
            )
            // Blocking clicks and switching to the placeholder colour shows the waiting state; the
            // else branch restores both.
            btnRetrySendCode.isClickable = false
            btnRetrySendCode.setTextColor(
                ResourceUtils.getColor(
                    activity,
                    "g1_sdk_place_holder_color_config"
                )
            )
        } else {
            btnRetrySendCode.setText(
                ResourceUtils.getString(
                    activity,
                    "g1_sdk_retry_send_code_tip"
                )
            )
            btnRetrySendCode.isClickable = true
            btnRetrySendCode.setTextColor(
                ResourceUtils.getColor(
                    activity,
                    "g1_sdk_text_color_config"
                )
            )
        }
    }

    override fun onClick(v: View) {
        // Every click is reported to RiverDataMonitor before it is handled.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == ivBack) {
            dismiss()
        } else if (v == ivPrivacyAgree) {
            isAgreePrivacy = !isAgreePrivacy
            ivPrivacyAgree.isSelected = isAgreePrivacy
        } else if (v == btnLogin) {
            // Login requires the agreement check first, then a non-empty trimmed code; either
            // failure shows a toast and sends nothing.
            if (isAgreePrivacy) {
                verifyCode = etVerifyCode.text.toString().trim()

                if (TextUtils.isEmpty(verifyCode)) {
                    presenter.showCenterToastByResName(activity, "g1_sdk_verify_code_title_tip")
                    return
                }
                login()
            } else {
                presenter.showCenterToastByResName(activity, "g1_sdk_register_agreement_text")
            }
        } else if (v == btnRetrySendCode) {
            sendCode()
        }
    }

    override fun dismiss() {
        // Clearing every queued callback and message stops the countdown, so no tick updates the
        // button after the dialog closes.
        verifyCodeHandler?.removeCallbacksAndMessages(null)
        super.dismiss()
    }

    /**
     * Inner class, so it reads PRIVACY_TAG, presenter and activity from the dialog; the tag
     * decides which page opens on click.
     */
    inner class AgreementClickText(private val tag: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget)
            if (PRIVACY_TAG.equals(tag)) {
                presenter.openPrivacy(activity)
            } else {
                presenter.openService(activity)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Links are drawn in the theme colour with an underline, overriding the link colour
            // set by super.
            ds.color =
                ContextCompat.getColor(
                    activity,
                    ResourceUtils.getColorId(activity, "g1_sdk_theme_color")
                )
            ds.isUnderlineText = true
        }
    }

    enum class VerifyCodeType {
        EMAIL_LOGIN, PHONE_LOGIN
    }

    /**
     * Inner class that keeps the activity both directly and in a SoftReference; its handlers read
     * the activity through the reference.
     */
    inner class SendVerifyCodeCallback : LoginCallback<Map<String, String>> {
        private val activitySoftReference: SoftReference<Activity>
        val activity: Activity?
        val presenter: GlobalLoginPresenter?
        val type: VerifyCodeType
        val btnRetrySendCode: Button

        constructor(
            activity: Activity?,
            presenter: GlobalLoginPresenter?,
            type: VerifyCodeType,
            btnRetrySendCode: Button
        ) {
            activitySoftReference = SoftReference(activity)
            this.activity = activity
            this.presenter = presenter
            this.type = type
            this.btnRetrySendCode = btnRetrySendCode
        }


        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            // If the reference has been cleared, neither the toast nor the countdown restart
            // happens.
            val activity = activitySoftReference.get() ?: return
            if (type == VerifyCodeType.EMAIL_LOGIN) {
                presenter?.showCenterToastByResName(activity, "g1_sdk_send_email_code_success_tip")
            } else if (type == VerifyCodeType.PHONE_LOGIN) {
                presenter?.showCenterToastByResName(activity, "g1_sdk_send_phone_code_success_tip")
            }

            // Restarting through the dialog's verifyCodeCountDown disables resend again for a full
            // period after each successful send.
            verifyCodeCountDown(activity, btnRetrySendCode)
        }

        /**
         * Failure and error are handled the same way: the server message is shown as a toast.
         */
        override fun onFailure(statusCode: Int, errorMsg: String) {
            presenter?.let {
                it.showCenterToastByMessage(activitySoftReference.get(), errorMsg)
            }
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            presenter?.let {
                it.showCenterToastByMessage(activitySoftReference.get(), errorMsg)
            }
        }
    }

    /**
     * Holds everything needed to turn a failed login into an account-creation offer, including the
     * dialog itself so it can be dismissed.
     */
    inner class EmailLoginCallback : LoginCallback<Map<String, String>> {
        private val activitySoftReference: SoftReference<Activity>
        val activity: Activity
        val presenter: GlobalLoginPresenter
        val globalVerifyCodeDialog: GlobalVerifyCodeDialog
        val type: VerifyCodeType
        val account: String
        val verifyCode: String?
        val callback: GlobalPlatformLoginDialog.OnLoginListener

        constructor(
            activity: Activity,
            presenter: GlobalLoginPresenter,
            globalVerifyCodeDialog: GlobalVerifyCodeDialog,
            type: VerifyCodeType,
            account: String,
            verifyCode: String?,
            callback: GlobalPlatformLoginDialog.OnLoginListener
        ) {
            this.activitySoftReference = SoftReference(activity)
            this.activity = activity
            this.presenter = presenter
            this.globalVerifyCodeDialog = globalVerifyCodeDialog
            this.type = type
            this.account = account
            this.verifyCode = verifyCode
            this.callback = callback
        }


        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            // The listener is told first, then this dialog closes.
            callback.onLoginSuccess(params)

            globalVerifyCodeDialog.dismiss()
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // Nothing is shown if the activity reference has been cleared.
            val activity: Activity? = activitySoftReference.get()
            if (activity == null) {
                return
            }

            // This status code leads to the offer of creating a new account
            if (-901201 == statusCode) {
                createNewAccountTip(
                    activity,
                    presenter,
                    type,
                    account,
                    verifyCode,
                    globalVerifyCodeDialog,
                    callback
                )
            } else {
                presenter.showCenterToastByMessage(activity, errorMsg)
            }
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            presenter.showCenterToastByMessage(activitySoftReference.get(), errorMsg)
        }
    }

    /**
     * Opens a two-button CommonDialog. Confirm repeats the request as an account creation and
     * closes only the prompt, leaving the code dialog open. Cancel closes both the prompt and the
     * code dialog.
     */
    private fun createNewAccountTip(
        activity: Activity,
        presenter: GlobalLoginPresenter,
        type: VerifyCodeType,
        account: String,
        verifyCode: String?,
        globalVerifyCodeDialog: GlobalVerifyCodeDialog?,
        callback: GlobalPlatformLoginDialog.OnLoginListener?
    ) {
        val dialog = CommonDialog(activity)
        dialog.setTag("createAccountDialog")
        dialog.setMessageContent(ResourceUtils.getString(activity, "g1_sdk_create_account_tip"))
            .setButtonStyle(DialogParams.ButtonStyle.BOTH)
            .setConfirmContent(
                ResourceUtils.getString(
                    activity,
                    "g1_sdk_create_account_comfirm_tip"
                )
            )
            .setCancelContent(
                ResourceUtils.getString(
                    activity,
                    "g1_sdk_create_account_cancel_tip"
                )
            )
            .setConfirmListener(object : DialogParams.IConfirmListener {
                override fun onConfirm() {
                    createEmailAccount(activity, presenter, type, account, verifyCode, callback)
                    dialog.dismiss()
                }
            }).setCancelListener(object : DialogParams.ICancelListener {
                override fun onCancel() {
                    dialog.dismiss()
                    globalVerifyCodeDialog?.dismiss()
                }
            }).show()
    }

    private fun createEmailAccount(
        activity: Activity,
        presenter: GlobalLoginPresenter,
        type: VerifyCodeType,
        account: String,
        verifyCode: String?,
        callback: GlobalPlatformLoginDialog.OnLoginListener?
    ) {
        // Same request as login() except for false as the fourth argument, with results sent to
        // EmailRegisterCallback; it is sent only for EMAIL_LOGIN.
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            presenter.emailLogin(
                activity,
                account,
                verifyCode,
                false,
                EmailRegisterCallback(activity, callback, presenter)
            )
        }
    }

    /**
     * Nested, not inner, so it holds no reference to the dialog; on success it only forwards
     * params to the listener, if there is one, and does not dismiss the code dialog.
     */
    private class EmailRegisterCallback : LoginCallback<Map<String, String>> {
        private val activitySoftReference: SoftReference<Activity>
        val activity: Activity
        val presenter: GlobalLoginPresenter
        val callback: GlobalPlatformLoginDialog.OnLoginListener?

        constructor(
            activity: Activity,
            callback: GlobalPlatformLoginDialog.OnLoginListener?,
            presenter: GlobalLoginPresenter
        ) {
            activitySoftReference = SoftReference(activity)
            this.activity = activity
            this.presenter = presenter
            this.callback = callback
        }

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            callback?.onLoginSuccess(params)
        }

        /**
         * Failures and errors both become toasts showing the server message.
         */
        override fun onFailure(statusCode: Int, errorMsg: String) {
            presenter.showCenterToastByMessage(activitySoftReference.get(), errorMsg)
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            presenter.showCenterToastByMessage(activitySoftReference.get(), errorMsg)
        }
    }
}
