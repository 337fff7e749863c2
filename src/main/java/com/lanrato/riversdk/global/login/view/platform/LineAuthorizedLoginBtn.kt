/*
 * Adapts the shared authorized-login button for LINE; this subclass only supplies the UserType tag
 * plus the icon and label resource ids, which the base class uses.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 *
 * LINE 授权登录按钮
 *
 */
class LineAuthorizedLoginBtn(context: Context, presenter: GlobalLoginPresenter, callback: LoginCallback<Map<String, String>>) : BaseAuthorizedLoginButton(context, presenter, callback) {

    override fun getLoginType(): UserType {
        return UserType.LINE_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        // Looked up by name at runtime, so the drawable must ship under exactly this name.
        return ResourceUtils.getDrawableId(context, "g1_sdk_line_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_line")
    }

}
