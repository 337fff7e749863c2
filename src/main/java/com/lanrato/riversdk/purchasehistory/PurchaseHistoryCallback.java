package com.lanrato.riversdk.purchasehistory;

import com.lanrato.riversdk.core.purchase.model.PurchaseFailure;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * Steps of a purchase history check (补单): the store query, then the consumption (or
 * acknowledgement) of the purchases delivered again. Code 1 is success.
 */
public interface PurchaseHistoryCallback {

    void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas);

    void consumeEnd(int code, String msg, List<StorePurchaseData> consumedList,
            Map<StorePurchaseData, PurchaseFailure> unConsumeMap);

    void acknowledgeEnd(int code, String msg, List<StorePurchaseData> ackList,
            Map<StorePurchaseData, PurchaseFailure> unAckMap);
}
