/*
 * The Huawei login entry: it supplies HUAWEI_TYPE and an icon and label found by resource name,
 * and keeps the base click path, so the presenter logs in with that type and an empty DataBundle.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * 华为的LoginButton
 */
class HuaweiAuthorizedLoginBtn(
    context: Context,
    presenter: GlobalLoginPresenter,
    callback: LoginCallback<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {

    override fun getLoginType(): UserType {
        return UserType.HUAWEI_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        // This is called from the base init before any subclass state exists; only context is
        // used.
        return ResourceUtils.getDrawableId(context, "g1_sdk_huawei_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_huawei")
    }
}
