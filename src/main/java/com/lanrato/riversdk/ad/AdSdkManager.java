package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkManager;

import org.json.JSONObject;

/**
 * The ad and attribution SDK (AppsFlyer, dev key from the appsflyer_dev_key string): sets it up
 * with the conversion listener (AdConversionManager), starts its session once with the game's
 * activity (else the application), gives its ids, and reports the install to the SDK's server
 * with the signed params ADPluginInitTask builds.
 */
public class AdSdkManager {

    private static final String TAG = "AdSdkManager";
    private static final String APPSFLYER = "appsflyer";

    private static volatile AdSdkManager instance;

    private volatile boolean started;

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reports the install: params (gameId, gameCode, timeStamp, sign) go to params' "url".
     */
    public void start(Context context, DataMap sdkConfigMap, Bundle params) {
        final String url = params.getString("url");
        Bundle report = new Bundle(params);
        report.remove("url");
        LogHelper.i(TAG, "report install gameId=" + sdkConfigMap.getStringData("PRODUCTID") + " url=" + url);
        NetworkManager.getInstance().request(context, url, RequestEntity.obtain(report), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result != null && result.optInt("result") == 1) {
                    LogHelper.i(TAG, "install report success");
                } else {
                    LogHelper.w(TAG, "install report fail: " + StringUtils.toSafeString(result));
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "install report error: " + error);
            }
        });
    }

    /**
     * Sets up the attribution SDK; its conversion data goes to AdConversionManager.
     */
    public void start(Context context) {
        String devKey = ResourceUtils.getString(context, "appsflyer_dev_key");
        AppsFlyerLib.getInstance().init(devKey, AdConversionManager.getInstance(), context.getApplicationContext());
    }

    /**
     * Starts the session with the game's activity, when it is usable.
     */
    public void init(Activity activity) {
        if (TimeUtils.isActivityValid(activity)) {
            startSession(activity);
        }
    }

    /**
     * Starts the session with the application when no activity did.
     */
    public void init(Application application) {
        startSession(application);
    }

    /**
     * Starts the session on resume when the start-up did not.
     */
    public void resume(Context context) {
        startSession(context);
    }

    public String getAfid() {
        Context context = RiverSDKApplicationProxy.getContext();
        return context == null ? "" : AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * The ad SDKs running, comma separated.
     */
    public String getApps() {
        return started ? APPSFLYER : "";
    }

    private synchronized void startSession(Context context) {
        if (started || context == null) {
            return;
        }
        started = true;
        AppsFlyerLib.getInstance().start(context);
        LogHelper.i(TAG, "appsflyer started with " + context);
    }
}
