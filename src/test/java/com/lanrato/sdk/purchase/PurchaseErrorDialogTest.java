/*
 * With the billing error dialog switched on before start, buying a product the store lacks shows
 * PurchaseErrorTipDialog with the store's message. The test checks that its confirm button closes
 * it and opens one browser intent. It also checks that the game's callback still gets code 2 with
 * the same message, through the Results recorder.
 */
package com.lanrato.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The billing error dialog switched on (RIVERSDK_SHOW_BILLING_ERROR_DIALOG "0" from an earlier
 * start): a purchase the store refuses shows it, and its button leads to customer service.
 */
public class PurchaseErrorDialogTest extends PurchaseGameTest {

    @Override
    protected void beforeStart() {
        // Set in beforeStart so the SDK reads it at start; PurchaseFailureTest leaves it unset and
        // sees no dialog for the same refusal.
        SDKInformation.getInstance().getRiverSDKSettings(app).setShowBillingErrorDialog("0");
    }

    @Test
    public void storeRefusalShowsTheDialogWhoseButtonOpensCustomerService() throws Exception {
        signIn();
        Results results = new Results() { };
        sdkApi().sqSDKInAppPurchase(game, orderBundle("gem_999"), results);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseErrorTipDialog && dialog.isShowing());
        assertEquals("product not found: gem_999", ((TextView) find("tv_purchase_error_content")).getText().toString());
        // Counting the started intents before the click isolates the ones the click opens.
        int before = started().size();
        click("btn_purchase_error_confirm");
        assertFalse(dialog.isShowing());
        List<Intent> opened = started().subList(before, started().size());
        assertEquals(1, opened.size()); // the FAQ in the browser, through the signed-in user's login
        // The forward query parameter of the opened link carries the support page the user lands
        // on.
        assertTrue(opened.get(0).getData().getQueryParameter("forward")
                .startsWith("https://gabres.static-one.example/platform/support.html#/mylist?"));
        // The dialog does not replace the callback: the game gets the failure code 2 exactly once.
        assertEquals(List.of(2), results.codes);
        assertEquals("product not found: gem_999", results.params.get(0).get("msg"));
    }
}
