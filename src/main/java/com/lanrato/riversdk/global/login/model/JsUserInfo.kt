package com.lanrato.riversdk.global.login.model

/**
 * The current user as the web pages receive it. The consent type and mode are added only when
 * the DMA privacy rule applies.
 */
class JsUserInfo(
    val roleId: String?,
    val serverId: String?,
    val serverName: String?,
    val roleName: String?,
    val uid: String?,
    val loginAccount: String?
) {
    private var consentType: String? = null
    private var consentMode: String? = null

    fun setConsentType(consentType: String?) {
        this.consentType = consentType
    }

    fun setConsentMode(consentMode: String?) {
        this.consentMode = consentMode
    }
}
