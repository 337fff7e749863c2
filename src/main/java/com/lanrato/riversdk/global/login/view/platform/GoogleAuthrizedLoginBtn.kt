/*
 * The Google login entry: it supplies GOOGLE_TYPE and an icon and label found by resource name,
 * keeps the base presenter login on click, and sets its label in a font from the app's assets.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import android.graphics.Typeface
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * Google的LoginButton
 */
class GoogleAuthrizedLoginBtn(
    context: Context,
    presenter: GlobalLoginPresenter,
    callback: LoginCallback<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {

    /**
     * This runs after the base init, so tvAppName is already inflated and labelled; the font file
     * must exist at this asset path.
     */
    init {
        tvAppName.typeface =
            Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
    }

    override fun getLoginType(): UserType {
        return UserType.GOOGLE_TYPE
    }

    override fun getAuthorizedAppIconResId(): Int {
        // This is called during base construction, before this class's init block runs.
        return ResourceUtils.getDrawableId(context, "g1_sdk_google_login_icon")
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_google")

    }
}
