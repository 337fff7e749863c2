package com.lanrato.riversdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.activity.ActivityLifecycle;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.CallbackHelper;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.LoginErrorCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.eventbus.RiverEventBus;
import com.lanrato.riversdk.core.eventbus.model.EventMessage;
import com.lanrato.riversdk.core.eventbus.model.SDKEvent;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigKeys;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.event.ActivityEventHelper;
import com.lanrato.riversdk.intent.IntentHelper;
import com.lanrato.riversdk.purchaseimpl.BasePurchaseBusiness;
import com.lanrato.riversdk.purchaseimpl.BusinessFactory;
import com.lanrato.riversdk.purchaseimpl.PurchaseModeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK api a flavour implements (global.GlobalSDKApi) and RiverSDKApi hands the game's calls
 * to. The flavour does the game's jobs; the base keeps the purchase business, starts a purchase
 * and the store price query, builds the init result, wraps the game's login callback and hands an
 * activity's results, new intents, Back presses and end on to the SDK.
 */
public abstract class BaseSDKApi implements ActivityLifecycle {

    private static final String TAG = "BaseSDKApi";

    /**
     * Version of the store billing api the price query asks for (the store activity speaks v3,
     * core.purchase.activity.GooglePlayV3Activity).
     */
    private static final int BILLING_CLIENT_VERSION = 3;

    private volatile BasePurchaseBusiness purchaseBusiness;

    //-------------------------------- implemented by the flavour --------------------------------

    /**
     * The purchase business for the purchase mode ("1" sync delivery, "2" async).
     */
    public abstract BasePurchaseBusiness createPurchaseBusiness(String purchaseMode);

    public abstract int getPurchaseErrDialogThemeColorRes(Context context);

    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    public abstract void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    public abstract void sqSDKLogout(Context context, UserType userType, SDKCallback callback);

