/*
 * Builds the account registration form as an IView and forwards submissions to the presenter. The
 * init block inflates the layout and binds the fields. Unless the bundle sets HIDE_PRIVACY, it
 * also shows an agreement row: a toggle that gates registration and text carrying two tappable
 * links. When the row is hidden, a password-rules hint is shown instead and the agreement flag
 * stays true. Register taps go through a fast-click guard. Clicks handled in onClick and on the
 * agreement links are reported to RiverDataMonitor before they are acted on.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

class GlobalRegisterView(activity: Activity?, bundle: Bundle?, private val presenter: GlobalLoginPresenter): IView(activity, bundle) {

    companion object {
        const val TAG = "GlobalRegisterView"
        /**
         * Markers passed to AgreementClickText to tell the two links apart.
         */
        const val SERVICE_TAG = "SERVICE_TAG"
        const val PRIVACY_TAG = "PRIVACY_TAG"

        fun newInstance(activity: Activity?, bundle: Bundle?, presenter: GlobalLoginPresenter): GlobalRegisterView {
            val registerView = GlobalRegisterView(activity, bundle, presenter)
            registerView.setTag(TAG)
            return registerView
        }
    }

    private val etAccount: EditText
    private val etPassword: EditText
    private val etConfirmPassword: EditText
    private val btnRegister: Button
    private val tvDecline: TextView

    /**
     * Both stay null when the privacy row is hidden. onClick then never matches ivAgree, because a
     * clicked view is never null.
     */
    private var ivAgree: ImageView? = null
    private var tvAgreement: TextView? = null
    /**
     * Starts as agreed; the toggle flips it, and clickRegister refuses to proceed while it is
     * false.
     */
    private var isAgree = true

    /**
     * Must be initialized before the init block, which attaches it to the register button; clicks
     * that come too fast are only logged.
     */
    private val abortFastClickListener = object : OnAbortFastClickListener(1000, this) {
        override fun onClickTooFast(v: View) {
            LogHelper.d(TAG, "$v click too fast!")
        }
    }


    init {
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout"), this)
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        setEditTextPwdInputType(etPassword)

        etConfirmPassword = findViewById(ResourceUtils.getResourceId(context, "et_confirm_password"))
        setEditTextPwdInputType(etConfirmPassword)

        btnRegister = findViewById(ResourceUtils.getResourceId(context, "btn_register"))
        btnRegister.setOnClickListener(abortFastClickListener)

        tvDecline = findViewById(ResourceUtils.getResourceId(context, "tv_decline"))
        tvDecline.setOnClickListener(this)

        tag = TAG

        // A missing bundle or a missing key both count as false, so the privacy row is shown by
        // default.
        if(mBundle?.getBoolean("HIDE_PRIVACY", false ) != true){
            findViewById<View>(ResourceUtils.getResourceId(context, "ll_privacy_container")).visibility = View.VISIBLE
            ivAgree = findViewById(ResourceUtils.getResourceId(context, "iv_agree"))
            ivAgree!!.isSelected = isAgree
            ivAgree!!.setOnClickListener(this)
            tvAgreement = findViewById(ResourceUtils.getResourceId(context, "tv_agreement"))
            initAgreementTextView()
        } else {
            // In this branch ivAgree and tvAgreement stay null and initAgreementTextView is not
            // called, which its !! uses rely on.
            findViewById<View>(ResourceUtils.getResourceId(context, "tv_pwd_rules")).visibility = View.VISIBLE
            etPassword.setHint(ResourceUtils.getStringId(context, "g1_sdk_enter_pwd_text"))
        }
    }

    private fun clickRegister() {
        if (isAgree) {
            val account = etAccount.text.toString().trim()
            val password = etPassword.text.toString().trim()
            val confirmPassword = etConfirmPassword.text.toString().trim()
            // All three inputs, including both passwords, are trimmed and sent as they are; no
            // check on them is made here.
            presenter.register(mActivity, account, password, confirmPassword, GlobalLoginView.LoginViewCallback(mActivity, presenter))
        } else {
            presenter.showCenterToastByResName(mActivity, "g1_sdk_register_agreement_text")
        }

    }

    /**
     * Lays the sentence out as first text, service link, separator and privacy link, each followed
     * by a space except the last, and records offsets as it goes so each span covers its link.
     * Example: a 10-character first text gives serviceStart 11, and a 5-character service name
     * then gives serviceEnd 17, so the service span includes its trailing space.
     */
    private fun initAgreementTextView() {
        val defaultFirstText = ResourceUtils.getString(context, "g1_sdk_register_agree_text1", "")
        // With isVGM the lookup has no fallback argument; otherwise the version with an
        // empty-string default is used.
        val firstText = if (GlobalURLConstant.isVGM) ResourceUtils.getString(context, "g1_sdk_register_agree_text1") else defaultFirstText
        val service = ResourceUtils.getString(context, "g1_sdk_register_agree_service")
        val separator = ResourceUtils.getString(context, "g1_sdk_register_agree_text2")
        val privacy = ResourceUtils.getString(context, "g1_sdk_register_agree_privacy")
        val notificationString = StringBuilder()
        notificationString.append("$firstText ")
        val serviceStart = notificationString.length
        notificationString.append("$service ")
        val serviceEnd = notificationString.length

        notificationString.append("$separator ")
        val privacyStart = notificationString.length
        notificationString.append(privacy)
        val privacyEnd = notificationString.length

        // For these two app languages an extra closing text is appended after privacyEnd. It lies
        // outside both spans, so it is not clickable.
        val arrayIntl = arrayOf("ko-KR", "tr-TR")
        val appLanguage = UserInformation.getInstance().appLanguage
        if (arrayIntl.contains(appLanguage)) {
            val agree = ResourceUtils.getString(context, "g1_sdk_register_agree_text")
            notificationString.append(agree)
        }

        val spannableStringBuilder = SpannableStringBuilder(notificationString.toString())
        spannableStringBuilder.setSpan(AgreementClickText(SERVICE_TAG), serviceStart, serviceEnd, Spanned
            .SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(AgreementClickText(PRIVACY_TAG), privacyStart, privacyEnd, Spanned
            .SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the press background.
        tvAgreement!!.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement!!.highlightColor = Color.TRANSPARENT
        tvAgreement!!.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
    }

    inner class AgreementClickText(private val tag: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget)
            // Any tag other than PRIVACY_TAG opens the service terms.
            if (PRIVACY_TAG == tag) {
                presenter.openPrivacy(mActivity)
            } else {
                presenter.openService(mActivity)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Replaces the default link look with the configured highlight color and removes the
            // underline.
            ds.color = ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "g1_sdk_register_agree_highlight_color"))
            ds.isUnderlineText = false
        }
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == ivAgree) {
            // Only the local flag and the icon's selected state change; nothing is sent until
            // register is tapped.
            isAgree = !isAgree
            ivAgree!!.setSelected(isAgree)
        } else if (v == btnRegister) {
            clickRegister()
        } else if (v == tvDecline) {
            // Decline goes to the presenter's back handling rather than removing this view
            // directly.
            presenter.onBackPressed()
        }
    }

    /**
     * The lifecycle callbacks from here through onActivityResult are left empty; all setup happens
     * in init.
     */
    override fun onCreate(activity: Activity?) {

    }

    override fun onStart(activity: Activity?) {

    }

    override fun onResume(activity: Activity?) {

    }

    override fun onPause(activity: Activity?) {

    }

    override fun onStop(activity: Activity?) {

    }

    override fun onDestroy(activity: Activity?) {

    }

    override fun onRestart(activity: Activity?) {

    }

    override fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {

    }

}
