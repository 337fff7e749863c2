package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;

import com.lanrato.riversdk.common.utils.SharePreferenceUtils;

/**
 * The SDK's values from Firebase Remote Config: the game's own parameter (named after the package,
 * getKeyName) and the list of prediction events, kept from the last fetch.
 */
public class RemoteConfigKey {

    private static final String SP_NAME = "RIVERSDK_REMOTE_CONFIG_SP_STORAGE";
    private static final String KEY_APP = "APP_KEY";
    private static final String KEY_EVENTS = "PREDICTION_EVENTS";

    private static volatile RemoteConfigKey instance;

    private RemoteConfigKey() {
    }

    public static RemoteConfigKey getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigKey.class) {
                if (instance == null) {
                    instance = new RemoteConfigKey();
                }
            }
        }
        return instance;
    }

    /**
     * The game's parameter name: its package name with '_' for '.' (Remote Config keys take
     * letters, digits and '_'), e.g. "com_example_game".
     */
    public static String getKeyName(Context context) {
        return context.getPackageName().replace('.', '_');
    }

    public void saveKey(Context context, String value) {
        SharePreferenceUtils.putString(context, SP_NAME, KEY_APP, value);
    }

    public void saveEventsKey(Context context, String events) {
        SharePreferenceUtils.putString(context, SP_NAME, KEY_EVENTS, events);
    }
}
