package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * One purchase as the store reports it: the raw purchase data and its signature, the developer
 * payload (the SDK order id the purchase was launched with) and the token used to consume it.
 * Two entries are the same purchase when their purchase tokens are equal.
 */
public class StorePurchaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String productId;
    private String originPurchaseData;
    private String signature;
    private String developerPayload;
    private String purchaseToken;
    /**
     * 消耗状态: 1 once the purchase has been consumed (or acknowledged) at the store.
     */
    private int consumeStatus;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StorePurchaseData)) {
            return false;
        }
        String token = ((StorePurchaseData) o).purchaseToken;
        return purchaseToken == null ? token == null : purchaseToken.equals(token);
    }

    @Override
    public int hashCode() {
        return purchaseToken == null ? 0 : purchaseToken.hashCode();
    }

    @Override
    public String toString() {
        return "StorePurchaseData{productId=" + productId + ", developerPayload=" + developerPayload
                + ", purchaseToken=" + purchaseToken + ", consumeStatus=" + consumeStatus + "}";
    }
}
