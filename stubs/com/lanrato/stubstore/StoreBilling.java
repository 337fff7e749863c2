// Plain stand-in for the store billing services the SDK's PurchaseProxy talks to: Google Play
// Billing and the other stores the platform setting can name (ONE store, Samsung IAP, Amazon
// Appstore, Huawei IAP, DMM). One instance per store name. The products and their prices come from
// the system property stubs.store.products (set by a test or the launcher), as
// "productId:price:currency" entries separated by commas, e.g. "gem_100:0.99:USD,gem_500:4.99:USD";
// unset, no product is known. Every purchase of a known product is answered NOT_PAID. Only a test
// in this package can set paid (a package-private field), and then a purchase succeeds and stays
// owned until it is consumed. Results come on the main looper, as a store's callbacks do.
package com.lanrato.stubstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class StoreBilling {

    private static final String TAG = "StoreBilling";

    public static final int OK = 0;
    public static final int CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 2;
    public static final int NOT_PAID = 3;
    public static final int NOT_OWNED = 4;

    /** Set by tests only: purchases are paid while this is true. */
    static boolean paid;

    private static final Map<String, StoreBilling> STORES = new HashMap<>();

    /** The answer of a store call: a code (OK or a failure), its message and the result. */
    public interface Listener<T> {
        void onResult(int code, String msg, T result);
    }

    public static final class Product {
        public final String productId;
        public final long priceMicros;
        public final String currencyCode;
        public final String formattedPrice;

        Product(String productId, long priceMicros, String currencyCode, String formattedPrice) {
            this.productId = productId;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
            this.formattedPrice = formattedPrice;
        }
    }

    public static final class Purchase {
        public final String productId;
        /** The purchase as JSON text, as the store signs it. */
        public final String originalJson;
        public final String signature;
        /** The account id (the SDK order id) the purchase was launched with. */
        public final String accountId;
        public final String purchaseToken;

        Purchase(String productId, String originalJson, String signature, String accountId,
                String purchaseToken) {
            this.productId = productId;
            this.originalJson = originalJson;
            this.signature = signature;
            this.accountId = accountId;
            this.purchaseToken = purchaseToken;
        }
    }

    private final String store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();

    private StoreBilling(String store) {
        this.store = store;
    }

    public static synchronized StoreBilling get(String store) {
        StoreBilling billing = STORES.get(store);
        if (billing == null) {
            billing = new StoreBilling(store);
            STORES.put(store, billing);
        }
        return billing;
    }

    private static Map<String, Product> products() {
        Map<String, Product> products = new HashMap<>();
        String setting = System.getProperty("stubs.store.products", "");
        for (String entry : setting.split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length != 3) {
                continue;
            }
            BigDecimal price = new BigDecimal(parts[1].trim());
            Currency currency = Currency.getInstance(parts[2].trim());
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(currency);
            products.put(parts[0].trim(), new Product(parts[0].trim(),
                    price.movePointRight(6).longValue(), currency.getCurrencyCode(),
                    format.format(price)));
        }
        return products;
    }

    private <T> void answer(final Listener<T> listener, final int code, final String msg, final T result) {
        Log.d(TAG, store + " answer code=" + code + " msg=" + msg);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, msg, result);
            }
        });
    }

    /** The known products among productIds; unknown ids are left out. */
    public void queryProducts(List<String> productIds, Listener<List<Product>> listener) {
        Map<String, Product> products = products();
        List<Product> found = new ArrayList<>();
        for (String id : productIds) {
            if (products.containsKey(id)) {
                found.add(products.get(id));
            }
        }
        answer(listener, OK, "", found);
    }

    public void launchPurchase(Activity activity, String productId, String accountId,
            Listener<Purchase> listener) {
        if (!products().containsKey(productId)) {
            answer(listener, ITEM_UNAVAILABLE, "item unavailable: " + productId, null);
            return;
        }
        if (!paid) {
            answer(listener, NOT_PAID, "not paid", null);
            return;
        }
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "STORE." + token);
            json.put("productId", productId);
            json.put("purchaseToken", token);
            json.put("accountId", accountId);
            json.put("purchaseTime", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(productId, json.toString(), "", accountId, token);
        synchronized (owned) {
            owned.add(purchase);
        }
        answer(listener, OK, "", purchase);
    }

    /** The purchases owned and not yet consumed. */
    public void queryPurchases(Listener<List<Purchase>> listener) {
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        answer(listener, OK, "", purchases);
    }

    public void consume(String purchaseToken, Listener<String> listener) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.purchaseToken.equals(purchaseToken)) {
                    owned.remove(purchase);
                    answer(listener, OK, "", purchaseToken);
                    return;
                }
            }
        }
        answer(listener, NOT_OWNED, "not owned: " + purchaseToken, purchaseToken);
    }

    /** The stand-in has no in-app messages: the result is always 0, nothing shown. */
    public void showInAppMessages(Activity activity, Listener<Integer> listener) {
        answer(listener, OK, "", 0);
    }

    /** The stand-in opens no screen of its own, so no activity result is its. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
