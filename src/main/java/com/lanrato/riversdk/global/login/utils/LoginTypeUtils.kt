/*
 * Maps login types to per-platform login buttons, and reads the configured third-party login list
 * from the SDK settings to tell which types are offered for login and for binding.
 * createLoginButton builds one button class per UserType. getThirdLoginTypeArray is the shared
 * source that containSupportLoginType and getSupportBindType both read. Nothing is cached, so each
 * check reflects the settings at the moment of the call.
 */
package com.lanrato.riversdk.global.login.utils

import android.content.Context
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.view.platform.BaseAuthorizedLoginButton
import com.lanrato.riversdk.global.login.view.platform.EmailAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.FbAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.GoogleAuthrizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.GuestAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.HuaweiAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.LineAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.NaverAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.TWAuthorizedLoginBtn
import com.lanrato.riversdk.global.model.GlobalUserInformation

class LoginTypeUtils {

    companion object {

        /**
         * 根据类型准备登录相关视图
         */
        fun createLoginButton(userType: UserType?, context: Context, presenter: GlobalLoginPresenter, callback: LoginCallback<Map<String, String>>): BaseAuthorizedLoginButton? {

            // A null userType, or a type that has no button here (for example MIGRATE_CODE or
            // VK_TYPE), falls through to else, and the caller gets null.
            when(userType) {
                UserType.FACEBOOK_TYPE-> return FbAuthorizedLoginBtn(context, presenter, callback)
                UserType.ANYNOMOUS_TYPE-> return GuestAuthorizedLoginBtn(context, presenter, callback)
                UserType.LINE_TYPE-> return LineAuthorizedLoginBtn(context, presenter, callback)
                UserType.NAVER_TYPE-> return NaverAuthorizedLoginBtn(context, presenter, callback)
                UserType.HUAWEI_TYPE-> return HuaweiAuthorizedLoginBtn(context, presenter, callback)
                UserType.GOOGLE_TYPE-> return GoogleAuthrizedLoginBtn(context, presenter, callback)
                UserType.TWITTER_TYPE-> return TWAuthorizedLoginBtn(context, presenter, callback)
                UserType.EMAIL_TYPE->return EmailAuthorizedLoginBtn(context, presenter, callback)
                else -> {}
            }
            return null;
        }



        /**
         * Gives null when the settings hold no list at all. Null entries are dropped, so
         * ["FACEBOOK_TYPE", null] becomes ["FACEBOOK_TYPE"].
         */
        fun getThirdLoginTypeArray(context: Context):List<String>? {
            return GlobalUserInformation.getRiverSDKSettings(context).thirdLoginList?.filterNotNull()
        }

        /**
         * A null list gives false, as does a list without the given type, e.g. ["FACEBOOK_TYPE"]
         * checked against LINE_TYPE.
         */
        fun containSupportLoginType(context: Context, userType: UserType):Boolean {
            // An entry matches only if it equals the enum constant's name exactly, with the same
            // case, so "facebook_type" would not count.
            val supportLoginTypes = getThirdLoginTypeArray(context)
            // true when the configured list holds the given type
            return supportLoginTypes?.filter { it == userType.name }?.isNotEmpty() ?: false
        }

        /**
         * Converts each configured entry into a short bind code and keeps list order. For example,
         * entries that UserType.toUserType turns into GOOGLE_TYPE and LINE_TYPE give ["gp", "ln"].
         * Entries whose type has no code here, such as ANYNOMOUS_TYPE, are skipped, and duplicates
         * are kept. A missing list gives an empty list, not null.
         */
        fun getSupportBindType(context: Context): List<String> {
            val supportBindTypes = mutableListOf<String>()
            getThirdLoginTypeArray(context)?.run {
                forEach {
                    when(UserType.toUserType(it)) {
                        UserType.FACEBOOK_TYPE-> supportBindTypes.add("fb")
                        UserType.LINE_TYPE-> supportBindTypes.add("ln")
                        UserType.NAVER_TYPE-> supportBindTypes.add("nv")
                        UserType.HUAWEI_TYPE-> supportBindTypes.add("hw")
                        UserType.GOOGLE_TYPE-> supportBindTypes.add("gp")
                        UserType.TWITTER_TYPE-> supportBindTypes.add("tw")
                        UserType.EMAIL_TYPE-> supportBindTypes.add("em")
                        UserType.MIGRATE_CODE-> supportBindTypes.add("mg")
                        UserType.VK_TYPE-> supportBindTypes.add("vk")
                        else -> {}
                    }
                }

            }
            return supportBindTypes
        }
    }
}
