/*
 * Builds the purchase view by reflection when the page starts, makes it the content and then calls
 * its onCreate. After that the page only passes activity results, Back presses and its end to
 * ActivityEventHelper. When the view cannot be built, the cause is logged and the page closes
 * itself.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.event.ActivityEventHelper;

import java.lang.reflect.Constructor;

/**
 * 充值页: hosts the purchase view named by IVIEW_CLASS_PATH in the PURCHASE_EXPAND bundle, built
 * with (Activity, Bundle) from that bundle, and hands its results, Back and end to the purchase
 * flow.
 */
public class GooglePlayV3Activity extends Activity {

    private static final String TAG = "GooglePlayV3Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no bundle or no class name, viewClassPath is null, so Class.forName throws and the
        // catch below closes the page.
        Bundle expand = getIntent().getBundleExtra("PURCHASE_EXPAND");
        String viewClassPath = expand == null ? null : expand.getString("IVIEW_CLASS_PATH");
        LogHelper.i(TAG, "onCreate viewClassPath=" + viewClassPath);
        PurchaseView purchaseView;
        try {
            Constructor<?> constructor = Class.forName(viewClassPath)
                    .getDeclaredConstructor(Activity.class, Bundle.class);
            // Lets a view class keep its (Activity, Bundle) constructor non-public.
            constructor.setAccessible(true);
            purchaseView = (PurchaseView) constructor.newInstance(this, expand);
        } catch (Exception e) {
            LogHelper.e(TAG, "create purchase view failed: " + e);
            finish();
            return;
        }
        // The view becomes the content before its onCreate runs, so its setup works on a view this
        // activity already shows.
        setContentView(purchaseView);
        purchaseView.onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityEventHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // True from the helper means the Back press was taken; only otherwise does the default
        // close the page.
        if (!ActivityEventHelper.onBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityEventHelper.onDestroy(this);
        super.onDestroy();
    }
}
