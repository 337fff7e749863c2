/*
 * Takes the store purchases that the history check reports and sends each to the purchase business
 * for delivery, using the user and role held in filterChain. The delivery callbacks share a count
 * of answers and a list of delivered purchases. When the last purchase has answered, only the
 * delivered ones go to PurchaseProxy to be consumed.
 */
package com.lanrato.riversdk.core.purchase.ooap

import com.lanrato.riversdk.callback.Callback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.purchase.model.DeliverResult
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.filter.OOAPHistoryFilterChainImpl
import com.lanrato.riversdk.purchaseimpl.BusinessFactory
import com.lanrato.riversdk.purchaseimpl.PurchaseProxy

/**
 * 补单 (out-of-app purchases): purchases the store holds undelivered, found by the history check,
 * are delivered again for the checked user and role, then consumed.
 */
object OOAPManager {

    private const val TAG = "OOAPManager"

    /**
     * redeliver reads its purchaseInfo on each call, so the history check must have set it before
     * redeliver runs.
     */
    val filterChain = OOAPHistoryFilterChainImpl()

    /**
     * Delivers each purchase through the purchase business; once all have answered, the delivered
     * ones are consumed at the store.
     */
    fun redeliver(purchases: List<StorePurchaseData>) {
        val found = filterChain.purchaseInfo
        val business = BusinessFactory.getPurchaseBusiness()
        // With no purchases, no user to deliver for, or no purchase business, nothing is delivered
        // and nothing is consumed.
        if (purchases.isEmpty() || found == null || business == null) {
            return
        }
        val delivered = ArrayList<StorePurchaseData>()
        // Counts success, failure, error and cancel alike, while delivered only grows on success.
        var answered = 0
        val activity = RiverSDKApplicationProxy.getCurrentActivity()
        for (purchase in purchases) {
            // Each purchase gets its own PurchaseInfo built from the shared user and role, and no
            // extra bundle is passed.
            business.deliver(activity, toPurchaseInfo(found, purchase), purchase, null,
                object : Callback2<DeliverResult> {
                    override fun onSuccess(result: DeliverResult) {
                        delivered.add(purchase)
                        onAnswered()
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String?) {
                        LogHelper.w(TAG, "redeliver failed code=$statusCode msg=$errorMsg purchase=$purchase")
                        onAnswered()
                    }

                    override fun onError(errorCode: Int, message: String?, extras: Map<String, Any>?) {
                        // An error is handled as a failure: it is logged and counted, and the
                        // purchase is not consumed.
                        onFailure(errorCode, message)
                    }

                    override fun onCancel() {
                        // A cancel counts as an answer but adds nothing to delivered.
                        onAnswered()
                    }

                    private fun onAnswered() {
                        answered++
                        if (answered == purchases.size) {
                            PurchaseProxy.getInstance().consumePurchases(delivered)
                        }
                    }
                })
        }
    }

    private fun toPurchaseInfo(found: PurchaseInfo, purchase: StorePurchaseData): PurchaseInfo {
        // Only the user, role and product are set. cpOrderId, remark and the other fields stay
        // unset, and isReward keeps "0".
        return PurchaseInfo().apply {
            platform = found.platform
            userId = found.userId
            loginAccount = found.loginAccount
            serverId = found.serverId
            roleId = found.roleId
            roleName = found.roleName
            roleLevel = found.roleLevel
            productId = purchase.productId
        }
    }
}
