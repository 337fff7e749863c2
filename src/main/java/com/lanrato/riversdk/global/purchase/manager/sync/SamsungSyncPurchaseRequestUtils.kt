/*
 * Builds the parameter maps and URLs for syncing a Samsung store purchase with the server, using
 * the same concatenated-sign pattern as the OneStore utility but accepting nullable inputs
 * throughout. getSubmitParams signs the order details before the purchase. getDeliverParams signs
 * the store's purchase data and also sends the purchase token as purchaseId. Each method reads the
 * timestamp and config values once into locals, so the signed string and the sent fields use the
 * same values. ext is merged only when it holds entries.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.purchaseimpl.IRequestUtils

/**
 * samsung 渠道
 *
 */
internal class SamsungSyncPurchaseRequestUtils : IRequestUtils {

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // With a null purchaseData these four locals are all null; they are still put into the
        // bundle and used in the sign string.
        val purchaseDataString = purchaseData?.getOriginPurchaseData()
        val signatureString = purchaseData?.getSignature()
        val payloadString = purchaseData?.getDeveloperPayload()
        // The purchase token is sent as purchaseId; only this utility sends it, and it comes last
        // in the sign source.
        val purchaseId = purchaseData?.getPurchaseToken()

        val publicParams = Bundle().apply {
            putString("timeStamp", timeStamp)
            putString("purchaseData", purchaseDataString)
            putString("dataSignature", signatureString)
            putString("orderId", payloadString)
            putString("purchaseId", purchaseId)
            purchaseInfo?.run {
                putString("loginAccount", getLoginAccount())
                putString("isReward", isReward())
                putString("userId", getUserId())
                putString("serverId", getServerId())
                putString("roleName", getRoleName())
                putString("roleId", getRoleId())
                putString("roleLevel", getRoleLevel())
                putString("productId", getProductId())
                putString("remark", getRemark())
                putString("cpOrderId", getCpOrderId())
                putString("cpProductId", getCpProductId())
                putString("channelSource", getChannelSource())
            }

            // The size check only skips an empty merge, which would add nothing anyway. Non-empty
            // ext values replace matching keys and are not covered by the sign.
            if (ext != null && ext.size() > 0) {
                putAll(ext)
            }
        }
        val requestEntity = RequestEntity.obtain(publicParams)
        // Sign order is key, purchase data, signature, payload, timestamp, then purchaseId. With
        // "k", "d", "s", "p", "t" and "i" the signed string is "kdspti". The sign is set on the
        // entity after obtain, not in the Bundle.
        requestEntity["sign"] = SignUtils.sign(secretKey + purchaseDataString + signatureString + payloadString + timeStamp + purchaseId)
        return requestEntity
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return GlobalURLConstant.samsungDeliverUrl
    }

    /**
     * Both inputs are nullable. Every field is read with a safe call, so a null purchaseInfo or
     * productDetails gives null values here rather than an exception.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        val userId = purchaseInfo?.getUserId()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val localCurrency = productDetails?.currencyCode
        val localMoney = productDetails?.priceMicros
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val loginAccount = purchaseInfo?.getLoginAccount()
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        // The app id is read from the ONESTORE_APPID config entry and is sent unsigned.
        val appId = SDKInformation.getInstance().configDataMap.getStringData("ONESTORE_APPID")
        // Same field order as the OneStore submit sign: key, PRODUCTID, serverId, loginAccount,
        // productId, cpOrderId, priceMicros, currencyCode, timestamp.
        val sign = SignUtils.sign(secretKey + gameId + purchaseInfo?.getServerId() + loginAccount + purchaseInfo?.getProductId() + purchaseInfo?.getCpOrderId() + localMoney + localCurrency + timeStamp)
        val publicParams = Bundle().apply {
            putString("sign", sign)
            putString("timeStamp", timeStamp)
            putString("appId", appId)
            putString("productId", purchaseInfo?.getProductId())
            putString("serverId", purchaseInfo?.getServerId())
            putString("roleId", purchaseInfo?.getRoleId())
            putString("roleName", purchaseInfo?.getRoleName())
            putString("roleLevel", purchaseInfo?.getRoleLevel())
            putString("cpOrderId", purchaseInfo?.getCpOrderId())
            putString("remark", purchaseInfo?.getRemark())
            putString("channelSource", purchaseInfo?.getChannelSource())
            putString("loginAccount", loginAccount)
            putString("userId", userId)
            putString("localMoney", localMoney)
            putString("localCurrency", localCurrency)
            putString("gameId", gameId)
            putString("gameCode", gameCode)

            if (ext != null && ext.size() > 0) {
                putAll(ext)
            }
        }
        return RequestEntity.obtain(publicParams)
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return GlobalURLConstant.samsungSubmitUrl
    }

    /**
     * TAG is a compile-time constant shared by every log call above. The init block runs once,
     * when the class is first initialized, and logs that event.
     */
    companion object {
        const val TAG = "SamsungSyncPurchaseRequestUtils"

        init {
            LogHelper.d("SamsungSyncPurchaseRequestUtils", "<clinit>")
        }
    }
}
