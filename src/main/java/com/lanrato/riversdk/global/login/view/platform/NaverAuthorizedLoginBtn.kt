/*
 * Gives the shared authorized-login button its Naver identity: the NAVER_TYPE login tag and the
 * Naver icon and name resources, both resolved by name through ResourceUtils.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

class NaverAuthorizedLoginBtn(context: Context, presenter: GlobalLoginPresenter, callback: LoginCallback<Map<String, String>>)
    : BaseAuthorizedLoginButton(context, presenter, callback) {

    override fun getLoginType(): UserType {
        return UserType.NAVER_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_naver_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        // Like the icon, this string id is found by name, so renaming the resource means changing
        // this literal.
        return ResourceUtils.getStringId(context, "g1_sdk_naver")
    }

}
