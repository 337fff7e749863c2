/*
 * Gives the game one lazily made object whose methods each pass their arguments straight to a
 * BaseSDKApi loaded by class name. getInstance makes that api on first use and throws if it can't,
 * so every other method can rely on it being there. The game must forward its activity's lifecycle
 * callbacks, onActivityResult and onBackPressed here, since the api sees only what is passed on.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.api.BaseSDKApi;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;

import java.util.List;

/**
 * The SDK's entry for the game (com.lanrato.sdk.SqUtil and the game's activity): one instance
 * that hands every call to the flavour's SDK api, global.GlobalSDKApi, made by class name as
 * RiverSDKApplicationProxy makes the flavour's SDK application.
 */
public class RiverSDKApi {
    private static final String TAG = "RiverSDKApi";

    /**
     * Loaded by name on the first getInstance. The class must implement BaseSDKApi and have an
     * accessible no-argument constructor, or getInstance throws.
     */
    private static final String SDK_API_CLASS_PATH = "com.lanrato.riversdk.global.GlobalSDKApi";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile RiverSDKApi instance;

    /**
     * Set once in the constructor, so no delegating method has to check it for null.
     */
    private final BaseSDKApi sdkApi;

    private RiverSDKApi(BaseSDKApi sdkApi) {
        this.sdkApi = sdkApi;
    }

    /**
     * Throws when the flavour's api can't be made, as no call could be served without it.
     */
    public static RiverSDKApi getInstance() {
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    try {
                        // A missing class, a missing constructor, a constructor that throws, or a
                        // class that isn't a BaseSDKApi all end in the catch below.
                        instance = new RiverSDKApi((BaseSDKApi) Class.forName(SDK_API_CLASS_PATH)
                                .getDeclaredConstructor().newInstance());
                    } catch (Exception e) {
                        LogHelper.e(TAG, "no SDK api " + SDK_API_CLASS_PATH + ": " + e);
                        // instance stays null after a failure, so each later getInstance tries to
                        // load the class again and throws again.
                        throw new IllegalStateException("no SDK api " + SDK_API_CLASS_PATH, e);
                    }
                }
            }
        }
        return instance;
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKInit(activity, callback);
    }

    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKSetAdChannelDataCallback(activity, callback);
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        sdkApi.sqSDKSetSwitchAccountCallback(callback);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKAutoLogin(activity, callback);
    }

    /**
     * params and callback go to the api as given. What keys params needs is up to the api.
     */
    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, params, callback);
    }

    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        sdkApi.sqSDKRequestGoogleSkuDetail(activity, skuList, callback);
    }

    public void sqSDKReportServerCode(Activity activity, Bundle params) {
        sdkApi.sqSDKReportServerCode(activity, params);
    }

    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        sdkApi.sqSDKTrackGameEvent(eventType, eventName, eventValue);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentFAQView(activity, callback);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        sdkApi.sqSDKOpenLink(activity, url, callback);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentUserCenterView(activity, callback);
    }

    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKGetButtonList(activity, callback);
    }

    /**
     * iso is handed on as the int the game passes.
     */
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        sdkApi.sqSDKSetLocalLanguage(activity, iso);
    }

    /**
     * Returns whatever resource id the api gives. The Context is only passed through.
     */
    public int getPurchaseErrDialogThemeColorRes(Context context) {
        return sdkApi.getPurchaseErrDialogThemeColorRes(context);
    }

    //-------------------------------- the game activity's lifecycle --------------------------------

    public void onCreate(Activity activity) {
        // The lifecycle methods below just forward. The api sees an activity event only if the
        // game calls the matching method here.
        sdkApi.onCreate(activity);
    }

    public void onStart(Activity activity) {
        sdkApi.onStart(activity);
    }

    public void onResume(Activity activity) {
        sdkApi.onResume(activity);
    }

    public void onPause(Activity activity) {
        sdkApi.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdkApi.onStop(activity);
    }

    public void onRestart(Activity activity) {
        sdkApi.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        sdkApi.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        sdkApi.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Needed for sign-ins that run in their own activity, such as Google's, whose result comes
        // back only through this forward.
        sdkApi.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * True when the SDK took Back.
     */
    public boolean onBackPressed(Activity activity) {
        // The caller should do its own Back handling only when this returns false.
        return sdkApi.onBackPressed(activity);
    }
}
