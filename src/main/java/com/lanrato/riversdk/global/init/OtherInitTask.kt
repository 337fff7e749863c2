/*
 * Runs the remaining global SDK setup as one init task: execute calls a fixed sequence of
 * initializers, registrations and checks on SDK singletons, passing the task's context to most of
 * them. Two SDK settings read through SDKInformation steer it. One decides whether the billing
 * error dialog switch is enabled. The other decides whether three login and report URLs join the
 * encryption white list. The environment attestation request and Play licensing check run last
 * inside a try block, so an exception there is logged as a warning rather than escaping execute.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr
import com.lanrato.riversdk.core.datastore.DataStore
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.jobservice.JobServiceManager
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.net.chunks.NetChunkInitializer
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction
import com.lanrato.riversdk.core.util.BillingErrorDialogSwitch
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.biz.GlobalDatastoreUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.share.GlobalSocialShareManager
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask
import com.lanrato.riversdk.global.tca.GlobalTCACoreManager
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.webview.GlobalWebViewInterceptor
import com.lanrato.riversdk.global.webview.view.GlobalSDKWebView
import com.lanrato.riversdk.startup.AppStartupManager

class OtherInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseInitTask(
    TAG,
    context, sdkApi, 1, false
) {

    companion object {
        private const val TAG = "OtherInitTask"
    }

    init {
        threadPriority = 10
    }

    /**
     * The steps run as direct calls in source order, and none of them checks an earlier result. An
     * exception thrown by any call before the try block is not caught here, so every later step is
     * left unrun.
     */
    override fun execute() {
        SDKCloudSettingsMgr.init(context, GlobalURLConstant.sdkStartupUrl)
        SDKWebViewManager.getInstance().register(GlobalSDKWebView::class.java)
        sdkApi.getPurchaseBusiness().checkPurchaseHistory(context, null)
        sdkApi.initWebInterceptor(
            context,
            "global",
            GlobalWebViewInterceptor::class.java
        )
        LoginCacheManager.initialize(context)
        DataStore.getInstance().initialize(context, GlobalDatastoreUtils())
        AppStartupManager.getInstance().initialize(context)
        // The literal comes first, so a null showBillingErrorDialog compares false instead of
        // throwing. The switch is enabled only for exactly "0".
        BillingErrorDialogSwitch.setEnabled("0" == SDKInformation.getInstance()
            .getRiverSDKSettings(context).showBillingErrorDialog)
        //把全球sdk不需要被视为target ui的页面加入忽略列表
        RiverDataMonitor.getInstance().addIgnoreUIShowList(
            setOf(
                WelcomeDialog::class.java.name,
            )
        )
        //report existed operation
        WebOperationTrackManager.getInstance().reportExistedOperations()
        NetChunkInitializer.init(context)
        //初始化JobServiceManager
        JobServiceManager.getInstance().initialize(context)
        //添加启动的TCA支持
        GlobalTCACoreManager.updateTriggers(
            context,
            1,
            null,
            null
        )
        ShowPurchaseMsgsAction.init(context)
        //分享模块初始化
        GlobalSocialShareManager.initSocial()
        //尝试上报最终环境信息
        GlobalEnvReportTask().checkReportTask(context)
        //firebase dma consent
        val dmaStatus = UserInformation.getInstance().getDMAStatus()
        // Firebase gets whatever DMA status UserInformation holds at the moment this task reaches
        // this line.
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, dmaStatus)
        //add encrypt white urls: sdkUseParamsEncrypt 设置为1时
        if ("1" == SDKInformation.getInstance().getRiverSDKSettings(context)
                .sdkUseParamsEncrypt
        ) {
            // This is reached only when sdkUseParamsEncrypt is exactly the string "1". Any other
            // value, null included, leaves the white list unchanged.
            NetEncryptManagerV3.addWhiteURL(GlobalURLConstant.guestLoginUrl)
            NetEncryptManagerV3.addWhiteURL(GlobalURLConstant.normalLoginUrl)
            NetEncryptManagerV3.addWhiteURL(GlobalURLConstant.reportServerUrl)
        }

        //CommonDialog from router
        CommonDialogManager.setCommonDialog(RouterUtils.getUIAdapter().getCommonDialog())

        // Both checks share one try, so an exception from the attestation request also skips the
        // licensing check.
        try {
            DeviceEnviromentDetector.requestSafetyNetAttestationResult(
                RiverSDKApplicationProxy.getCurrentActivity(),
                ResourceUtils.getString(context, "google_api_key")
            )
            val packageName = context.packageName
            // This is a case-sensitive substring test. For example, "app.amazon.game" skips the
            // licensing check, while "app.Amazon.game" still runs it.
            if (!packageName.contains("amazon")) {
                PlayLicensingChecker.getInstance(context).checkAccess()
            }
        } catch (e: Exception) {
            LogHelper.w(TAG, "DeviceEnviromentDetector or PlayLicensingChecker init failed")
            LogHelper.w(TAG, e)
        }
    }
}
