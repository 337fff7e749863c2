/*
 * Presenter for the global login screens: it checks account, password and email input, shows
 * centred toasts for bad input, and hands valid requests to GlobalLoginManager. normalLogin and
 * emailLogin pack their fields into a DataBundle under string keys and go through login, which
 * awaits the manager on the main thread and routes the response to the caller's LoginCallback as
 * success, error or failure. Screen switches and back presses are forwarded to the optional
 * ILoginContentView, and do nothing when no view was given. It also opens the service, privacy and
 * password-recovery pages in a web view.
 */
package com.lanrato.riversdk.global.login.presenter

import android.app.Activity
import android.view.Gravity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.CallbackHelper
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.coroutine.ServerResponse
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.view.ILoginContentView
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class GlobalLoginPresenter(private val containerView: ILoginContentView?) {

    /**
     * No-argument form for subclasses such as KoreaPrivacyLoginPresenter that have no container
     * view, so the show and back methods do nothing for them.
     */
    constructor() : this(null)

    /**
     * 关闭界面
     */
    fun close(activity: Activity?) {
        // Skips finish when the activity is null or already finishing, so calling close twice does
        // not finish it again.
        if (activity != null && activity.isFinishing == false) {
            activity.finish()
        }
    }

    /**
     * 关闭登录界面
     */
    fun closeLoginView(activity: Activity?) {
        // The cast throws if the registered LOGIN callback is null or of another type, so one must
        // be registered before this runs.
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) as SDKCallback
        // Reports the cancel to the LOGIN callback with code -1 and a localized message before the
        // activity closes.
        CallbackHelper.notifyError(-1, ResourceUtils.getString(activity, "r1_user_cancel"), callback)
        close(activity)
    }

    fun openService(activity: Activity) {
        // The isVGM flag picks which service page opens; openPrivacy follows the same rule for the
        // privacy page.
        val serviceUrl = if (GlobalURLConstant.isVGM) {
            GlobalWebViewUtil.getVGMServiceUrl() //vgm服务
        } else {
            GlobalWebViewUtil.getServiceUrl()
        }
        GlobalWebViewUtil.openWebView(activity, serviceUrl, null)
    }

    fun openPrivacy(activity: Activity) {
        val privacyUrl = if (GlobalURLConstant.isVGM) {
            GlobalWebViewUtil.getVGMPrivacyUrl()
        } else {
            GlobalWebViewUtil.getPrivacyUrl()
        }
        GlobalWebViewUtil.openWebView(activity, privacyUrl, null)
    }

    fun openFindPwd(activity: Activity) {
        GlobalWebViewUtil.openWebView(activity, GlobalWebViewUtil.getFindPwdUrl(), null)
    }

    fun showCenterToastByResName(activity: Activity?, resName: String?) {
        ToastUtil.toastByResName(activity, resName, Gravity.CENTER)
    }

    fun showCenterToastByMessage(activity: Activity?, message: String?) {
        ToastUtil.toastByData(activity, message, Gravity.CENTER)
    }

    fun sendEmailCode(activity: Activity, email: String?, callback: LoginCallback<Map<String, String>>) {
        // Only a non-empty, well-formed address reaches the manager; otherwise a toast shows and
        // callback is never invoked.
        if (StringUtils.isEmpty(email) == false && StringUtils.isEmail(email)) {
            GlobalLoginManager.sendEmailVerifyCode(activity, email, callback)
        } else {
            ToastUtil.toastByResName(activity, "g1_sdk_email_error_tip")
        }
    }

    fun normalLogin(
        activity: Activity,
        account: String,
        pwd: String,
        callback: LoginCallback<Map<String, String>>
    ) {
        var checkErrorMsg: String? = null
        // Checks run in order and only the first problem is shown, so an empty account is reported
        // even when the password is empty too.
        if (StringUtils.isEmpty(account) == true) {
            checkErrorMsg = "g1_sdk_enter_account_text"
        } else if (StringUtils.isEmpty(pwd) == true) {
            checkErrorMsg = "g1_sdk_enter_pwd_text"
        }
        if (checkErrorMsg != null) {//校验不通过,
            showCenterToastByResName(activity, checkErrorMsg)
        } else {
            // On a failed check callback is not called at all; valid credentials reach login under
            // the LOGIN_USERNAME and LOGIN_PWD keys.
            val userType = UserType.NORMAL_TYPE
            val dataBundle = DataBundle()
            dataBundle.putStringData("LOGIN_USERNAME", account)
            dataBundle.putStringData("LOGIN_PWD", pwd)

            login(activity, userType, dataBundle, callback)
        }
    }

    fun register(
        activity: Activity,
        account: String,
        pwd: String,
        confirmPwd: String,
        callback: LoginCallback<Map<String, String>>
    ) {
        var checkErrorMsg: String? = null
        if (StringUtils.isEmpty(account) == true) {
            checkErrorMsg = "g1_sdk_enter_account_text"
        } else if (StringUtils.isEmpty(pwd) == true || StringUtils.isEmpty(confirmPwd) == true) {
            checkErrorMsg = "g1_sdk_enter_pwd_text"
        } else if (StringUtils.isEqual(pwd, confirmPwd) == false) {
            checkErrorMsg = "g1_sdk_password_not_match"
        }
        if (checkErrorMsg != null) {//校验不通过,
            showCenterToastByResName(activity, checkErrorMsg)
        } else {
            GlobalLoginManager.register(activity, account, pwd, callback)
        }
    }

    fun emailLogin(activity: Activity, email: String?, code: String?, isCheckBind: Boolean, callback: LoginCallback<Map<String, String>>) {
        val dataBundle = DataBundle()
        dataBundle.putStringData("LOGIN_PLATFORM_ACCOUNT", email)
        dataBundle.putStringData("LOGIN_VERIFY_CODE", code)
        // The bind-check flag travels as the string "1" or "0"; email and code are passed on
        // without any check here.
        val needCheck = if (isCheckBind) "1" else "0"
        dataBundle.putStringData("LOGIN_CHECK_IS_BIND", needCheck)
        login(activity, UserType.EMAIL_TYPE, dataBundle, callback)
    }

    /**
     * 登录 GlobalLoginManager
     */
    fun login(
        activity: Activity,
        userType: UserType,
        dataBundle: DataBundle,
        callback: LoginCallback<Map<String, String>>
    ) {

        // The main dispatcher makes the callback methods run on the UI thread; GlobalScope ties
        // the work to no activity, so it is not cancelled when the screen closes.
        GlobalScope.launch(Dispatchers.Main) {
            val result: ServerResponse<Map<String, String>?> = GlobalLoginManager.doLoginAction(activity, userType, dataBundle)
            // Any ServerResponse that is not a MapServerResponse makes this cast throw inside the
            // coroutine, and then no callback method runs.
            val serverResponse = result as MapServerResponse
            if (serverResponse.isSuccess()) {
                callback.onSuccess(serverResponse.code, serverResponse.t)
            } else {
                // Failed responses flagged netError go to onError and all other failures to
                // onFailure, both with the response's code and msg.
                if (serverResponse.netError) {
                    callback.onError(serverResponse.code, serverResponse.msg)
                } else {
                    callback.onFailure(serverResponse.code, serverResponse.msg)
                }
            }
        }
    }

    /**
     * 显示登录界面
     */
    fun showLoginView() {
        containerView?.showLoginView()
    }

    /**
     * 显示注册界面
     */
    fun showRegisterView() {
        containerView?.showRegisterView()
    }

    /**
     * 显示邮箱登录界面
     */
    fun showEmailLoginView() {
        containerView?.showEmailLoginView()
    }

    /**
     * 响应返回事件
     */
    fun onBackPressed() {
        containerView?.onBackPressed()
    }

}
