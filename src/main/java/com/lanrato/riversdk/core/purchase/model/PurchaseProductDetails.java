package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * 商品详情 as the store prices it: the local price in micros (e.g. "990000" for 0.99) and its
 * currency, and the store platform it came from.
 */
public class PurchaseProductDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String priceMicros;
    private final String currencyCode;
    private final PlatformInfo.Platform platform;

    public PurchaseProductDetails(String priceMicros, String currencyCode,
            PlatformInfo.Platform platform) {
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.platform = platform;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{priceMicros=" + priceMicros + ", currencyCode=" + currencyCode
                + ", platform=" + platform + "}";
    }
}
