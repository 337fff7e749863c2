/*
 * Builds deliver and submit requests for Amazon purchases. Each method fills an Android Bundle
 * with receipt or order fields and merges ext. It then converts the Bundle with
 * RequestEntity.obtain into a mutable map and signs that whole map via
 * ParamSigner.buildSignSource, using the SECRETKEY config, and SignUtils.sign. The sign entry is
 * added after the source is built, so it is not part of its own input. URLs come from
 * GlobalURLConstant and ignore the platform argument.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.ParamSigner
import com.lanrato.riversdk.common.encrypt.SignUtils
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
 *  交付、审核本地支付接口合并处理
 */
class AmazonSyncPurchaseRequestUtils : IRequestUtils {

    //交付接口获取URL
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String? {
        return GlobalURLConstant.amazonDeliverUrl
    }

    // 交付接口获取请求参数集合
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        val timeStamp = TimeUtils.getTimeStamp()
        val info = SDKInformation.getInstance()
        val configDataMap = info.configDataMap
        val key = configDataMap.getStringData("SECRETKEY")
        // Receipt fields are sent whether or not purchaseInfo is present. orderId carries the
        // developer payload, not an order id from purchaseInfo.
        val requestPayload = purchaseData.originPurchaseData
        val signature = purchaseData.signature
        val orderId = purchaseData.developerPayload
        val b = Bundle()
        b.putString("timeStamp", timeStamp)
        b.putString("purchaseData", requestPayload)
        b.putString("dataSignature", signature)
        b.putString("orderId", orderId)

        //透传参数
        if (purchaseInfo != null) {

            b.putString("loginAccount", purchaseInfo.loginAccount)
            b.putString("isReward", purchaseInfo.isReward)
            b.putString("userId", purchaseInfo.userId)
            b.putString("serverId", purchaseInfo.serverId)
            b.putString("roleName", purchaseInfo.roleName)
            b.putString("roleId", purchaseInfo.roleId)
            b.putString("roleLevel", purchaseInfo.roleLevel)
            b.putString("productId", purchaseInfo.productId)
            b.putString("remark", purchaseInfo.remark)
            b.putString("cpOrderId", purchaseInfo.cpOrderId)
            b.putString("cpProductId", purchaseInfo.cpProductId)
            b.putString("channelSource", purchaseInfo.channelSource)
        }
        // ext is merged last, so its keys replace any same-named keys above. A null or empty ext
        // adds nothing.
        if (ext != null && ext.size() > 0) {
            b.putAll(ext)
        }
        val params: MutableMap<String, String> = RequestEntity.obtain(b)
        // The source covers every key now in params, including timeStamp and all ext keys.
        // Anything put into params after this line, such as sign, is not covered.
        val sign = ParamSigner.buildSignSource(params, key)
        val base64Sign = SignUtils.sign(sign)
        params["sign"] = base64Sign

        return params
    }

    // 提交审核接口获取URL
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String? {
        return GlobalURLConstant.amazonUrl
    }

    // 提交审核接口获取请求参数集合
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): Map<String, String> {
        val userId = purchaseInfo.userId
        val gameBaseInformation = SDKInformation.getInstance().configDataMap
        val gameCode = gameBaseInformation.getStringData("GAMECODE")
        // productDetails is nullable in the signature but must not be null here; a null value
        // throws NullPointerException.
        val productCurrency = productDetails!!.currencyCode
        val productPrice = productDetails.priceMicros
        val timeStamp = TimeUtils.getTimeStamp()
        val key = gameBaseInformation.getStringData("SECRETKEY")
        val loginAccount = purchaseInfo.loginAccount
        val productId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val b = Bundle()
        b.putString("productId", purchaseInfo.productId)
        b.putString("serverId", purchaseInfo.serverId)
        b.putString("roleId", purchaseInfo.roleId)
        b.putString("roleName", purchaseInfo.roleName)
        b.putString("roleLevel", purchaseInfo.roleLevel)
        b.putString("cpOrderId", purchaseInfo.cpOrderId)
        b.putString("remark", purchaseInfo.remark)
        b.putString("channelSource", purchaseInfo.channelSource)
        b.putString("loginAccount", loginAccount)
        b.putString("userId", userId)
        b.putString("localMoney", productPrice)
        b.putString("localCurrency", productCurrency)
        // gameId holds the PRODUCTID config value, while the productId key holds the store product
        // from purchaseInfo.
        b.putString("gameId", productId)
        b.putString("gameCode", gameCode)
        // timeStamp goes into the Bundle before signing, so the sign source built below covers it.
        b.putString("timeStamp", timeStamp)
        if (ext != null && ext.size() > 0) {
            b.putAll(ext)
        }
        //构造参数签名
        val params: MutableMap<String, String> = RequestEntity.obtain(b)
        val sign = ParamSigner.buildSignSource(params, key)
        val base64Sign = SignUtils.sign(sign)
        params["sign"] = base64Sign

        return params
    }


}
