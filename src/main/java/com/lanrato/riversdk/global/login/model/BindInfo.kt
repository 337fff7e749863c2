/*
 * Holds the server's binding reply for a login: the user info, which platforms still need binding,
 * the platforms an account may bind, and string fields for an error code and a popup flag. The
 * companion lists short codes for each login platform.
 */
package com.lanrato.riversdk.global.login.model

data class BindInfo(
    val bind_info: List<PlatBindInfo>? = null, //需要绑定的平台信息
    val loginPath: String? = null,
    val userInfo: JsUserInfo? = null, //登录成功的user信息
    val bind_support: List<String>? = null, //一个帐号支持绑定的平台列表
    val error_code: String? = "",
    val sdk_need_popup: String? = ""
) {
    companion object {
        const val FACEBOOK = "fb"
        const val VK = "vk"
        const val GOOGLEPLAY = "gp"
        const val LINE = "ln"
        const val TWITTER = "tw"
        const val GAMECENTER = "gc"
        const val HUAWEI = "hw"
        const val ANYNOMOUS = "am"
        const val PHONE = "ph"
        const val EMAIL = "em"
        const val NAVER = "nv"
        const val MIGRATE_CODE = "mg"

    }
}
