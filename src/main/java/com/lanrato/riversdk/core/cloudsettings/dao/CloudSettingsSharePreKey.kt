/*
 * Holds, in a companion object, the key names under which cloud setting values are kept in
 * SharedPreferences. Each constant's value is the same text as its own name, so a stored entry can
 * be matched to its constant by text.
 */
package com.lanrato.riversdk.core.cloudsettings.dao

/**
 * 需要存到SharePreference的key
 */
interface CloudSettingsSharePreKey {

    /**
     * The interface declares no abstract members, so implementing it, as CloudSettingsPrefUtils
     * does, adds no obligations. The constants are reachable through CloudSettingsSharePreKey.
     */
    companion object
    {
        const val RIVERSDK_SHOW_PRE_LOGIN_VIEW = "RIVERSDK_SHOW_PRE_LOGIN_VIEW"
        const val RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW = "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"
        const val RIVERSDK_APP_LANGUAGE = "RIVERSDK_APP_LANGUAGE"
        const val RIVERSDK_SHOW_SDK_LOGO = "RIVERSDK_SHOW_SDK_LOGO"
        // These constants are only preference key strings. The values stored under them come from
        // whoever calls the setters.
        const val TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET"
        const val TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY"
        const val TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE"
        const val FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE"
        // Keys carry no type. Writer and reader must agree: a value saved with setString must be
        // read with getString, not getInt.
        const val RIVERSDK_THIRD_LOGIN_LIST = "RIVERSDK_THIRD_LOGIN_LIST"
        const val RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN = "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN"
        const val RIVERSDK_COLLECT_PPACTION = "RIVERSDK_COLLECT_PPACTION"
        const val RIVERSDK_PREREGISTER_PRODUCTID = "RIVERSDK_PREREGISTER_PRODUCTID"
        const val RIVERSDK_GIFTCARD_PRODUCTIDS = "RIVERSDK_GIFTCARD_PRODUCTIDS"
        const val RIVERSDK_PLAYPOINTS_PRODUCTIDS = "RIVERSDK_PLAYPOINTS_PRODUCTIDS"
        const val RIVERSDK_USER_MODE = "RIVERSDK_USER_MODE"
        const val RIVERSDK_PURCHASE_MODE = "RIVERSDK_PURCHASE_MODE"
        const val RIVERSDK_KOREA_AGE_LEVEL = "RIVERSDK_KOREA_AGE_LEVEL"
        const val RIVERSDK_SDK_USE_PARAMS_ENCRYPT = "RIVERSDK_SDK_USE_PARAMS_ENCRYPT"
        const val RIVERSDK_SHOW_NOTIFICATION_DIALOG = "RIVERSDK_SHOW_NOTIFICATION_DIALOG"
        const val RIVERSDK_SDK_IAA_CONFIG = "RIVERSDK_SDK_IAA_CONFIG"
        const val RIVERSDK_SHOW_WELCOME_DIALOG = "RIVERSDK_SHOW_WELCOME_DIALOG"
        const val RIVERSDK_USERCENTER_TAG = "RIVERSDK_USERCENTER_TAG"
        const val RIVERSDK_SHOW_BILLING_ERROR_DIALOG = "RIVERSDK_SHOW_BILLING_ERROR_DIALOG"
        const val RIVERSDK_BRAND = "RIVERSDK_BRAND"
        const val RIVERSDK_BRAND_TLD = "RIVERSDK_BRAND_TLD"
        const val RIVERSDK_BRAND_SLD = "RIVERSDK_BRAND_SLD"
        const val RIVERSDK_OPEN_PRODUCT_CACHE = "RIVERSDK_OPEN_PRODUCT_CACHE"
        const val RIVERSDK_OPEN_LOGIN_CACHE = "RIVERSDK_OPEN_LOGIN_CACHE"
        // The two expiry keys are separate entries. Each is read with whatever getter and default
        // value its caller supplies.
        const val RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME"
        const val RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME"

        // Key text must stay stable. Changing a value leaves entries already saved under the old
        // text unreachable.
        const val RIVERSDK_OPEN_SDK_UPDATE = "RIVERSDK_OPEN_SDK_UPDATE"
        const val RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS = "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"
        const val RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS = "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"

    }
}
