/*
 * The Guest login entry: it supplies ANYNOMOUS_TYPE and an icon and label found by resource name,
 * and keeps the base click path, so the presenter logs in with that type and an empty DataBundle.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * Guest的LoginButton
 */
class GuestAuthorizedLoginBtn(
    context: Context,
    presenter: GlobalLoginPresenter,
    callback: LoginCallback<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {

    override fun getLoginType(): UserType {
        // This is read on each click by the inherited login, not during construction.
        return UserType.ANYNOMOUS_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        // This runs during base construction, so only context is used.
        return ResourceUtils.getDrawableId(context, "g1_sdk_guest_login_iv")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_guest")
    }
}