    public abstract void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    public abstract void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback);

    public abstract void sqSDKOpenGameHelper(Activity activity);

    public abstract void sqSDKReportServerCode(Activity activity, Bundle paramsBundle);

    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId,
            String roleName);

    public abstract void sqSDKReportCreateCharacterCode(Activity activity, String serverId,
            String roleId, String roleName);

    public abstract void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue);

    public abstract void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId,
            Uri imgUri, String serverId, String roleId, String roleName, SDKCallback callback);

    public abstract void sqSDKSetLocalLanguage(Activity activity, int iso);

    public abstract void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    public abstract void sqSDKSetAccountBindCallback(SDKCallback callback);

    public abstract void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    //-------------------------------- activity lifecycle --------------------------------

    /**
     * The result goes to the SDK flow running in this activity (such as a store purchase), if any.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode
                + " resultCode=" + resultCode + " data=" + data);
        ActivityEventHelper.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The SDK flow running in this activity hears its end and is let go.
     */
    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        ActivityEventHelper.onDestroy(activity);
    }

    /**
     * An intent the running activity receives is handled the way the launch intent is at onCreate.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
        if (activity == null || intent == null) {
            return;
        }
        IntentHelper.handleIntent(activity.getApplicationContext(), intent);
    }

    /**
     * Back goes to the SDK flow running in this activity. False when there is none, so the
     * activity handles Back itself.
     */
    public boolean onBackPressed(Activity activity) {
        LogHelper.d(TAG, "onBackPressed activity=" + activity);
        return ActivityEventHelper.onBackPressed(activity);
    }

    // Nothing in the SDK follows these four; they are logged.

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart activity=" + activity);
    }

    //-------------------------------- game calls kept in the base --------------------------------

    /**
     * Starts a purchase from the bundle the game gives (roleId, roleName, roleLevel, serverId,
     * productId, remark, purchaseType, cpOrderId, cpProductId, openLimited). The purchase flow
     * tells its end to the PURCHASE callback, which is the game's callback from here on.
     */
    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " params=" + params
                + " callback=" + callback);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        // "0": a paid order, not a reward
        PurchaseInfo purchaseInfo = new PurchaseInfo(params.getString("roleId"),
                params.getString("roleName"), params.getString("roleLevel"),
                params.getString("serverId"), params.getString("productId"),
                params.getString("cpOrderId"), params.getString("remark"), "0");
        purchaseInfo.setCpProductId(params.getString("cpProductId"));
        purchaseInfo.setPurchaseType(params.getInt("purchaseType"));
        purchaseInfo.setOpenLimited(params.getBoolean("openLimited"));
        // store platform and purchase mode: the business reads the platform before the store opens
        PurchaseModeUtils.normalize(purchaseInfo);
        getPurchaseBusiness().purchase(activity, purchaseInfo, callback);
    }

    /**
     * The store's details of each product id: status 1 with id -> product JSON text (holding
     * "price"), or the failure code with "msg".
     */
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList,
            final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " skuList=" + skuList
                + " callback=" + callback);
        getPurchaseBusiness().getStoreSkuDetails(activity, BILLING_CLIENT_VERSION, skuList,
                new LoginCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> skuDetails) {
                        callback.onResult(statusCode, skuDetails);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        errorCallback(statusCode, errorMsg, callback);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        errorCallback(statusCode, errorMsg, callback);
                    }
                });
    }

    /**
     * The base has no game buttons of its own; the flavour fetches and delivers them.
     */
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=" + activity + " callback=" + callback);
    }

    //-------------------------------- helpers for the flavour and its tasks --------------------------------

    /**
     * The purchase business, made once for the purchase mode of the settings (cloud first, then
     * the PURCHASE_MODE config) and handed to BusinessFactory for the purchase views and pages.
     */
    public BasePurchaseBusiness getPurchaseBusiness() {
        if (purchaseBusiness == null) {
            synchronized (this) {
                if (purchaseBusiness == null) {
                    String purchaseMode = PurchaseModeUtils.getPurchaseMode(RiverSDKApplicationProxy.getContext());
                    LogHelper.i(TAG, "getPurchaseBusiness purchaseMode=" + purchaseMode);
                    BasePurchaseBusiness business = createPurchaseBusiness(purchaseMode);
                    BusinessFactory.setPurchaseBusiness(business);
                    purchaseBusiness = business;
                }
            }
        }
        return purchaseBusiness;
    }

    /**
     * Tells the game the SDK is ready: status 1 with the app's package name, the game id (gid,
     * config PRODUCTID), the platform id (pid, meta-data RiverSDK.Pid), the service code (ptCode,
     * config PTCODE) and the device id.
     *
     * @param dataBundle the app's meta-data
     */
    public void handleInit(Context context, DataBundle dataBundle, SDKCallback callback) {
        LogHelper.d(TAG, "handleInit context=" + context + " callback=" + callback);
        DataMap configDataMap = SDKInformation.getInstance().getConfigDataMap();
        Map<String, String> params = new HashMap<>(8);
        params.put("packageName", context.getPackageName());
        params.put("gid", configDataMap.getStringData("PRODUCTID"));
        params.put("pid", dataBundle.getStringData(ConfigKeys.PID, ""));
        params.put("ptCode", configDataMap.getStringData("PTCODE"));
        params.put("device", SDKInformation.getInstance().getDeviceId());
        LogHelper.i(TAG, "sdk init success! " + params);
        callback.onResult(1, params);
    }

    /**
     * Sets Facebook up with the game's FACEBOOK_APP_ID; without one, Facebook stays unset.
     */
    public void facebookInit(Context context) {
        String facebookAppId = SDKInformation.getInstance().getConfigDataMap().getStringData("FACEBOOK_APP_ID");
        LogHelper.i(TAG, "facebookInit facebookAppId=" + facebookAppId);
        if (StringUtils.isEmpty(facebookAppId)) {
            LogHelper.w(TAG, "facebookInit FACEBOOK_APP_ID is empty!");
            return;
        }
        PlatformInfo.initFacebook(facebookAppId);
    }

    /**
     * Makes the flavour's web cache interceptor and has it fetch the cache list; it opens the
     * cache itself once the list turns caching on.
     *
     * @param flavour the flavour's name, for the log
     */
    public void initWebInterceptor(Context context, final String flavour,
            Class<? extends WebViewCacheInterceptor> interceptorClass) {
        LogHelper.d(TAG, "initWebInterceptor flavour=" + flavour + " interceptor=" + interceptorClass);
        WebViewCacheInterceptor interceptor;
        try {
            interceptor = interceptorClass.getConstructor(WebViewCacheInterceptor.Config.class)
                    .newInstance(new WebViewCacheInterceptor.Config(context));
        } catch (Exception e) {
            LogHelper.e(TAG, "initWebInterceptor cannot make " + interceptorClass + ": " + e);
            return;
        }
        interceptor.getStaticResourceList(new LoginCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int statusCode, CacheEntryData data) {
                LogHelper.i(TAG, flavour + " web cache list: " + data.getHtmls());
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, flavour + " web cache list failed: " + statusCode + " " + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.w(TAG, flavour + " web cache list error: " + statusCode + " " + errorMsg);
            }
        });
    }

    /**
     * The game's login callback as the SDK keeps it (the LOGIN callback): a successful login is
     * posted as the LOGIN event (welcome toast, push token, Play Games binding) before the game
     * gets it, and login errors shown on the login screen reach the game's callback when it
     * listens for them (LoginErrorCallback).
     */
    public SDKCallback wrapLoginSDKCallback(SDKCallback callback) {
        return new LoginSDKCallback(callback);
    }

    /**
     * Reports a failure to the game's callback as (code, {"msg": message}).
     */
    public void errorCallback(int statusCode, String errorMsg, SDKCallback callback) {
        CallbackHelper.notifyError(statusCode, errorMsg, callback);
    }

    private static class LoginSDKCallback extends SDKCallback implements LoginErrorCallback {

        private final SDKCallback gameCallback;

        LoginSDKCallback(SDKCallback gameCallback) {
            this.gameCallback = gameCallback;
        }

        @Override
        public void onResult(int statusCode, Map<String, String> params) {
            LogHelper.d(TAG, "login result statusCode=" + statusCode);
            if (statusCode == 1) {
                // the subscribers get their own copy, as the game may add to its map
                Map<String, String> eventParams = params == null
                        ? new HashMap<String, String>() : new HashMap<>(params);
                RiverEventBus.INSTANCE.post(new EventMessage("LOGIN",
                        new SDKEvent(statusCode, "success", eventParams)));
            }
            gameCallback.onResult(statusCode, params);
        }

        @Override
        public void onLoginError(Activity activity, int errorCode, String errorMsg) {
            if (gameCallback instanceof LoginErrorCallback) {
                ((LoginErrorCallback) gameCallback).onLoginError(activity, errorCode, errorMsg);
            }
        }
    }
}
