/*
 * Builds the signed request parameters for two store purchase calls: submitting an order before
 * payment, and asking the server to deliver after the store reports a purchase. It also returns a
 * fixed URL for each call. Each params method reads one timestamp and joins a secret key from the
 * SDK config with request fields into a single string. It passes that string to SignUtils.sign and
 * stores the result next to the same timestamp in a Bundle. Caller-supplied ext entries are merged
 * last, and RequestEntity.obtain turns the Bundle into the returned map.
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

open class GPSyncPurchaseRequestUtils : IRequestUtils {

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        // Read once so that the signed text and the timeStamp field carry exactly the same value.
        val timeStamp = TimeUtils.getTimeStamp()
        // The signed text is the secret key followed, with no separators, by the raw purchase
        // data, its store signature, the developer payload and the timestamp. For example, key K,
        // data D, signature S, payload P and time T give KDSPT. The key itself is never put in the
        // bundle.
        val sign = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY") +
                purchaseData.originPurchaseData + purchaseData.signature +
                purchaseData.developerPayload + timeStamp
        // The 24 is only an initial capacity hint; this method puts at most 19 entries before ext
        // is merged.
        val bundle = Bundle(24).apply {
            putString("timeStamp", timeStamp)
            putString("sign", SignUtils.sign(sign))
            putString("purchaseData", purchaseData.originPurchaseData)
            putString("dataSignature", purchaseData.signature)
            // The developer payload is sent as orderId, the same value that went into the signed
            // text.
            putString("orderId", purchaseData.developerPayload)
            putString(
                "gameId",
                SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
            )
            putString(
                "gameCode",
                SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
            )

            // Without a PurchaseInfo, only the seven store and game fields above are sent; the
            // player and role keys are left out rather than sent empty.
            if (purchaseInfo != null) {
                putString("loginAccount", purchaseInfo.loginAccount)
                putString("isReward", purchaseInfo.isReward)
                putString("userId", purchaseInfo.getUserId())
                putString("serverId", purchaseInfo.serverId)
                putString("roleName", purchaseInfo.roleName)
                putString("roleId", purchaseInfo.roleId)
                putString("roleLevel", purchaseInfo.roleLevel)
                putString("productId", purchaseInfo.productId)
                putString("remark", purchaseInfo.remark)
                putString("cpOrderId", purchaseInfo.cpOrderId)
                putString("cpProductId", purchaseInfo.cpProductId)
                putString("channelSource", purchaseInfo.channelSource)
            }

            // 添加外部数据
            ext?.let { putAll(it) }
        }

        // ext was merged after every other field, and Bundle.putAll replaces existing keys, so an
        // entry in ext can overwrite any field here, including sign and timeStamp.
        return RequestEntity.obtain(bundle)
    }
    /**
     * The platform argument is only logged; every platform gets the same deliver URL.
     */
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return GlobalURLConstant.GPDeliverUrl
    }
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=$purchaseInfo " + "productDetails=" + productDetails + " ext=" + ext)
        val timeStamp = TimeUtils.getTimeStamp()
        // Submit signing order: secret key, game id from config, server id, login account, product
        // id, CP order id, price in micros, currency code, then timestamp, joined with no
        // separators.
        val sb = StringBuilder()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        sb.append(secretKey)
        // Read once and reused for both the signed text and the gameId field, so the two always
        // match.
        val productId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        sb.append(productId)
        sb.append(purchaseInfo.serverId)
        sb.append(purchaseInfo.loginAccount)
        sb.append(purchaseInfo.productId)
        sb.append(purchaseInfo.cpOrderId)
        sb.append(productDetails.priceMicros)
        sb.append(productDetails.currencyCode)
        sb.append(timeStamp)

        val bundle = Bundle(24)
        bundle.apply {
            putString("timeStamp", timeStamp)
            putString("sign", SignUtils.sign(sb.toString()))
            putString("productId", purchaseInfo.productId)
            putString("serverId", purchaseInfo.serverId)
            putString("roleId", purchaseInfo.roleId)
            putString("roleName", purchaseInfo.roleName)
            putString("roleLevel", purchaseInfo.roleLevel)
            putString("cpOrderId", purchaseInfo.getCpOrderId())
            putString("cpProductId", purchaseInfo.cpProductId)
            putString("remark", purchaseInfo.remark)
            putString("channelSource", purchaseInfo.channelSource)
            putString("loginAccount", purchaseInfo.loginAccount)
            putString("userId", purchaseInfo.getUserId())
            // Price and currency are sent under localMoney and localCurrency exactly as they were
            // signed, with the price still in micros.
            putString("localMoney", productDetails.priceMicros)
            putString("localCurrency", productDetails.currencyCode)
            putString("gameId", productId)
            putString(
                "gameCode",
                SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
            )

            // Merged last, so a key in ext replaces any same-named field set above.
            ext?.let {
                putAll(it)
            }
        }
        return RequestEntity.obtain(bundle)
    }
    /**
     * As with the deliver URL, the platform is only logged and does not change the result.
     */
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return GlobalURLConstant.GPSubmitUrl
    }

    companion object {
        private const val TAG = "GPSyncPurchaseRequestUtils"
    }
}
