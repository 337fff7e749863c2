/*
 * Chooses the language the SDK uses and saves it in UserInformation. initSDKLocale picks its
 * source in this order: a nonzero stored locale id; then a numeric appLanguage from the SDK
 * settings, mapped through the language adapter; then the system language and country. The first
 * two sources also apply the locale to the application context. Every path ends in
 * configAppLanguage, which keeps the SDKLanguage match or falls back to defaultLanguage.
 */
package com.lanrato.riversdk.global.utils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.util.LocaleUtils
import com.lanrato.riversdk.global.model.SDKLanguage

object LanguageUtils {
    private const val TAG = "LanguageUtils"

    /**
     * 默认的多语言
     */
    const val defaultLanguage = "en-US"

    /**
     * 配置当前app 使用的语言，根据传进来的语言代码[language]、地区代码[country]
     */
    fun configAppLanguage(language: String, country: String) {
        LogHelper.d(TAG, "configAppLanguage language=$language country=$country")
        // A null result means no SDKLanguage matches the pair, so the stored language becomes
        // defaultLanguage.
        val appLocale = SDKLanguage.fromLanguage(language, country)
        if (appLocale != null) {
            UserInformation.getInstance().appLanguage = appLocale.getLanguage()
        } else {
            UserInformation.getInstance().appLanguage = defaultLanguage
        }
    }

    /**
     * 获取系统语言
     */
    fun getSystemLan(): String {
        // Joins the two parts with a dash, so "en" and "US" give "en-US". initSDKLocale does not
        // use this method.
        return CommonUtils.getSystemLanguage() + "-" + CommonUtils.getSystemCountry()
    }

    fun initSDKLocale(context: Context) {
        var language: String
        var country: String
        val userLocale = UserInformation.getInstance().appLocale
        // Zero means no locale id has been stored yet.
        if (userLocale != 0) {
            val locale = LocaleUtils.localeOf(userLocale)
            //apply locale to sdk context
            LocaleUtils.applyLocale(context.applicationContext, locale)
            language = locale.language
            country = locale.country
            configAppLanguage(language, country)
        } else {
            // 获取SDK配置里的语言
            val sdkSettings = SDKInformation.getInstance().getRiverSDKSettings(context)
            val appLanguage = sdkSettings.appLanguage
            //如果配置里的语言为数字，则按id去获取
            if (StringUtils.isNumeric(appLanguage)) {
                val sdkLanguageId = appLanguage!!.toInt()
                val userLanguageId = RouterUtils.getLanguageAdapter().convertSDKLocale(sdkLanguageId)
                val sdkLocale = LocaleUtils.localeOf(userLanguageId)
                // Saves the converted id, so the next initSDKLocale call takes the first branch
                // and skips reading the settings.
                UserInformation.getInstance().appLocale = userLanguageId
                LocaleUtils.applyLocale(context.applicationContext, sdkLocale)
                language = sdkLocale.language
                country = sdkLocale.country
                configAppLanguage(language, country)
            } else {
                //else use the system language
                language = CommonUtils.getSystemLanguage()
                country = CommonUtils.getSystemCountry()
                configAppLanguage(language, country)
            }
        }
    }
}
