package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.startup.AppStartupManager

/**
 * 历史订单过滤链: the purchases found in the store history go through each filter in turn, and
 * only those every filter keeps are delivered again. It also keeps the purchase info (user and
 * role) of the check that found them.
 */
class OOAPHistoryFilterChainImpl {

    companion object {
        private const val TAG = "OOAPHistoryFilterChain"
    }

    private val filters: List<(StorePurchaseData) -> Boolean> = listOf(
        // 已消耗的订单
        { data -> data.consumeStatus != 1 },
        // 本地记录已消耗的订单
        { data -> !AppStartupManager.getInstance().isConsumed(data) }
    )

    /**
     * The purchase info of the last check that found purchases.
     */
    var purchaseInfo: PurchaseInfo? = null
        private set

    fun onQueryError(code: Int, msg: String?) {
        LogHelper.w(TAG, "onQueryError code=$code msg=$msg")
    }

    fun notFoundPurchases() {
        LogHelper.i(TAG, "notFoundPurchases")
    }

    fun onFoundPurchases(purchases: List<StorePurchaseData>, purchaseInfo: PurchaseInfo) {
        LogHelper.i(TAG, "onFoundPurchases size=${purchases.size} purchaseInfo=$purchaseInfo")
        this.purchaseInfo = purchaseInfo
    }

    fun filter(purchases: List<StorePurchaseData>): List<StorePurchaseData> {
        val kept = purchases.filter { data -> filters.all { it(data) } }
        LogHelper.d(TAG, "filter found=${purchases.size} kept=${kept.size}")
        return kept
    }
}
