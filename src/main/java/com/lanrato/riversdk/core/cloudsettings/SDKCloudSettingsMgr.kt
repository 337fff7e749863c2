/*
 * Fetches cloud settings on a background coroutine and flattens the reply into string preferences,
 * then rebuilds typed settings objects from those preferences on each read. init signs and posts
 * the request, and a reply whose result is 1 passes its data object to save, which writes every
 * entry in one step through the shared CloudSettingsPrefUtils. The get methods read only through
 * getStringSettings, so they see whatever the last successful save stored, or empty defaults
 * before one. A failed or rejected reply is only logged and leaves stored settings as they were.
 */
package com.lanrato.riversdk.core.cloudsettings

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.cloudsettings.dao.CloudSettingsPrefUtils
import com.lanrato.riversdk.core.cloudsettings.dao.CloudSettingsSharePreKey.Companion as Key
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 云配管理: fetches the SDK's cloud settings from the backend (sdk/startup) at start and stores
 * them through CloudSettingsPrefUtils; the reply's data holds each setting under its
 * CloudSettingsSharePreKey name (a list as a JSON array). Readers get the stored values, so a
 * fetch applies to what is read after it (RiverSDKSettings is cached by SDKInformation on its
 * first read).
 */
object SDKCloudSettingsMgr {

    private const val TAG = "SDKCloudSettingsMgr"

    /**
     * One store shared by save and every reader, so reads see the same preferences the fetch
     * writes.
     */
    private val prefUtils = CloudSettingsPrefUtils()

