package com.lanrato.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.sdk.SqUtil;
import com.lanrato.stubstore.Store;

import org.junit.Test;

import java.util.Map;

/**
 * The store setting (RiverSDK.Store) picks the store and its order and delivery requests; the
 * async purchase mode ("2") sends Google Play's async requests whatever the store.
 */
public class PurchaseModeTest extends PurchaseGameTest {

    @Test
    public void eachStoreAndModeOrdersAndDeliversAtItsOwnPaths() throws Exception {
        String[][] cases = {
                {"googleplay", "1", "google_play"}, {"onestore", "1", "one_store"},
                {"samsung", "1", "samsung"}, {"amazon", "1", "amazon"}, {"huawei", "1", "hms"},
                {"dmm", "1", "dmm_recibo"}, {"onestore", "2", "google_play"}};
        signIn();
        Store.paid(true);
        for (int i = 0; i < cases.length; i++) {
            restartPurchases(cases[i][0], cases[i][1]);
            SqUtil.requestSDKRcharge(order("gem_100"));
            settle();
            String what = cases[i][0] + " mode " + cases[i][1];
            assertEquals(what, i + 1, unity("rechargeSuccess").size());
            Map<String, Object> order = orders().get(i);
            assertEquals(what, cases[i][2], order.get("store"));
            assertEquals(what, true, order.get("delivered"));
            // the async order carries the SDK order id the device made, the sync one none
            assertEquals(what, "2".equals(cases[i][1]), !"".equals(order.get("sdkOrderId")));
        }
        assertTrue(unity("rechageFail").isEmpty());
    }
}
