package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * 订单信息: the SDK order id the server issued for a purchase, with the purchase it belongs to,
 * the store's product details and, in async mode, the SDK's own transaction id.
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String transId;
    private final PurchaseInfo purchaseInfo;
    private final PurchaseProductDetails productDetails;

    public OrderInfo(String orderId, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails) {
        this.orderId = orderId;
        this.purchaseInfo = purchaseInfo;
        this.productDetails = productDetails;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + ", transId=" + transId + ", productDetails="
                + productDetails + "}";
    }
}
