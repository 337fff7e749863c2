/*
 * Google Play request builder for the async flow. It reuses the sync parameter maps from
 * GPSyncPurchaseRequestUtils, points deliver and submit at the async URLs, and adds sdkOrderId
 * from purchaseInfo.transId. Deliver requests also get a timeStamp and a sign over the store
 * receipt plus the localMoney and localCurrency that AsyncPurchaseBusinessImpl puts in ext.
 */
package com.lanrato.riversdk.global.purchase.manager.async

import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.purchase.manager.sync.GPSyncPurchaseRequestUtils

/**
 * GooglePlay Async Purchase Server Request logic
 *
 * add timeStamp、sign
 */
class GPAsyncPurchaseRequestUtils : GPSyncPurchaseRequestUtils() {

    companion object {
        private const val TAG = "GPAsyncPurchaseRequestUtils"
    }

    //交付接口获取URL
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return GlobalURLConstant.GPDeliverAsyncUrl
    }


    // 交付接口获取请求参数集合
    override fun getDeliverParams(purchaseInfo: PurchaseInfo?, purchaseData: StorePurchaseData, ext: Bundle?): Map<String, String> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        // The parent's map is cast to a mutable map so keys can be added in place. Entries from
        // super stay unless they are overwritten below.
        val params = super.getDeliverParams(purchaseInfo, purchaseData, ext) as MutableMap<String, String?>
        val gameBaseInformation = SDKInformation.getInstance().configDataMap
        //参数签名加密
        val key = gameBaseInformation.getStringData("SECRETKEY")
        val timeStamp = TimeUtils.getTimeStamp()
        val localMoney = ext?.getString("localMoney") ?: ""
        val localCurrency = ext?.getString("localCurrency") ?: ""
        // The order is key, receipt data, store signature, developer payload, localMoney,
        // localCurrency, timeStamp. For example, with localMoney 990000 and localCurrency USD, the
        // source ends in "990000USD" followed by the timestamp. A null ext turns both into empty
        // strings.
        val sign = key + purchaseData.originPurchaseData + purchaseData.signature + purchaseData.developerPayload + localMoney + localCurrency + timeStamp
        // The sent timeStamp is the same value placed inside the sign source.
        params["timeStamp"] = timeStamp
        params["sign"] = SignUtils.sign(sign)
        params["sdkOrderId"] = purchaseInfo?.transId

        return params as Map<String, String>
    }


    // 提交审核接口获取URL
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return GlobalURLConstant.GPSubmitAsyncUrl
    }


    // 提交审核接口获取请求参数集合
    override fun getSubmitParams(
            purchaseInfo: PurchaseInfo,
            productDetails: PurchaseProductDetails,
            ext: Bundle?
    ): Map<String, String> {

        LogHelper.d(TAG, "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        val params = super.getSubmitParams(purchaseInfo, productDetails, ext) as MutableMap<String, String>
        // Set after super, so it replaces any sdkOrderId the parent map already held.
        params["sdkOrderId"] = purchaseInfo.transId

        return params
    }


}
