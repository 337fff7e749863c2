package com.lanrato.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.startup.AppStartupManager;
import com.lanrato.sdk.SqUtil;
import com.lanrato.stubstore.Store;

import org.junit.Test;

import java.util.Collections;

/**
 * 补单: a purchase the store holds undelivered (paid outside the game after the order failed as
 * unpaid) is found by the history check at start and delivered once the game reports its role.
 */
public class ResupplyTest extends PurchaseGameTest {

    /** The order of an unpaid purchase, then paid at the store: its purchase token. */
    private String paidOutsideTheGame(int order) throws Exception {
        SqUtil.requestSDKRcharge(order("gem_100"));
        settle();
        return Store.payOutside("gem_100", (String) orders().get(order).get("orderId"));
    }

    @Test
    public void purchaseFoundAtStartIsDeliveredOnceTheRoleIsKnown() throws Exception {
        signIn();
        String[] modes = {"1", "2"};
        for (int i = 0; i < modes.length; i++) {
            restartPurchases("googleplay", modes[i]);
            paidOutsideTheGame(i);
            // as the init does (OtherInitTask), before any role is known
            sdkApi().getPurchaseBusiness().checkPurchaseHistory(app, null);
            settle();
            assertEquals(false, orders().get(i).get("delivered"));
            assertEquals(1, Store.owned().size());

            SqUtil.reportServerCode(ROLE);
            settle();
            assertEquals("mode " + modes[i], true, orders().get(i).get("delivered"));
            assertTrue(Store.owned().isEmpty());
        }
    }

    @Test
    public void purchaseKnownAsConsumedIsOnlyConsumed() throws Exception {
        signIn();
        StorePurchaseData consumed = new StorePurchaseData();
        consumed.setPurchaseToken(paidOutsideTheGame(0));
        AppStartupManager.getInstance().saveConsumedPurchases(Collections.singletonList(consumed));
        SqUtil.reportServerCode(ROLE);
        settle();
        assertEquals(false, orders().get(0).get("delivered"));
        assertTrue(Store.owned().isEmpty());
    }
}
