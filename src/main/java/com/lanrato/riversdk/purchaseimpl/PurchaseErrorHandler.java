package com.lanrato.riversdk.purchaseimpl;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

/**
 * 充值错误处理: request errors of the purchase business are logged and tracked as purchase
 * failures; the data of a delivery is logged.
 */
public class PurchaseErrorHandler {

    private static final String TAG = "PurchaseErrorHandler";

    public static void handleError(PurchaseInfo purchaseInfo, int code, String msg) {
        LogHelper.e(TAG, "handleError code=" + code + " msg=" + msg + " purchaseInfo=" + purchaseInfo);
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo,
                purchaseInfo == null ? null : purchaseInfo.getPlatform(), code, msg);
    }

    public static void handleDeliverData(JSONObject data) {
        LogHelper.i(TAG, "handleDeliverData data=" + data);
    }
}
