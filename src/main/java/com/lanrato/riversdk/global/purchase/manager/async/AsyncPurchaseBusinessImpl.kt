/*
 * Extends the synchronous global purchase flow so each purchase carries an SDK order id in
 * transId. purchase fills transId when it is empty and then hands off to the parent flow.
 * toPurchaseInfo copies transId back from a stored OrderInfo. getDeliverParams packs price,
 * currency, order id and transId into an ext Bundle and passes it to the three-argument
 * getDeliverParams. The init block swaps in AsyncPurchaseRequestUtils, so request building follows
 * the async rules.
 */
package com.lanrato.riversdk.global.purchase.manager.async

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalPurchaseBusinessImpl
import com.lanrato.riversdk.purchaseimpl.PurchaseModeUtils

/**
 * 异步发货流程实现类
 */
class AsyncPurchaseBusinessImpl : GlobalPurchaseBusinessImpl() {

    /**
     * Runs after the superclass constructor, so this assignment replaces any requestUtils the
     * parent set up and reuses the inherited purchaseDao.
     */
    init {
        //异步发货的requestUtils
        requestUtils = AsyncPurchaseRequestUtils(purchaseDao)
    }

    private fun setSDKTransId(purchaseInfo: PurchaseInfo?) {
        //生成sdkOrderId
        if (purchaseInfo != null && TextUtils.isEmpty(purchaseInfo.transId)) {
            val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
            val timeStamp = TimeUtils.getTimeStamp()

            purchaseInfo.transId = PurchaseModeUtils.generateTransId(gameId, purchaseInfo.userId, purchaseInfo.roleId,
                    purchaseInfo.serverId, purchaseInfo.cpOrderId, purchaseInfo.productId, timeStamp)

        }
    }

    override fun getDeliverParams(orderInfo: OrderInfo?, storePurchaseData: StorePurchaseData): Map<String, String> {
        // GPAsyncPurchaseRequestUtils reads localMoney and localCurrency from this Bundle into its
        // sign source. A null orderInfo or a missing field gives an empty string for that key.
        val ext = Bundle(4).apply {
            putString("localCurrency", orderInfo?.productDetails?.currencyCode ?: "")
            putString("localMoney", orderInfo?.productDetails?.priceMicros ?: "")
            putString("orderId", orderInfo?.orderId ?: "")
            putString("sdkOrderId", orderInfo?.transId ?: "")
        }
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, ext)
    }

    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback?) {
        // filling transid and dispatch to gp's purchase interface
        setSDKTransId(purchaseInfo)

        // transId is filled before the parent flow runs, so any later step that reads
        // purchaseInfo.transId sees the generated value.
        super.purchase(activity, purchaseInfo, callback)
    }

    override fun toPurchaseInfo(orderInfo: OrderInfo?): PurchaseInfo? {

        val purchaseInfo = super.toPurchaseInfo(orderInfo)
        //回填sdkOrderId
        if (orderInfo != null && purchaseInfo != null) {
            purchaseInfo.transId = orderInfo.transId
        }

        return purchaseInfo
    }

}
