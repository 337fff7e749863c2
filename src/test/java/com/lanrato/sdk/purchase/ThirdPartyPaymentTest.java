/*
 * With the publish platform set to "vk", buy() signs in and starts a purchase. For the default
 * Google Play store the SDK opens the payment choice page in WebViewActivity. page() reaches that
 * activity's WebView through its content view to read the loaded URL and the sdkCtrl bridge. The
 * tests close the page, pick Google Pay through the bridge, or switch the store to Samsung to see
 * the page skipped.
 */
package com.lanrato.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/**
 * A game published outside Google Play, ONE store, Huawei and DMM (here on VK) offers the payment
 * choice page first, unless its store takes only its own payment (DMM, Huawei, Samsung, Amazon).
 */
public class ThirdPartyPaymentTest extends PurchaseGameTest {

    private Results buy() throws Exception {
        signIn();
        // Set after signing in and before the purchase starts.
        SDKInformation.getInstance().getDataBundle().putStringData("RiverSDK.PublishPlatform", "vk");
        Results results = new Results() { };
        sdkApi().sqSDKInAppPurchase(game, orderBundle("gem_100"), results);
        settle();
        return results;
    }

    private Results buyOnTheChoicePage() throws Exception {
        Results results = buy();
        // The choice page is recognised by its path and fragment.
        assertTrue(page().getLastLoadedUrl().contains("/platform/store.html#/select?"));
        return results;
    }

    private ShadowWebView page() {
        Activity top = RiverSDKApplicationProxy.getCurrentActivity();
        // If the choice page is not on top, the failure names the activity that is.
        assertTrue(String.valueOf(top), top instanceof WebViewActivity);
        ViewGroup content = top.findViewById(android.R.id.content);
        // The content root's first child is the SDK's content view, which holds the WebView.
        return shadowOf(((IContentView) content.getChildAt(0)).getSdkWebView());
    }

    @Test
    public void closingTheChoicePageFails20070() throws Exception {
        Results results = buyOnTheChoicePage();
        click("iv_close");
        // Closing the page ends the purchase with 20070 and the close string, before any order
        // exists.
        assertEquals(20070, (int) results.codes.get(0));
        assertEquals(string("r1_thrid_payment_close"), results.params.get(0).get("msg"));
        assertTrue(orders().isEmpty());
    }

    @Test
    public void choosingGooglePayOnThePageBuysAtTheStore() throws Exception {
        Results results = buyOnTheChoicePage();
        ((SDKJSMethod) page().getJavascriptInterface("sdkCtrl"))
                .callNative("startPayPage", "{\"way\":\"googlePay\"}");
        // Lets the store purchase the page started run to its end.
        settle();
        assertEquals(1, results.codes.size());
        // One callback only: the choice leads to a store order recorded as google_play, and being
        // unpaid it fails with 3.
        assertEquals(3, (int) results.codes.get(0));
        assertEquals("not paid", results.params.get(0).get("msg"));
        assertEquals("google_play", orders().get(0).get("store"));
    }

    @Test
    public void storeThatTakesOnlyItsOwnPaymentGoesStraightToIt() throws Exception {
        // Samsung takes only its own payment; restartPurchases drops the old purchase business so
        // this store is used.
        restartPurchases("samsung", "1");
        Results results = buy();
        assertEquals(3, (int) results.codes.get(0));
        assertEquals("samsung", orders().get(0).get("store"));
        // No WebViewActivity is on top, so the choice page was skipped.
        assertFalse(RiverSDKApplicationProxy.getCurrentActivity() instanceof WebViewActivity);
    }
}
