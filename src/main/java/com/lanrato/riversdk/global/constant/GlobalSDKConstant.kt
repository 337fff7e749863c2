/*
 * Holds SDK-wide constants in a companion object: a log tag, storage paths under external storage,
 * class-name strings for web, login and purchase views, and a JS inject method name.
 */
package com.lanrato.riversdk.global.constant

import android.os.Environment
import com.lanrato.riversdk.core.constant.SdkConstants

/**
 * All constants in the SDK
 */
class GlobalSDKConstant : SdkConstants() {


    companion object {

        @JvmField
        val LOG_TAG = "RiverSDK_GLOBAL"

        // sd card's path
        var SDCARD_PATH = Environment.getExternalStorageDirectory().absolutePath

        /**
         * Built by concatenation at initialization, so it reflects only the value SDCARD_PATH had
         * at that moment.
         */
        var ROOT_PATH = SDCARD_PATH+"/Android/data/global37"

        /**
         * Fully qualified class names are kept as strings, so these classes are named here without
         * being referenced directly.
         */
        @JvmField
        // webview相关
        val WEBCONTENTVIEW_CLASS_PATH = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"
        @JvmField
        val WEBCONTENTVIEWV2_CLASS_PATH = "com.lanrato.riversdk.global.webview.view.GlobalWebContentViewV2"

        @JvmField
        val WEBVIEW_ACTIVITY_PRESENTER_CLASS_PATH = "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter"

        @JvmField
        // JS apis class name
        val WEBVIEW_JS_METHOD_PATH = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"
        @JvmField
        // JS inject method name
        val WEBVIEW_INJECT_JS_METHOD_NAME = "sdkCtrl"

        @JvmField
        // Login View
        val LOGIN_VIEW_PATH = "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"
        @JvmField
        val LOGIN_VIEW_V2_PATH = "com.lanrato.riversdk.global.login.view.GlobalLoginContentViewV2"

        @JvmField
        // Purchase View
        val PURCHASE_VIEW_PATH = "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"

        @JvmField // FB Secret Key
        val FB_SECRETKEY = "YOUR_FB_SECRET_KEY"
    }
}