    /**
     * Signed like the other game requests: gameId + gameCode + timeStamp + SECRETKEY.
     */
    fun init(context: Context, startupUrl: String?) {
        // The request fields come from the game's config map, and the one timeStamp value is both
        // sent and put into the signed string.
        val config = SDKInformation.getInstance().configDataMap
        val gameId = config.getStringData("PRODUCTID")
        val gameCode = config.getStringData("GAMECODE")
        val timeStamp = TimeUtils.getTimeStamp()
        val params = mapOf(
            "gameId" to gameId,
            "gameCode" to gameCode,
            "timeStamp" to timeStamp,
            "sign" to SignUtils.sign(gameId + gameCode + timeStamp + config.getStringData("SECRETKEY"))
        )
        // Only the application context is captured by the coroutine, which runs after this call
        // returns and may outlive the caller's activity.
        val appContext = context.applicationContext
        GlobalScope.launch {
            try {
                val result = CoroutineNetRequestUtils.postRequestServer(startupUrl, params)
                // With a null result the ?. chain yields null, which is not equal to 1, so a
                // missing reply is logged like a rejected one.
                if (result?.optInt("result") == 1) {
                    save(appContext, result.optJSONObject("data"))
                } else {
                    LogHelper.w(TAG, "init fail msg = " + result?.optString("msg"))
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.w(TAG, "init net error msg = " + e.message)
            }
        }
    }

    /**
     * Every value is stored as text, a list joined with ",". Settings the reply leaves out keep
     * their stored value.
     */
    private fun save(context: Context, data: JSONObject?) {
        // Without a data object there is nothing to write, so the earlier settings stay as stored.
        if (data == null) {
            return
        }
        val bundle = Bundle()
        for (key in data.keys()) {
            // optJSONArray gives null for a non-array value, which picks the branch; e.g.
            // ["google","facebook"] becomes "google,facebook" and a number 1 becomes "1".
            val array = data.optJSONArray(key)
            val value = if (array != null) {
                (0 until array.length()).joinToString(",") { array.optString(it) }
            } else {
                data.optString(key)
            }
            bundle.putString(key, value)
        }
        LogHelper.i(TAG, "save $bundle")
        // All keys reach the store together in one bundle after the loop.
        prefUtils.setBundle(context, bundle)
    }

    fun getStringSettings(context: Context?, key: String, defaultValue: String): String {
        return prefUtils.getString(context, key, defaultValue)
    }

    /**
     * A setting never stored is "" (the third-party login list null), for SDKInformation to fill
     * from the game's own config.
     */
    fun getRiverSDKSettings(context: Context?): RiverSDKSettings {
        // Read as text and turned back into a list: "google,facebook" splits into two entries,
        // while an empty string gives null rather than a one-entry list holding "".
        val thirdLoginList = getStringSettings(context, Key.RIVERSDK_THIRD_LOGIN_LIST, "")
        return RiverSDKSettings(
            allowCloseLoginView = getStringSettings(context, Key.RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW, ""),
            showSDKLoginCloseBtn = getStringSettings(context, Key.RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN, ""),
            showSDKLogo = getStringSettings(context, Key.RIVERSDK_SHOW_SDK_LOGO, ""),
            showBillingErrorDialog = getStringSettings(context, Key.RIVERSDK_SHOW_BILLING_ERROR_DIALOG, ""),
            openSDKUpdate = getStringSettings(context, Key.RIVERSDK_OPEN_SDK_UPDATE, ""),
            showNotificationDialog = getStringSettings(context, Key.RIVERSDK_SHOW_NOTIFICATION_DIALOG, ""),
            userMode = getStringSettings(context, Key.RIVERSDK_USER_MODE, ""),
            appLanguage = getStringSettings(context, Key.RIVERSDK_APP_LANGUAGE, ""),
            thirdLoginList = if (thirdLoginList.isEmpty()) null else thirdLoginList.split(",").toMutableList<String?>(),
            showPreLoginView = getStringSettings(context, Key.RIVERSDK_SHOW_PRE_LOGIN_VIEW, ""),
            showWelcomeDialog = getStringSettings(context, Key.RIVERSDK_SHOW_WELCOME_DIALOG, ""),
            playPointsProductIds = getStringSettings(context, Key.RIVERSDK_PLAYPOINTS_PRODUCTIDS, ""),
            giftCardProductIds = getStringSettings(context, Key.RIVERSDK_GIFTCARD_PRODUCTIDS, ""),
            preRegisterProductId = getStringSettings(context, Key.RIVERSDK_PREREGISTER_PRODUCTID, ""),
            koreaAgeLevel = getStringSettings(context, Key.RIVERSDK_KOREA_AGE_LEVEL, ""),
            brandTLD = getStringSettings(context, Key.RIVERSDK_BRAND_TLD, ""),
            brandSLD = getStringSettings(context, Key.RIVERSDK_BRAND_SLD, ""),
            userCenterTag = getStringSettings(context, Key.RIVERSDK_USERCENTER_TAG, ""),
            reportEventBlockUrlPaths = getStringSettings(context, Key.RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS, ""),
            reportEventAllowUrlPaths = getStringSettings(context, Key.RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS, ""),
            collectPPAction = getStringSettings(context, Key.RIVERSDK_COLLECT_PPACTION, ""),
            purchaseMode = getStringSettings(context, Key.RIVERSDK_PURCHASE_MODE, ""),
            openProductCache = getStringSettings(context, Key.RIVERSDK_OPEN_PRODUCT_CACHE, ""),
            productMemoCacheExpiredTime = getStringSettings(context, Key.RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME, ""),
            productFileCacheExpiredTime = getStringSettings(context, Key.RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME, ""),
            sdkUseParamsEncrypt = getStringSettings(context, Key.RIVERSDK_SDK_USE_PARAMS_ENCRYPT, ""),
            sdkIAAConfig = getStringSettings(context, Key.RIVERSDK_SDK_IAA_CONFIG, "")
        )
    }

    /**
     * A missing or non-numeric login type parses to null and falls back to 0; a stored "2" gives
     * 2, the web login.
     */
    fun getTwitterSettings(context: Context?): TwitterSettings {
        return TwitterSettings(
            getStringSettings(context, Key.TWITTER_CONSUMER_KEY, ""),
            getStringSettings(context, Key.TWITTER_CONSUMER_SECRET, ""),
            getStringSettings(context, Key.TWITTER_LOGIN_TYPE, "").toIntOrNull() ?: 0
        )
    }

    /**
     * Only the login type comes from the stored settings, parsed as for Twitter; the app id and
     * client token stay unset here.
     */
    fun getFacebookSettings(context: Context?): FacebookSettings {
        return FacebookSettings(getStringSettings(context, Key.FACEBOOK_LOGIN_TYPE, "").toIntOrNull() ?: 0)
    }
}
