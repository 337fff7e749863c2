package com.lanrato.stubstore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

/**
 * The tests' hand on the store stand-in: its paid switch (StoreBilling.paid), a payment made at
 * the store outside the game, and what the Google Play store holds.
 */
public final class Store {

    private static final StoreBilling GOOGLE_PLAY = StoreBilling.get("googleplay");

    private Store() {
    }

    public static void paid(boolean paid) {
        StoreBilling.paid = paid;
    }

    /**
     * The player pays the SDK order orderId for productId at the Google Play store, outside the
     * game (a pending payment that completes later): the store owns the purchase, undelivered.
     * Its purchase token.
     */
    public static String payOutside(String productId, String orderId) {
        boolean was = StoreBilling.paid;
        StoreBilling.paid = true;
        GOOGLE_PLAY.launchPurchase(null, productId, orderId, (code, msg, purchase) -> { });
        StoreBilling.paid = was;
        List<StoreBilling.Purchase> owned = owned();
        return owned.get(owned.size() - 1).purchaseToken;
    }

    /** The purchases the Google Play store owns (not consumed). */
    public static List<StoreBilling.Purchase> owned() {
        final Object[] owned = new Object[1];
        GOOGLE_PLAY.queryPurchases((code, msg, purchases) -> owned[0] = purchases);
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        List<StoreBilling.Purchase> list = (List<StoreBilling.Purchase>) owned[0];
        return list;
    }
}
