/*
 * Wraps Firebase Analytics, Remote Config and Cloud Messaging calls behind a lazily created
 * singleton. The remote config and token methods first run checkFirebaseAppStatus, which
 * initializes the default FirebaseApp on demand and turns the call into a silent no-op if that
 * still fails. Results of asynchronous Firebase tasks are passed on through ResultCallback2 or
 * RemoteConfigCallback. Failures are reported with the FAILED code and, for task failures, a
 * message looked up from string resources.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.firebase.ResultCallback2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.EnumMap;
import java.util.Map;

/**
 * firebase分析Api封装
 *
 */

public class FirebaseWrapper {
    private static final String TAG = "FirebaseWrapper";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile FirebaseWrapper instance;
    /**
     * Status codes for ResultCallback2; only FAILED is used in this class, and it is auto-unboxed
     * to 0 when passed to onFailed.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;

    private FirebaseWrapper() {

    }

    /**
     * Returns true when the default FirebaseApp exists, trying init once if it does not; a null
     * context gives false without any attempt.
     */
    private boolean checkFirebaseAppStatus(Context context) {
        if(context == null) {
            return false;
        }
        try {
            // Throws IllegalStateException when the default app has not been initialized, which
            // sends control on to the init attempt below.
            FirebaseApp.getInstance();
            return true;
        } catch (IllegalStateException e) {
        }

        //FirebaseApp未初始化时，尝试初始化后再检查状态
        try {
            // initializeApp can return null when no default Firebase options are found, in which
            // case the following getInstance throws and the method returns false.
            init(context);
            FirebaseApp.getInstance();
            return true;
        }catch (Exception e){
            return false;
        }

    }
    public static FirebaseWrapper getInstance() {
        // The unsynchronized first check avoids locking once the instance exists; the second check
        // inside the lock stops two threads from both creating it.
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    public void firebaseImpression(String adPlatform, String adNetwork, String adFormat, String adUnitName, Double revenue) {

        // Requires the default FirebaseApp to exist already, since FirebaseApp.getInstance()
        // throws IllegalStateException otherwise; this method does not go through
        // checkFirebaseAppStatus.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, adPlatform); // 广告平台 如：AppLovin、AdMob
        params.putString(FirebaseAnalytics.Param.AD_SOURCE, adNetwork);  // 广告网络 如：AppLovin、IronSource
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat);   // 广告形式 如：Interstitial、REWARDED、Banner
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitName); // 广告单元名称
        // Revenue is always logged in USD, whatever the ad network reports.
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        // putDouble takes a primitive double, so revenue must not be null when it is unboxed here.
        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        mFirebaseAnalytics.logEvent("ad_impression", params);
    }

    /**
     * Receives the activated FirebaseRemoteConfig only after a successful fetchAndActivate.
     */
    public interface RemoteConfigCallback {
        public void onComplete(FirebaseRemoteConfig result);
    }

    /**
     * 初始化并更新Firebase远程配置信息
     *
     * @param activity Activity
     * @param callback RemoteConfigCallback
     */
    public void initAndUpdateRemoteConfigCallback(Activity activity, final RemoteConfigCallback callback) {
        //FirebaseApp未初始化时，尝试初始化后再检查状态
        if (!checkFirebaseAppStatus(activity)) {
            return;
        }

        // init remote config
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600) // 3600s (60m=1h)
                .build();
        // Sets a one-hour minimum fetch interval, so fetches within that hour reuse cached values.
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);

        //fetch remote config
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();//获取Remoteconfig配置
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // A failed task or a null callback produces no call at all, so callers get
                        // no failure notice.
                        if (callback != null && task.isSuccessful()) {
                            callback.onComplete(remoteConfig);

                        }
                    }
                });
    }

    /**
     * firebase Consent Mode Configuration
     *
     * @param activity Context
     * @param dmaStatus new dma status
     */
    public void setFirebaseConsentMode(Context activity, String dmaStatus) {
        // Example: "0" denies and "1" grants all four consent types; null, "" or any other value
        // leaves the current consent unchanged.
        if ("1".equals(dmaStatus) || "0".equals(dmaStatus)) {//检查传入参数是否合法
            LogHelper.d(TAG, "setFirebaseConsentMode dmaStatus = " + dmaStatus);
            final FirebaseAnalytics.ConsentStatus consentStatus;
            if ("0".equals(dmaStatus)) {//DMA禁用授权
                consentStatus = FirebaseAnalytics.ConsentStatus.DENIED;
            } else {//用户授权
                consentStatus = FirebaseAnalytics.ConsentStatus.GRANTED;
            }
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, consentStatus);//分析存储
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, consentStatus);//广告存储
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, consentStatus);//广告用户数据
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentStatus);//广告个性化
            FirebaseAnalytics.getInstance(activity).setConsent(consentSettings);
        }
    }


    //region Firebase Token & Topic
    /**
     * Firebase消息推送接口 - 获取当前设备的Firebase FCM token
     */
    public void getInstanceId(final Context context, final ResultCallback2<String> resultCallBack) {
        //FirebaseApp未初始化时，尝试初始化后再检查状态
        if (!checkFirebaseAppStatus(context)) {
            return;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    String failedMsg = ResourceUtils.getString(context, "r1_firebase_get_token_failed");
                    // The task's exception is not passed on; the caller only gets FAILED and the
                    // resource text.
                    resultCallBack.onFailed(FirebaseWrapper.FAILED, failedMsg);
                }else{
                    // Get new FCM registration token
                    String token = task.getResult();
                    resultCallBack.onSuccess(token);
                }
            }
        });
    }

    public FirebaseApp init(Context context){
        // Delegates to FirebaseApp.initializeApp, which may return null when no default options
        // are available.
        return FirebaseApp.initializeApp(context);
    }

    /**
     * Firebase消息推送接口 - 订阅主题接口
     */
    public void subscribeToTopic(final Context context, String topic, final ResultCallback2<String> resultCallBack) {
        // Exceptions thrown while starting the subscription are turned into an onFailed call;
        // String.valueOf turns a null message into the text "null".
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Both outcome messages come from string resources looked up with the
                            // given context.
                            String successMsg = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_success");
                            if (task.isSuccessful()) {
                                resultCallBack.onSuccess(successMsg);
                            } else {
                                String failedMsg = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_failed");
                                resultCallBack.onFailed(FirebaseWrapper.FAILED, failedMsg);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            resultCallBack.onFailed(FirebaseWrapper.FAILED, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Firebase消息推送接口 - 取消订阅主题接口
     */
    public void unsubscribeFromTopic(final Context context, String topic, final ResultCallback2<String> resultCallBack){
        // Mirrors subscribeToTopic, using the unsubscribe resource strings for both outcomes.
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String successMsg = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_success");
                            if (task.isSuccessful()) {
                                resultCallBack.onSuccess(successMsg);
                            } else {
                                String failedMsg = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_failed");
                                resultCallBack.onFailed(FirebaseWrapper.FAILED, failedMsg);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            resultCallBack.onFailed(FirebaseWrapper.FAILED, String.valueOf(e.getMessage()));
        }
    }
}
