/*
 * Collects an email address in a dialog that cannot be cancelled and drives email-code login. A
 * login click trims the input and, if anything is left, asks the presenter to send a code, passing
 * this dialog as the callback. A successful send opens a verification-code dialog; when that
 * succeeds, it dismisses this one, shows the welcome toast and hands the server parameters to the
 * game's login callback. Send failures and errors appear as centered toasts with the returned
 * message. The entered email is kept in a field so the later verification step can read it.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog

class GlobalPlatformLoginDialog(val activity: Activity,
    val presenter: GlobalLoginPresenter
) :
    BaseDialog(activity,
        ResourceUtils.getStyleId(activity, "g1_common_dialog_style")
    ), View.OnClickListener, LoginCallback<Map<String, String>> {
    /**
     * Must stay declared above the init block, because initializers run in source order and
     * initView assigns this value to tag.
     */
    val TAG = "GlobalPlatformLoginDialog"
    private lateinit var etAccount: EditText
    private lateinit var btnEmailLogin: Button
    private lateinit var ivClose: ImageView
    /**
     * Set on each login click and read again when the verification dialog opens, so that dialog
     * gets the address as it was sent.
     */
    private var email: String?=null
    private fun clickEmailLogin() {
        email = etAccount.text.toString().trim()
        // Whitespace-only input is empty after trim, so it also stops here with a toast and no
        // request.
        if (TextUtils.isEmpty(email)) {
            presenter.showCenterToastByResName(activity, "g1_sdk_email_error_tip")
            return
        }
        presenter.sendEmailCode(activity, email!!, this)
    }

    private fun initView() {
        val inflater = LayoutInflater.from(activity)
        var contentView = inflater.inflate(
            ResourceUtils.getLayoutId(
                activity,
                "g1_sdk_email_login_view_layout"
            ), null
        )
        etAccount = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "et_account"
            )
        )
        btnEmailLogin = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "btn_login"
            )
        )
        ivClose = contentView.findViewById(
            ResourceUtils.getResourceId(
                context, "iv_sdk_close"
            )
        )
        btnEmailLogin.setOnClickListener(this)
        ivClose.setOnClickListener(this)

        setContentView(contentView)
        tag = TAG
    }

    /**
     * The parameter is the dialog to dismiss once login succeeds, and onSuccess passes this. The
     * code dialog gets EMAIL_LOGIN mode, an empty string and the stored email, falling back to
     * empty if none was stored.
     */
    private fun showVerifyCodeDialog(globalPlatformLoginDialog: GlobalPlatformLoginDialog?) {
        val dialog: BaseDialog = GlobalVerifyCodeDialog(
            activity,
            presenter,
            GlobalVerifyCodeDialog.VerifyCodeType.EMAIL_LOGIN,
            "",
            email ?: "",
            object : OnLoginListener {
                override fun onLoginSuccess(serverParams: Map<String, String>) {
                    globalPlatformLoginDialog?.dismiss()
                    // 弹出欢迎信息界面
                    GlobalLoginManager.showWelcomeToast(
                        activity,
                        object : WelcomeDialog.FinishCallback {
                            override fun onFinished() {
                                // The presenter closes the host only when it is the SDK's login
                                // activity; other hosts stay open after the welcome display.
                                if (activity is SDKLoginActivity) {
                                    presenter.close(activity)
                                }
                            }
                        })
                    // 登录成功回调给游戏
                    val gameCallback =
                        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                    // The game is notified right away, without waiting for the welcome display to
                    // finish. If no login callback is registered, the result goes nowhere.
                    if (gameCallback != null) {
                        GlobalLoginManager.callback2Game(serverParams, gameCallback)
                    }
                }
            })
        dialog.show()
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == btnEmailLogin) {
            clickEmailLogin()
        } else if (v == ivClose) {
            dismiss()
        }
    }

    /**
     * The send's statusCode and params are ignored; any success moves straight on to code entry.
     */
    override fun onSuccess(statusCode: Int, params: Map<String, String>?) {
        showVerifyCodeDialog(this)
    }

    override fun onFailure(statusCode: Int, msg: String?) {
        presenter.showCenterToastByMessage(activity, msg)
    }

    override fun onError(statusCode: Int, errorMsg: String?) {
        presenter.showCenterToastByMessage(activity, errorMsg)
    }

    interface OnLoginListener {
        fun onLoginSuccess(serverParams: Map<String, String>)
    }

    init {
        initView()
        // Back presses and outside touches cannot close the dialog, so it is closed by the close
        // icon or by a completed login.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
