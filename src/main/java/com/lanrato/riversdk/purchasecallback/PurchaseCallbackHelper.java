package com.lanrato.riversdk.purchasecallback;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the game the end of a purchase through its SDKCallback: status 1 with the delivered
 * order on success, the failure code with "msg" otherwise. Both name the game's productId and
 * cpOrderId.
 */
public class PurchaseCallbackHelper {

    private static final String TAG = "PurchaseCallbackHelper";

    public static void notifySuccess(PurchaseInfo purchaseInfo, Bundle result, SDKCallback callback) {
        LogHelper.i(TAG, "notifySuccess purchaseInfo=" + purchaseInfo + " result=" + result);
        if (callback == null) {
            LogHelper.w(TAG, "notifySuccess no purchase callback");
            return;
        }
        Map<String, String> params = orderParams(purchaseInfo);
        if (result != null) {
            params.putAll(RequestEntity.obtain(result));
        }
        callback.onResult(1, params);
    }

    /**
     * Entries of extras, when given, are added to the map.
     */
    public static void notifyFailure(PurchaseInfo purchaseInfo, int code, String msg, Bundle extras,
            SDKCallback callback) {
        LogHelper.w(TAG, "notifyFailure code=" + code + " msg=" + msg + " purchaseInfo=" + purchaseInfo);
        if (callback == null) {
            LogHelper.w(TAG, "notifyFailure no purchase callback");
            return;
        }
        Map<String, String> params = orderParams(purchaseInfo);
        params.put("msg", msg);
        if (extras != null) {
            params.putAll(RequestEntity.obtain(extras));
        }
        callback.onResult(code, params);
    }

    private static Map<String, String> orderParams(PurchaseInfo purchaseInfo) {
        Map<String, String> params = new HashMap<>();
        if (purchaseInfo != null) {
            params.put("productId", purchaseInfo.getProductId());
            params.put("cpOrderId", purchaseInfo.getCpOrderId());
        }
        return params;
    }
}
