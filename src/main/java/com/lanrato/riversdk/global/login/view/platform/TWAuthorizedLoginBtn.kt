/*
 * Configures the shared authorized-login button for Twitter by returning TWITTER_TYPE and the
 * Twitter icon and label resource ids; all other behaviour comes from BaseAuthorizedLoginButton.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

class TWAuthorizedLoginBtn(context: Context, presenter: GlobalLoginPresenter, callback: LoginCallback<Map<String, String>>)
    : BaseAuthorizedLoginButton(context, presenter, callback) {

    override fun getLoginType(): UserType {
        return UserType.TWITTER_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        // The drawable uses the short tw prefix but the label string uses twitter; each literal
        // must match its resource name.
        return ResourceUtils.getDrawableId(context, "g1_sdk_tw_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_twitter")
    }

}
