/*
 * Reads the store platform and the purchase info from the bundle it was built with and passes them
 * to the purchase business that BusinessFactory returns. Every outcome becomes one success or
 * failure report on the game's PURCHASE callback, followed by finishing the hosting activity.
 * Errors and cancels are routed through onFailure, so failure reporting and finishing happen in
 * one place. onCreate only logs here, and showAnim is a helper for the loading image.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchasecallback.PurchaseCallbackHelper;
import com.lanrato.riversdk.purchaseimpl.BusinessFactory;

import java.util.Map;

/**
 * 充值页的内容: runs the purchase of the PURCHASEINFO in its bundle on the PURCHASE_PLATFORM
 * store, tells the game the result through the PURCHASE callback and closes the page. A platform
 * flavour extends it with its own loading layout.
 */
public class PurchaseView extends FrameLayout {

    private static final String TAG = "PurchaseView";

    protected Bundle mBundle;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity);
        // A null bundle is replaced by an empty one so that purchase() can read from it; both keys
        // then read as null, and those nulls go on to invokePurchaseApi.
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
    }

    /**
     * Spins the loading image until the page closes.
     */
    public void showAnim(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The pivot is at 0.5 of the view's own width and height, which is its centre; the image
        // makes one linear turn every 1000 ms and repeats without end.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);
    }

    public void purchase(final Activity activity) {
        // A missing key gives null, which passes the cast; a value of another type under the key
        // would throw ClassCastException.
        PlatformInfo.Platform platform = (PlatformInfo.Platform) mBundle.getSerializable("PURCHASE_PLATFORM");
        final PurchaseInfo purchaseInfo = (PurchaseInfo) mBundle.getSerializable("PURCHASEINFO");
        LogHelper.i(TAG, "purchase platform=" + platform + " purchaseInfo=" + purchaseInfo);
        BusinessFactory.getPurchaseBusiness().invokePurchaseApi(activity, platform, purchaseInfo,
                new Callback2<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        PurchaseCallbackHelper.notifySuccess(purchaseInfo, result, SDKCallbackInstance
                                .getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
                        // Finishing the activity after each outcome closes the page once the store
                        // has answered.
                        activity.finish();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        PurchaseCallbackHelper.notifyFailure(purchaseInfo, statusCode, errorMsg, null,
                                SDKCallbackInstance.getInstance()
                                        .getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
                        activity.finish();
                    }

                    @Override
                    public void onError(int errorCode, String message, Map<String, Object> extras) {
                        // The extras map is dropped; the error reaches the game as a plain failure
                        // that carries the error code.
                        onFailure(errorCode, message);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is reported as a failure with status -1 and the message
                        // "cancel", so the game can tell it apart only by those values.
                        onFailure(-1, "cancel");
                    }
                });
    }
}
