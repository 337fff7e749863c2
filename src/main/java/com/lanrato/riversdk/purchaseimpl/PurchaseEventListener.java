package com.lanrato.riversdk.purchaseimpl;

import android.app.Activity;

/**
 * What a user can ask for from the purchase screens besides paying.
 */
public interface PurchaseEventListener {

    /**
     * 联系客服
     */
    void contactCS(Activity activity);
}
