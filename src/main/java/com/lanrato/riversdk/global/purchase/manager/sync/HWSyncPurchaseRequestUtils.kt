/*
 * Builds the signed parameter maps and returns the server URLs for syncing a Huawei store purchase
 * in two requests. Submit describes the order before buying, and deliver carries the store's
 * purchase data afterwards. Both parameter methods gather strings into a Bundle and merge the
 * caller's ext bundle last. They wrap the Bundle with RequestEntity.obtain and then add a "sign"
 * entry made from those entries and the configured SECRETKEY value. The URL methods only log and
 * return fixed constants.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.ParamSigner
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
 *huawei 渠道
 */
internal class HWSyncPurchaseRequestUtils : IRequestUtils {

    /**
     * Sends the store purchase data, its signature, the developer payload under orderId and a
     * fresh timeStamp. The player and order fields from purchaseInfo are added only when it is
     * non-null; a null purchaseInfo leaves those keys out entirely.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // 24 is only an initial capacity hint for the Bundle, not a limit on how many entries it
        // can hold.
        val platParams = Bundle(24).apply {
            putString("timeStamp", TimeUtils.getTimeStamp())
            putString("purchaseData", purchaseData.getOriginPurchaseData())
            putString("dataSignature", purchaseData.getSignature())
            putString("orderId", purchaseData.getDeveloperPayload())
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
            // Bundle.putAll replaces entries with matching keys, so ext values win over the ones
            // set above. This runs before RequestEntity.obtain, so ext entries also feed into the
            // sign.
            if (ext != null) {
                putAll(ext)
            }
        }
        // the sign is computed over the collected parameters with the secret key
        return RequestEntity.obtain(platParams).apply {
            // ParamSigner.buildSignSource reads the entity before the sign key is put, and its
            // result goes through SignUtils.sign. This differs from the OneStore and Samsung
            // utilities, which concatenate chosen fields in a fixed order.
            put("sign", SignUtils.sign(ParamSigner.buildSignSource(this, secretKey)))
        }
    }

    /**
     * The platform argument is only logged; every platform gets the same Huawei deliver URL.
     */
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverURL platform=$platform")
        return GlobalURLConstant.huaweiDeliverUrl
    }

    /**
     * Made before the store purchase exists. It sends the player, role and order fields from
     * purchaseInfo and the localized price in micros and the currency from productDetails. The
     * PRODUCTID and GAMECODE config values go out as gameId and gameCode.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val purchaseBundle = Bundle(24).apply {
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
            putString("gameId", SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID"))
            putString("gameCode", SDKInformation.getInstance().configDataMap.getStringData("GAMECODE"))
            putString("timeStamp", TimeUtils.getTimeStamp())
            putString("cpProductId", purchaseInfo.getCpProductId())
            if (ext != null) {
                putAll(ext)
            }
        }
        // the sign is computed over the collected parameters with the secret key
        return RequestEntity.obtain(purchaseBundle).apply {
            put("sign", SignUtils.sign(ParamSigner.buildSignSource(this, secretKey)))
        }
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return GlobalURLConstant.huaweiSubmitUrl
    }
}
