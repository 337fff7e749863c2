/*
 * The Email login entry. A click does not start a login with the presenter; it asks the presenter
 * to show the email input view instead. So, on this path, the callback and EMAIL_TYPE are not
 * used; the icon and label come from resources found by name.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * Email的LoginButton，重写了父类的登录方法，在新的方法中执行跳转到输入Email信息的UI
 */
class EmailAuthorizedLoginBtn(
    context: Context,
    presenter: GlobalLoginPresenter,
    callback: LoginCallback<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {

    override fun getLoginType(): UserType {
        return UserType.EMAIL_TYPE
    }

    /**
     * Both parameters are ignored; only presenter.showEmailLoginView is called.
     */
    override fun login(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        presenter.showEmailLoginView()
    }

    override fun getAuthorizedAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_email_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        // This is called from the base init, so it relies only on the View's context.
        return ResourceUtils.getStringId(context, "g1_sdk_email")

    }
}
