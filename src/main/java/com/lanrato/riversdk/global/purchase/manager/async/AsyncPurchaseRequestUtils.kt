/*
 * Request builder for the async flow. It returns one lazily created GPAsyncPurchaseRequestUtils
 * for every platform and copies the SDK transId into orders built for Google Play.
 */
package com.lanrato.riversdk.global.purchase.manager.async

import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalPurchaseRequestUtils
import com.lanrato.riversdk.purchaseimpl.IRequestUtils

/**
 * Async Purchase RequestUtils logic
 * add transId
 */
class AsyncPurchaseRequestUtils: GlobalPurchaseRequestUtils {

    constructor(purchaseDao: PurchaseDao) : super(purchaseDao)



    override fun getRequestUtils(platform: PlatformInfo.Platform): IRequestUtils {
        // The platform argument is not checked. The first call creates the instance and later
        // calls reuse it.
        if (iRequestUtils == null) {
            iRequestUtils = GPAsyncPurchaseRequestUtils()
        }
        return iRequestUtils as IRequestUtils
    }

     override fun buildOrderInfo(orderId: String?, purchaseInfo: PurchaseInfo, productDetails: PurchaseProductDetails): OrderInfo {
         val order = super.buildOrderInfo(orderId, purchaseInfo, productDetails)
         //remainder transId  for GP Platform :
         if (productDetails.platform == PlatformInfo.Platform.GOOGLEPLAY) {
             order.transId = purchaseInfo.transId
         }
         return order
    }

}
