package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 充值服务端动作: what the store flow (PurchaseProxy) asks the purchase business for, i.e. the
 * SDK order before the store purchase, the delivery after it, and the requests and pages around
 * them.
 */
public interface PurchaseAction {

    /**
     * 下单: asks the server for the SDK order id of this purchase, priced as the store prices it.
     */
    void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails, Bundle ext, Callback2<OrderInfo> listener);

    /**
     * 发货: has the server verify the store purchase and deliver the product.
     */
    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData,
            Bundle ext, Callback2<DeliverResult> listener);

    OrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails);

    Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData);

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo,
            StorePurchaseData storePurchaseData, Bundle ext);

    String getDeliverURL(PlatformInfo.Platform platform);

    /**
     * 查询三方支付是否打开, keeping the answer for the next purchase.
     */
    void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo);

    /**
     * 充值方式选择页: lets the user choose between the store and third-party payment.
     */
    void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo,
            SDKCallback callback);

    /**
     * Class name of the PurchaseView that the purchase activity hosts.
     */
    String getPurchaseViewClassPath();
}
