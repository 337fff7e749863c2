/*
 * Builds the parameter maps and URLs for syncing a OneStore purchase with the server.
 * getSubmitParams describes the order before buying, and getDeliverParams carries the store's
 * purchase data afterwards. Each method concatenates the configured SECRETKEY with a fixed
 * sequence of fields and the timeStamp it sends, and passes that string to SignUtils.sign. The ext
 * bundle is merged after the sign is made, so its entries are sent but not signed. The class is
 * open, so a subclass can override any of these methods.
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
 * onestore 渠道
 *
 */
open class OneSyncPurchaseRequestUtils : IRequestUtils {

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        // Read once, so the value inside the sign and the value sent under timeStamp are
        // identical.
        val timeStamp = TimeUtils.getTimeStamp()
        // Order matters: secret key, purchase data, signature, developer payload, timestamp. For
        // example, key "k", data "d", signature "s", payload "p" and timestamp "t" give "kdspt" to
        // sign.
        val mSignParams = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY") +
            purchaseData.getOriginPurchaseData() +
            purchaseData.getSignature() +
            purchaseData.getDeveloperPayload() +
            timeStamp
        return RequestEntity.obtain(Bundle(16).apply {
            putString("timeStamp", timeStamp)

            putString("sign", SignUtils.sign(mSignParams))
            // appId comes from the ONESTORE_APPID config entry and is not part of the sign.
            putString("appId", SDKInformation.getInstance().configDataMap.getStringData("ONESTORE_APPID"))
            // The original purchase data goes under txid here, where the Huawei and Samsung
            // utilities use the purchaseData key.
            putString("txid", purchaseData.getOriginPurchaseData())
            putString("dataSignature", purchaseData.getSignature())
            putString("orderId", purchaseData.getDeveloperPayload())
            // Player fields are sent only when purchaseInfo is non-null, and they are not part of
            // the sign in either case.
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

            // Bundle.putAll replaces entries with matching keys, so ext values take precedence
            // over the fixed ones set above.
            if (ext != null) {
                putAll(ext)
            }
        })
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverURL platform=$platform")
        return GlobalURLConstant.oneDeliverUrl
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val mGameProductId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        // Sign source order is secret key, PRODUCTID, serverId, loginAccount, productId,
        // cpOrderId, priceMicros, currencyCode, timestamp. Fields such as roleId, roleName,
        // remark, userId and gameCode are sent unsigned.
        val mSignParams = secretKey + mGameProductId + (
            purchaseInfo.getServerId() + purchaseInfo.getLoginAccount() + purchaseInfo.getProductId() +
                purchaseInfo.getCpOrderId() + productDetails.priceMicros + productDetails.currencyCode +
                timeStamp
            )
        val publicParams = Bundle(24).apply {
            putString("sign", SignUtils.sign(mSignParams))
            putString("timeStamp", timeStamp)
            putString("appId", SDKInformation.getInstance().configDataMap.getStringData("ONESTORE_APPID"))
            putString("productId", purchaseInfo.getProductId())
            putString("serverId", purchaseInfo.getServerId())
            putString("roleId", purchaseInfo.getRoleId())
            putString("roleName", purchaseInfo.getRoleName())
            putString("roleLevel", purchaseInfo.getRoleLevel())
            putString("cpOrderId", purchaseInfo.getCpOrderId())
            putString("remark", purchaseInfo.getRemark())
            putString("channelSource", purchaseInfo.getChannelSource())
            putString("loginAccount", purchaseInfo.getLoginAccount())
            putString("userId", purchaseInfo.getUserId())
            putString("localMoney", productDetails.priceMicros)
            putString("localCurrency", productDetails.currencyCode)
            // The same PRODUCTID value that went into the sign is sent as gameId.
            putString("gameId", mGameProductId)
            putString("gameCode", SDKInformation.getInstance().configDataMap.getStringData("GAMECODE"))

            // Merged after the sign was computed, so ext keys change what is sent without entering
            // the signed string.
            if (ext != null) {
                putAll(ext)
            }
        }
        return RequestEntity.obtain(publicParams)
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return GlobalURLConstant.oneSubmitUrl
    }
}
