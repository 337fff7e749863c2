package com.lanrato.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.sdk.SqUtil;
import com.lanrato.stubstore.Store;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

/** The game's purchase and price jobs through SqUtil, as Unity calls them. */
public class PurchaseTest extends PurchaseGameTest {

    @Test
    public void unpaidPurchaseIsOrderedAndFails() throws Exception {
        signIn();
        // The store is unpaid, so the backend makes the order but the purchase fails.
        SqUtil.requestSDKRcharge(order("gem_100"));
        settle();
        assertTrue(unity("rechargeSuccess").isEmpty());
        JSONObject fail = new JSONObject(unity("rechageFail").get(0));
        assertEquals("not paid", fail.getString("msg"));
        assertEquals("gem_100", fail.getString("productId"));
        assertEquals("cp-gem_100", fail.getString("cpOrderId"));
        Map<String, Object> order = orders().get(0);
        assertEquals("google_play", order.get("store"));
        // The order exists but was never delivered.
        assertEquals(false, order.get("delivered"));
    }

    @Test
    public void paidPurchaseIsDeliveredAndConsumed() throws Exception {
        signIn();
        Store.paid(true);
        SqUtil.requestSDKRcharge(order("gem_500"));
        settle();
        JSONObject success = new JSONObject(unity("rechargeSuccess").get(0));
        Map<String, Object> order = orders().get(0);
        // The success message carries the order id the backend made.
        assertEquals(order.get("orderId"), success.getString("orderId"));
        assertEquals("gem_500", success.getString("productId"));
        // The 4.99 price in millionths: 4.99 × 1,000,000 = 4990000.
        assertEquals("4990000", order.get("localMoney"));
        assertEquals(true, order.get("delivered"));
        // Consumed after delivery, so the store no longer lists it as owned.
        assertTrue(Store.owned().isEmpty());
    }

    @Test
    public void itemPricesOfKnownProducts() throws Exception {
        SqUtil.requireItemPrice("[\"gem_100\",\"gem_500\",\"gem_999\",\"gem_100\"]");
        settle();
        JSONObject prices = new JSONObject(unity("requireItemPriceSuccess").get(0));
        // Four ids are asked, with gem_100 repeated and gem_999 unknown; the reply keeps one entry
        // per known product, so it has 2.
        assertEquals(2, prices.length());
        assertEquals("$0.99", prices.getString("gem_100"));
        assertEquals("$4.99", prices.getString("gem_500"));

        SqUtil.requireItemPrice("[]");
        settle();
        // An empty list is answered as a failure carrying "0".
        assertEquals("0", unity("requireItemPriceFail").get(0));
    }
}
