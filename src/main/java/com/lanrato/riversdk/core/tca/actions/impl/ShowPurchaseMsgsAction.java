package com.lanrato.riversdk.core.tca.actions.impl;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.purchaseimpl.BasePurchaseBusiness;
import com.lanrato.riversdk.purchaseimpl.BusinessFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 展示充值消息: the store's in-app messages (for example a declined payment method) are shown when
 * the game tracks one of the events named by the remote config key "showPurchaseMsg", a comma
 * separated list of event names. The list is kept for the next start.
 */
public class ShowPurchaseMsgsAction {

    private static final String TAG = "ShowPurchaseMsgsAction";

    private static final String KEY_SHOW_PURCHASE_MSG = "showPurchaseMsg";
    private static final String RIVERSDK_TCA_SP_STORAGE = "RIVERSDK_TCA_SP_STORAGE";

    private static Context appContext;
    private static volatile Set<String> events = Collections.emptySet();

    /**
     * Reads the events kept by the last remote config.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        setEvents(SharePreferenceUtils.getString(appContext, RIVERSDK_TCA_SP_STORAGE,
                KEY_SHOW_PURCHASE_MSG, ""));
    }

    public static void initFromRemoteConfig(FirebaseRemoteConfig config) {
        String value = config.getString(KEY_SHOW_PURCHASE_MSG);
        setEvents(value);
        if (appContext != null) {
            SharePreferenceUtils.putString(appContext, RIVERSDK_TCA_SP_STORAGE,
                    KEY_SHOW_PURCHASE_MSG, value);
        }
    }

    private static void setEvents(String value) {
        LogHelper.d(TAG, "events=" + value);
        Set<String> names = new HashSet<>();
        if (StringUtils.isNotEmpty(value)) {
            for (String name : value.split(",")) {
                if (StringUtils.isNotEmpty(name.trim())) {
                    names.add(name.trim());
                }
            }
        }
        events = names;
    }

    /**
     * Shows the messages over the current activity when eventName is one of the configured events.
     */
    public static void showInAppMessages(Context context, String eventType, final String eventName) {
        if (!events.contains(eventName) || !(context instanceof Activity)) {
            return;
        }
        final BasePurchaseBusiness business = BusinessFactory.getPurchaseBusiness();
        if (business == null) {
            return;
        }
        LogHelper.i(TAG, "showInAppMessages eventType=" + eventType + " eventName=" + eventName);
        final Activity activity = (Activity) context;
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                business.showInAppMessages(activity);
            }
        });
    }
}
