package com.lanrato.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the game's purchase callback gets when the backend, the store or the player ends it. */
public class PurchaseFailureTest extends PurchaseGameTest {

    @Test
    public void backendRefusingTheOrderFailsWithZero() throws Exception {
        // No signIn here, so the backend refuses the order because there is no user.
        Results results = new Results() { };
        sdkApi().sqSDKInAppPurchase(game, orderBundle("gem_100"), results);
        settle();
        assertEquals(0, (int) results.codes.get(0));
        assertEquals("user is not signed in", results.params.get(0).get("msg"));
        assertTrue(orders().isEmpty());
    }

    @Test
    public void productTheStoreLacksFailsBeforeAnyOrder() throws Exception {
        signIn();
        Results results = new Results() { };
        sdkApi().sqSDKInAppPurchase(game, orderBundle("gem_999"), results);
        settle();
        // gem_999 is not among the store's products (gem_100, gem_500), so the lookup fails with
        // 2.
        assertEquals(2, (int) results.codes.get(0));
        assertEquals("product not found: gem_999", results.params.get(0).get("msg"));
        assertTrue(orders().isEmpty());
        // Without the setting from PurchaseErrorDialogTest, the same refusal shows no error
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PurchaseErrorTipDialog); // switched off
    }

    @Test
    public void backOnThePurchasePageCancels() throws Exception {
        signIn();
        Results results = new Results() { };
        sdkApi().sqSDKInAppPurchase(game, orderBundle("gem_100"), results);
        // The purchase activity is only requested, never run; building it from the captured intent
        // and pressing Back plays the player's cancel.
        Intent page = shadowOf(app).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(GooglePlayV3Activity.class, page).create().get().onBackPressed();
        settle();
        // Exactly one callback arrives: the cancel is not followed by a second failure report.
        assertEquals(1, results.codes.size());
        assertEquals(-1, (int) results.codes.get(0));
        assertEquals("cancel", results.params.get(0).get("msg"));
    }
}
