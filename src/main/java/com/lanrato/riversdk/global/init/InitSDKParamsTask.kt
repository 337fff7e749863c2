/*
 * Prepares SDK parameters on the UI thread at priority 3. It loads SDKInformation from the named
 * config class, sets the country code from the system language, and initializes and then clears
 * user info. It also sets the SDK locale and the cipher helper before configuring the network
 * event-tracking rules. That setup allows two host prefixes and adds comma-separated block and
 * allow paths taken from cloud settings. It ends by asking DomainManager to upgrade the available
 * host.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor
import com.lanrato.riversdk.core.util.CipherHelper
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.utils.LanguageUtils
import com.lanrato.riversdk.hostdr2.DomainManager

/**
 * 初始化SDK相关依赖，参数
 *
 */
internal class InitSDKParamsTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TAG, context, sdkApi, taskPriority = 3, runOnUiThread = true) {

    override fun execute() {
        // init sdk information
        SDKInformation.getInstance().initialize(context, "com.lanrato.riversdk.core.config.SDKConfig")
        SDKInformation.getInstance().countryCode = LanguageUtils.getSystemLan()

        // init user information
        UserInformation.getInstance().init(context)
        UserInformation.getInstance().clearInfo(context)
        GlobalUserInformation.init(context)

        // init original local
        LanguageUtils.initSDKLocale(context)

        // CipherHelper
        CipherHelper.getInstance().init(context)
        initSDKNetWork(context)
    }

    /**
     * 初始化SDK的网络库
     *
     * @param context 上下文
     */
    private fun initSDKNetWork(context: Context) {
        //添加白名单
        val hosts = mutableListOf<String>()
        hosts.add("https://gpassport")
        hosts.add("https://gstore")

        SDKTrackNetWorkInterceptor.addAllowHosts(hosts)
        //添加黑白名单列表
        var sdkEventReportBlockUrlPaths: String? = SDKCloudSettingsMgr.getStringSettings(
            context,
            "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS",
            ""
        )
        var sdkEventReportAllowUrlPaths: String? = SDKCloudSettingsMgr.getStringSettings(
            context,
            "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS",
            ""
        )
        // A null or empty setting becomes null and adds nothing. Any other value is split on
        // commas without trimming, so "/a, /b" yields "/a" and " /b".
        sdkEventReportBlockUrlPaths =
            if (!sdkEventReportBlockUrlPaths.isNullOrEmpty()) sdkEventReportBlockUrlPaths else null
        if (sdkEventReportBlockUrlPaths != null) {
            SDKTrackNetWorkInterceptor.addBlockPaths(sdkEventReportBlockUrlPaths.split(",").toList())
        }

        // Allow paths follow the same rule as block paths: an empty or missing setting adds no
        // allow paths.
        sdkEventReportAllowUrlPaths =
            if (!sdkEventReportAllowUrlPaths.isNullOrEmpty()) sdkEventReportAllowUrlPaths else null
        if (sdkEventReportAllowUrlPaths != null) {
            SDKTrackNetWorkInterceptor.addAllowPaths(sdkEventReportAllowUrlPaths.split(",").toList())
        }
        DomainManager.getInstance().upgradeAvailableHost()
    }

    companion object {
        private const val TAG = "InitSDKParamsTask"
    }
}
