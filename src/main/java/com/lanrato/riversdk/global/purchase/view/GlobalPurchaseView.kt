/*
 * Shows the purchase screen. onCreate runs the base setup, may inflate a layout with an animated
 * loading image, and then starts the purchase.
 */
package com.lanrato.riversdk.global.purchase.view

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseView

/**
 * @描述: Global Purchase View
 */
internal class GlobalPurchaseView
constructor(activity: Activity, bundle: Bundle?) : PurchaseView(activity, bundle) {
    private fun initView(activity: Activity) {
        //显示支付loading动画
        inflate(activity, ResourceUtils.getLayoutId(activity, "g1_sdk_activity_googlepay"), this)
        showAnim(findViewById<ImageView>(ResourceUtils.getResourceId(activity, "iv_pay_loading")))
    }

    override fun onCreate(activity: Activity) {
        super.onCreate(activity)
        // The flag defaults to true, so a bundle without this key still shows the loading view.
        if (mBundle.getBoolean(
                "PURCHASE_LOADING_VISIBLE",
                true
            )
        ) {
            initView(activity)
        }
        purchase(activity)
    }
}
