/*
 * Builds deliver and submit requests for DMM purchases. Unlike the map-wide signing used for
 * Amazon, each method signs a fixed concatenation of the SECRETKEY config and selected fields with
 * SignUtils.sign. It puts the result in the Bundle with the other fields, merges ext, and returns
 * RequestEntity.obtain of that Bundle. URLs come from GlobalURLConstant and ignore the platform
 * argument apart from logging it.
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
 *  交付、审核本地支付接口合并处理
 */
class DMMSyncPurchaseRequestUtils : IRequestUtils {

    companion object {
        private const val TAG = "DMMSyncPurchaseRequestUtils"
    }

    //交付接口获取URL
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String? {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return GlobalURLConstant.DMMDeliverUrl
    }


    // 交付接口获取请求参数集合
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")
        val timeStamp = TimeUtils.getTimeStamp()
        val info = SDKInformation.getInstance()
        val configDataMap = info.configDataMap
        val key = configDataMap.getStringData("SECRETKEY")
        // The source order is key, receipt data, store signature, developer payload, timeStamp.
        // Player fields and ext are not included.
        val sign = key + purchaseData.originPurchaseData + purchaseData.signature + purchaseData.developerPayload + timeStamp
        // 24 is only an initial capacity hint; the Bundle grows if more keys are added.
        val b = Bundle(24)
        // The timeStamp sent here is the same value used inside the sign source.
        b.putString("timeStamp", timeStamp)
        b.putString("sign", SignUtils.sign(sign))
        b.putString("purchaseData", purchaseData.originPurchaseData)
        b.putString("dataSignature", purchaseData.signature)
        b.putString("orderId", purchaseData.developerPayload)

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
        // Unlike the Amazon builder, an empty ext is merged too. Any ext key with the same name,
        // such as sign or timeStamp, replaces the value set above.
        if (ext != null) {
            b.putAll(ext)
        }
        return RequestEntity.obtain(b)
    }

    // 提交审核接口获取URL
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String? {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return GlobalURLConstant.DMMSubmitUrl
    }


    // 提交审核接口获取请求参数集合
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {

        LogHelper.d(TAG, "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        val userId = purchaseInfo.userId
        val gameBaseInformation = SDKInformation.getInstance().configDataMap
        val gameCode = gameBaseInformation.getStringData("GAMECODE")
        val productCurrency = productDetails.currencyCode
        val productPrice = productDetails.priceMicros
        val timeStamp = TimeUtils.getTimeStamp()
        //签名加密参数
        val key = gameBaseInformation.getStringData("SECRETKEY")
        val loginAccount = purchaseInfo.loginAccount
        val productId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        // The order is key, PRODUCTID config, serverId, loginAccount, store productId, cpOrderId,
        // priceMicros, currencyCode, timeStamp. roleId, roleName, roleLevel, remark,
        // channelSource, userId and gameCode are sent but are not in the source.
        val sign = key + productId + purchaseInfo.serverId + loginAccount + purchaseInfo.productId + purchaseInfo.cpOrderId + productPrice + productCurrency + timeStamp
        val b = Bundle(20)
        b.putString("timeStamp", timeStamp)
        b.putString("sign", SignUtils.sign(sign))//签名加密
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
        // gameId is the PRODUCTID config value used in the sign source, distinct from the
        // productId key that holds purchaseInfo.productId.
        b.putString("gameId", productId)
        b.putString("gameCode", gameCode)
        // ext is merged last, so its keys override the same-named ones above.
        if (ext != null) {
            b.putAll(ext)
        }

        return RequestEntity.obtain(b)
    }


}
