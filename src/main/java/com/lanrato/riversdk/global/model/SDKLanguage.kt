/*
 * Lists the languages the SDK fully supports, each pairing a language tag with a country code. It
 * also maps a device language and country pair back to one entry, trying the country first and
 * falling back to the language tag.
 */
package com.lanrato.riversdk.global.model

/**
 * SDK完全支持的语言
 */
enum class SDKLanguage(
    private val language: String,
    private val country: String
) {
    SIMPLIFIED_CHINESE("zh-CN", "CN"),
    ENGLISH("en-US", "US"),
    TRADITIONAL_CHINESE("zh-TW", "TW"),
    HK("zh-TW", "HK"),
    MO("zh-TW", "MO"),
    VIETNAMESE("vi-VN", "VN"),
    THAI("th-TH", "TH"),
    KOREAN("ko-KR", "KR"),
    JAPANESE("ja-JP", "JP"),
    FRENCH("fr-FR", "FR"),
    GERMAN("de-DE", "DE"),
    PORTUGUESE("pt-PT", "PT"),
    SPANISH("es-ES", "ES"),
    RUSSIAN("ru-RU", "RU"),
    TURKISH("tr-TR", "TR"),
    ITALY("it-IT", "IT"),
    ARABIC("ar-SA", "SA"),
    INDONESIA("in-ID", "ID"),
    MALAY("ms", "MY"),
    DUTCH("nl", "NL"),
    POLAND("pl", "PL");


    fun getCountry() = country

    fun getLanguage() = language


    /**
     * Joins both fields, so ENGLISH prints as en-US-US.
     */
    override fun toString(): String {
        return "$language-$country"
    }


    companion object {
        /**
         * 根据语言和国家获取对应的枚举
         *
         * 国家不会有重名的
         * 语言有重名的, 修正国家code不能满足的需求
         */
        fun fromLanguage(language: String?, country: String?): SDKLanguage? {
            // Country codes are unique here, so a case-insensitive country match wins outright;
            // e.g. ("zh-TW", "HK") yields HK rather than TRADITIONAL_CHINESE.
            for (it in values()) {
                if (it.getCountry().equals(country, true)) {
                    return it
                }
            }

            language?.let {
                for (it in values()) {
                    // A substring match taken in declaration order, so "zh" yields
                    // SIMPLIFIED_CHINESE. A null country matches no entry in the loop above, so it
                    // always ends up here.
                    if (it.getLanguage().contains(language)) {
                        return it
                    }
                }
            }

            return null
        }
    }
}
