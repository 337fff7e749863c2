/*
 * Drives the store purchase flow on top of BasePurchaseBusiness, delegating server calls to a
 * GlobalPurchaseRequestUtils built over the shared purchaseDao. purchase first requests the
 * third-party payment status, whose callback records the outcome in purchaseDao. It then saves the
 * purchase info and picks either a web dialog for choosing a payment mode or the store purchase
 * screen directly. Order id, deliver params, deliver URL and deliver requests pass through to
 * requestUtils, with listeners wrapped in OrderInfoCallback or StorePurchaseCallback. Customer
 * service opens the FAQ page in a browser.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.AppSignUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.DeliverResult
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.callback.Callback2
import com.lanrato.riversdk.purchaseimpl.BasePurchaseBusiness
import com.lanrato.riversdk.purchaseimpl.PurchaseErrorHandler
import org.json.JSONObject

open class GlobalPurchaseBusinessImpl : BasePurchaseBusiness() {

    private val TAG = "GlobalPurchaseBusiImpl"

    init {
        // Assigned in init so requestUtils is set before any override below can use it.
        requestUtils = GlobalPurchaseRequestUtils(purchaseDao)
    }

    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback?){
        LogHelper.d("GlobalPurchaseBusinessImpl", "purchase activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // 查询是否是三方支付充值
        getThirdPaymentStatus(activity, purchaseInfo)
        // 保存充值信息
        savePurchaseInfo(activity, purchaseInfo)
        // 如果是其他平台，默认弹出充值框，用户选择使用google充值或者是三方支付充值
        val platform = SDKInformation.getInstance().getPublishPlatform()
        val shouldChooseRechargeMode = purchaseDao.shouldChooseRechargeModeDialog(activity)
        var isRussiaPck = false
        // 获取俄罗斯包标记
        try {
            // This is a substring test: any package name containing the letters ru anywhere
            // counts. If reading the name throws, the exception is swallowed and the flag stays
            // false.
            isRussiaPck = AppSignUtil.getPackageName(activity).contains("ru")
        } catch (e: Exception) {
        }

        // The dialog is shown only when third recharge is not forbidden and at least one holds: a
        // ru package, purchaseDao asks for the dialog, or the platform is outside
        // SUPPORT_OPEN_THIRD_PAY_PLATFORMS. For example, a package without ru, no dialog request
        // and a listed platform go straight to the store screen. A purchase that forbids third
        // recharge goes there too, whatever the other three say.
        if (!forbidThirdRecharge(purchaseInfo)
            && (isRussiaPck || shouldChooseRechargeMode || !SUPPORT_OPEN_THIRD_PAY_PLATFORMS.contains(
                platform
            ))
        ) {
            LogHelper.i(TAG, "purchase platform:$platform isRussiaPck:$isRussiaPck")
            // 弹出充值弹框，选择充值
            showChooseRechargeModeDialog(activity, purchaseInfo, callback)
        } else {
            // Tracked under the google label just before the store screen opens; the dialog branch
            // records no tracking event here.
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
            // 直接进入谷歌充值框
            openPurchaseActivity(activity, purchaseInfo)
        }
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext")
        return requestUtils.getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }
    override fun getSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        listener: Callback2<OrderInfo>?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getSDKOrderId activity=$activity purchaseInfo=$purchaseInfo " +
                    "productDetails=$productDetails ext=$ext listener=$listener"
        )
        // The listener is wrapped together with the purchase and product details, so the wrapper
        // has them when the order result arrives.
        requestUtils.getSDKOrderId(
            activity,
            purchaseInfo,
            productDetails,
            ext,
            OrderInfoCallback(purchaseInfo, productDetails, listener)
        )
    }
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=$platform")
        return requestUtils.getDeliverURL(platform)
    }

    override fun contactCS(activity: Activity?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=$activity")
        WebViewUtil.openBrowser(activity, GlobalWebViewUtil.getUrl(activity, WebViewUtil.WebType.FAQ, null))
    }

    override fun deliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?,
        listener: Callback2<DeliverResult?>?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "deliver activity=$activity purchaseInfo=$purchaseInfo " +
                    "storePurchaseData=$storePurchaseData ext=$ext listener=$listener"
        )
        // The caller's listener is wrapped in StorePurchaseCallback rather than passed straight to
        // the request.
        requestUtils.requestServerDeliver(
            activity,
            purchaseInfo,
            storePurchaseData,
            ext,
            StorePurchaseCallback(listener)
        )
    }

    override fun getThirdPaymentStatus(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo")
        requestUtils.getThirdPaymentStatus(
            activity,
            purchaseInfo,
            object : LoginCallback<JSONObject?> {
                // Both onError and onFailure record false, but only onError hands the code and
                // message to PurchaseErrorHandler.
                override fun onError(statusCode: Int, msg: String) {
                    purchaseDao.saveThirdPaymentStatus(activity, false)
                    PurchaseErrorHandler.handleError(purchaseInfo, statusCode, msg)
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    purchaseDao.saveThirdPaymentStatus(activity, false)
                }

                // Any success records true; the returned JSON body is not read.
                override fun onSuccess(statusCode: Int, result: JSONObject?) {
                    purchaseDao.saveThirdPaymentStatus(activity, true)
                }
            })
    }

    override fun showChooseRechargeModeDialog(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "showChooseRechargeModeDialog activity=$activity purchaseInfo=$purchaseInfo callback=$callback"
        )

        // The callback, with code 20070 and a localized close message, is registered before the
        // web view opens, so it is already set when the page appears.
        setWebviewCallback(purchaseInfo, 20070, ResourceUtils.getString(activity, "r1_thrid_payment_close"), callback)
        GlobalWebViewUtil.openSelectPaymentWebView(activity, purchaseInfo)
    }

    override fun getDeliverParams(orderInfo: OrderInfo?, storePurchaseData: StorePurchaseData): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getDeliverParams orderInfo=$orderInfo storePurchaseData=$storePurchaseData"
        )
        // Converts the order into a PurchaseInfo and forwards it with no ext, so the result equals
        // the three-argument overload's output for that PurchaseInfo.
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, null)
    }

    override fun getPurchaseViewClassPath(): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath")
        // Returned as a plain string, so renaming or moving that view class is not caught at
        // compile time.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"
    }

}
