package com.lanrato.riversdk.purchaseimpl;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Holds the purchase business the SDK api created for its purchase mode, for the views and pages
 * (purchase screen, web pages, purchase messages) that need it.
 */
public class BusinessFactory {

    private static final String TAG = "BusinessFactory";

    private static volatile BasePurchaseBusiness purchaseBusiness;

    public static void setPurchaseBusiness(BasePurchaseBusiness business) {
        LogHelper.d(TAG, "setPurchaseBusiness business=" + business);
        purchaseBusiness = business;
    }

    public static BasePurchaseBusiness getPurchaseBusiness() {
        return purchaseBusiness;
    }
}
