package com.lanrato.riversdk.global.login.model

/**
 * One platform's bind state as the web pages receive it: type is the short platform code (see
 * BindInfo), state "1" when bound, name the bound account's name.
 */
data class PlatBindInfo(
    val type: String?,
    val state: String?,
    val name: String?
)
