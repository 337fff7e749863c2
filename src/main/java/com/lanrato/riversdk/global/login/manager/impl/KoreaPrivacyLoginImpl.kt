/*
 * Presents the login entry point for Korean privacy handling. A dialog lists one button per
 * configured third-party login type, always followed by account and guest. Each button is looked
 * up in a fixed table keyed by user type. If the dialog returns status 37100, the parent login
 * view is opened with its privacy prompt hidden. Any other result goes to the standard view
 * callback handling.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils
import com.lanrato.riversdk.global.login.view.GlobalLoginView
import com.lanrato.riversdk.global.login.view.dialog.KoreaPrivacyLoginDialog

class KoreaPrivacyLoginImpl : NormalLoginImpl() {

    /**
     * Built once per instance in init. Each user type maps to a LoginButtonInfo holding that type
     * and two resource-name strings. Types with no entry get no button.
     */
    private val LOGIN_BUTTON_INFO: ArrayMap<UserType, KoreaPrivacyLoginDialog.LoginButtonInfo> = ArrayMap()
    init {
        LOGIN_BUTTON_INFO[UserType.GOOGLE_TYPE] = KoreaPrivacyLoginDialog.LoginButtonInfo(
            UserType.GOOGLE_TYPE,
            "g1_sdk_google_login_round_icon",
            "g1_sdk_google"
        )
        LOGIN_BUTTON_INFO[UserType.FACEBOOK_TYPE] = KoreaPrivacyLoginDialog.LoginButtonInfo(
            UserType.FACEBOOK_TYPE,
            "g1_sdk_fb_login_iv",
            "g1_sdk_fb"
        )
        LOGIN_BUTTON_INFO[UserType.ANYNOMOUS_TYPE] =
            KoreaPrivacyLoginDialog.LoginButtonInfo(
                UserType.ANYNOMOUS_TYPE,
                "g1_sdk_guest_login_for_korea_iv",
                "g1_sdk_guest"
            )
        LOGIN_BUTTON_INFO[UserType.NORMAL_TYPE] = KoreaPrivacyLoginDialog.LoginButtonInfo(
            UserType.NORMAL_TYPE,
            "g1_sdk_login_avatar",
            "g1_sdk_account"
        )
        LOGIN_BUTTON_INFO[UserType.TWITTER_TYPE] = KoreaPrivacyLoginDialog.LoginButtonInfo(
            UserType.TWITTER_TYPE,
            "g1_sdk_tw_login_icon",
            "g1_sdk_twitter"
        )
        LOGIN_BUTTON_INFO[UserType.LINE_TYPE] = KoreaPrivacyLoginDialog.LoginButtonInfo(
            UserType.LINE_TYPE,
            "g1_sdk_line_login_icon",
            "g1_sdk_line"
        )
        LOGIN_BUTTON_INFO[UserType.NAVER_TYPE] = KoreaPrivacyLoginDialog.LoginButtonInfo(
            UserType.NAVER_TYPE,
            "g1_sdk_naver_login_icon",
            "g1_sdk_naver"
        )
    }

    /**
     * Returns third-party buttons in configured order, then NORMAL and ANYNOMOUS. Configured types
     * with no table entry are dropped by mapNotNull. The insertion-ordered set removes repeats,
     * because equal types yield the same table instance. For example, configured GOOGLE and NORMAL
     * give GOOGLE, NORMAL, ANYNOMOUS. A null array gives just NORMAL, ANYNOMOUS.
     */
    private fun getLoginButtons(activity: Activity): List<KoreaPrivacyLoginDialog.LoginButtonInfo> {
        val payload: MutableSet<KoreaPrivacyLoginDialog.LoginButtonInfo> = mutableSetOf()
        LoginTypeUtils.getThirdLoginTypeArray(activity)?.let {
            val thirds = it.mapNotNull { type ->
                LOGIN_BUTTON_INFO[UserType.toUserType(type)]
            }
            payload.addAll(thirds)
        }
        // The !! holds because init always inserts both of these keys.
        listOf(
            LOGIN_BUTTON_INFO[UserType.NORMAL_TYPE]!!,
            LOGIN_BUTTON_INFO[UserType.ANYNOMOUS_TYPE]!!
        )
            .let {
                payload.addAll(it)
            }
        return payload.toList()
    }

    override fun presentLoginView(activity: Activity, extraData: Bundle?) {
        val listButton = getLoginButtons(activity)
        val loginPresenter = GlobalLoginPresenter()

        val loginView = object :
            GlobalLoginView.LoginViewCallback(activity, loginPresenter, false) {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                if (statusCode == 37100) {
                    // Show the standard login view again, with the privacy prompt hidden
                    var data = extraData
                    // When no bundle was passed, a new one is created. Otherwise the caller's own
                    // bundle is changed in place.
                    if (data == null) {
                        data = Bundle()
                    }
                    data.putBoolean("HIDE_PRIVACY", true)
                    // The qualified super calls NormalLoginImpl's presentLoginView, not this
                    // override. As a result, the Korea dialog is not shown again.
                    super@KoreaPrivacyLoginImpl.presentLoginView(
                        activity,
                        data
                    )
                } else {
                    // This is LoginViewCallback's own onSuccess, which handles every status other
                    // than 37100.
                    super.onSuccess(statusCode, params)
                }
            }
        }

        KoreaPrivacyLoginDialog(activity, listButton, loginView).show()
    }
}
