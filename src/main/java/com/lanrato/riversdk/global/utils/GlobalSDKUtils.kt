/*
 * Holds SDK-wide helpers. The first time the object is used, its initializer writes default
 * guidance text for three error codes into the shared ErrorMessages map, replacing any text
 * already stored under those codes. It also finds the FAQ page in the app assets, trying the
 * user's language first and then the default language. Screen orientation checks are passed on to
 * DisPlayUtil.
 */
package com.lanrato.riversdk.global.utils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.AssetUtils
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.core.constant.ErrorMessages
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation

object GlobalSDKUtils {
    private const val TAG = "GlobalSDKUtils"

    init {
        updateSDKGuideInfos()
    }

    /**
     * 默认的错误指引信息
     */
    private fun updateSDKGuideInfos() {
        ErrorMessages.messages[-900111] = "1、请确认使用我方提供的包名\n" +
                "2、请联系运营检查app包名是否与后台匹配"

        ErrorMessages.messages[-900101] = "签名验证错误，" +
                "请确保公钥正确，具体联系Acme服务端技术同事"

        ErrorMessages.messages[-900200] = "请检查手机是否装有谷歌框架"

    }

    /**
     * 获取FAQ本地资源路径
     */
    fun getLocalFAQAssetPath(context: Context): String {
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val language = UserInformation.getInstance().appLanguage
        val assetPath = StringBuilder()
        assetPath.append("faq/").append(gameCode).append("/").append(language).append("/index.html")
        // Example: with GAMECODE "abc" and language "fr-FR" it tries faq/abc/fr-FR/index.html, and
        // if that asset is missing it uses faq/abc/en-US/index.html. The fallback path is returned
        // without its own existence check.
        if (!AssetUtils.assetExists(context, assetPath.toString())) {
            // Clears the builder so it can be reused for the fallback path.
            assetPath.setLength(0)
            assetPath.append("faq/").append(gameCode).append("/").append(LanguageUtils.defaultLanguage).append("/index.html")
        }
        LogHelper.i(TAG, "assetPath=$assetPath")
        return assetPath.toString()
    }

    /**
     * 根据当前手机的屏幕方向，判断是横屏还是竖屏
     *
     * @return true 横屏，false 竖屏
     */
    fun isLandScreen(context: Context): Boolean {
        return DisPlayUtil.isScreenLandscape(context)
    }
}
