package com.lanrato.riversdk.purchaseimpl;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * 充值模式: the purchase mode setting ("1" sync delivery, the default; "2" async delivery, where
 * the device makes the SDK order id) and the order helpers that go with it.
 */
public class PurchaseModeUtils {

    private static final String ASYNC_MODE = "2";

    public static boolean isAsyncMode(String purchaseMode) {
        return ASYNC_MODE.equals(purchaseMode);
    }

    /**
     * The purchase mode from the settings (cloud first, then the PURCHASE_MODE config).
     */
    public static String getPurchaseMode(Context context) {
        return SDKInformation.getInstance().getRiverSDKSettings(context).getPurchaseMode();
    }

    public static String getPreRegisterProductId(Context context) {
        return SDKInformation.getInstance().getRiverSDKSettings(context).getPreRegisterProductId();
    }

    /**
     * Fills what a purchase needs and the game did not give: the store platform and the purchase
     * mode.
     */
    public static void normalize(PurchaseInfo purchaseInfo) {
        if (purchaseInfo.getPlatform() == null) {
            purchaseInfo.setPlatform(SDKInformation.getInstance().getStorePlatform());
        }
        if (StringUtils.isEmpty(purchaseInfo.getPurchaseMode())) {
            purchaseInfo.setPurchaseMode(getPurchaseMode(SDKInformation.getInstance().getAppContext()));
        }
    }

    public static OrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails) {
        return new OrderInfo(orderId, purchaseInfo, productDetails);
    }

    /**
     * The purchase an order was made for; null for a null order.
     */
    public static PurchaseInfo convertToPurchaseInfo(OrderInfo orderInfo) {
        return orderInfo == null ? null : orderInfo.getPurchaseInfo();
    }

    /**
     * SDK订单号 for async mode: a digest of the game, user, role, server, game order, product and
     * time, so each order gets its own.
     */
    public static String generateTransId(String gameId, String userId, String roleId,
            String serverId, String cpOrderId, String productId, String timeStamp) {
        return SignUtils.sign(gameId + userId + roleId + serverId + cpOrderId + productId + timeStamp);
    }
}
