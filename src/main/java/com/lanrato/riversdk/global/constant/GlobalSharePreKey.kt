/*
 * Declares SharedPreferences key names for binding flags, linked account ids and names, float view
 * settings, and agreement and privacy flags; each key's value is its own identifier.
 */
package com.lanrato.riversdk.global.constant

import com.lanrato.riversdk.core.model.PreferenceKeys

/**
 * 所有ShareSharePreferences的Key存放在此类
 */
interface GlobalSharePreKey : PreferenceKeys{

    /**
     * Kotlin does not merge companion objects through interface inheritance, so any keys in
     * PreferenceKeys' companion are still reached through that type, not through this one.
     */
    companion object {

        const val PREF_IS_BIND_FB = "PREF_IS_BIND_FB"

        const val PREF_IS_BIND_GP = "PREF_IS_BIND_GP"

        const val PREF_IS_BIND_NAVER = "PREF_IS_BIND_NAVER"

        const val PREF_IS_BIND_EMAIL = "PREF_IS_BIND_EMAIL"

        const val PREF_IS_BIND_VK = "PREF_IS_BIND_VK"

        const val PREF_IS_BIND_TW = "PREF_IS_BIND_TW"

        const val PREF_IS_BIND_LINE = "PREF_IS_BIND_LINE"

        const val PREF_IS_BIND_HUAWEI = "PREF_IS_BIND_HUAWEI"

        const val PREF_IS_BIND_PGS = "PREF_IS_BIND_PGS"

        /**
         * Declared var rather than const, so it is not a compile-time constant and can be
         * reassigned at runtime; any read after a change uses the new key.
         */
        var PREF_IS_BIND_THIRD = "PREF_IS_BIND_THIRD"

        // player first login verify(key 记录玩家是不是第一次登录)
        const val PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN"

        /**
         * The account-id keys here and the _NAME keys below share provider suffixes, so a new
         * provider needs an entry in each group.
         */
        const val PREF_HUAWEI_ACCOUNT = "PREF_HUAWEI_ACCOUNT"

        const val PREF_GP_ACCOUNT = "PREF_GP_ACCOUNT"

        const val PREF_FB_ACCOUNT = "PREF_FB_ACCOUNT"

        const val PREF_LINE_ACCOUNT = "PREF_LINE_ACCOUNT"

        const val PREF_VK_ACCOUNT = "PREF_VK_ACCOUNT"

        const val PREF_TW_ACCOUNT = "PREF_TW_ACCOUNT"

        const val PREF_NAVER_ACCOUNT = "PREF_NAVER_ACCOUNT"

        const val PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME"

        const val PREF_HUAWEI_NAME = "PREF_HUAWEI_NAME"

        const val PREF_GP_NAME = "PREF_GP_NAME"

        const val PREF_FB_NAME = "PREF_FB_NAME"

        const val PREF_EMAIL_NAME = "PREF_EMAIL_NAME"

        const val PREF_LINE_NAME = "PREF_LINE_NAME"

        const val PREF_VK_NAME = "PREF_VK_NAME"

        const val PREF_TW_NAME = "PREF_TW_NAME"

        const val PREF_NAVER_NAME = "PREF_NAVER_NAME"

        const val PREF_USER_MODE = "PREF_USER_MODE"

        // 浮标显示地址
        const val PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL"

        // 浮标按钮功能
        const val PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO"

        // 是否不需要显示浮标
        const val PREF_FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW"

        const val PREF_SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE"

        const val PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE"

        /**
         * Also var rather than const, so it is read through a getter; changing it at runtime
         * points later reads and writes at a different stored entry.
         */
        var PREF_DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE"

        const val PREF_SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG" // 显示过年龄分级弹框
    }
}
