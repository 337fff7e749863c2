package com.lanrato.riversdk.core.purchase.model;

/**
 * 发货结果: the product the server delivered and the store purchase it was delivered for.
 */
public class DeliverResult {

    private String productId;
    private StorePurchaseData purchaseData;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public StorePurchaseData getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
