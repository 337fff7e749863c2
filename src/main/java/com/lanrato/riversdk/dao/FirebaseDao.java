package com.lanrato.riversdk.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.SharePreferenceUtils;

/**
 * What the push (Firebase) handling keeps: the push token last uploaded for the signed-in account
 * (the account data, cleared at logout so the next account uploads again), when and how often the
 * notification permission dialog was shown, and the data of a clicked notification waiting for
 * the role to enter a server.
 */
public class FirebaseDao {

    private static final String SP_NAME = "RIVERSDK_FIREBASE_SP_STORAGE";
    private static final String KEY_ACCOUNT_TOKEN = "ACCOUNT_FIREBASE_TOKEN";
    private static final String KEY_LAST_SHOW_TIME = "PERMISSION_DIALOG_LAST_SHOW_TIME";
    private static final String KEY_SHOW_COUNT = "PERMISSION_DIALOG_SHOW_COUNT";
    private static final String KEY_NOTIFICATION_DATA = "NOTIFICATION_DATA";

    private static volatile FirebaseDao instance;

    private FirebaseDao() {
    }

    public static FirebaseDao getInstance() {
        if (instance == null) {
            synchronized (FirebaseDao.class) {
                if (instance == null) {
                    instance = new FirebaseDao();
                }
            }
        }
        return instance;
    }

    /**
     * The token (Base64) last uploaded for the account; "" when none.
     */
    public String getSavedToken(Context context) {
        return SharePreferenceUtils.getString(context, SP_NAME, KEY_ACCOUNT_TOKEN, "");
    }

    public void saveAccountData(Context context, String token) {
        SharePreferenceUtils.putString(context, SP_NAME, KEY_ACCOUNT_TOKEN, token);
    }

    public long getLastShowTime(Context context) {
        return SharePreferenceUtils.getLong(context, SP_NAME, KEY_LAST_SHOW_TIME, 0L);
    }

    public void saveLastShowTime(Context context, long time) {
        SharePreferenceUtils.putLong(context, SP_NAME, KEY_LAST_SHOW_TIME, time);
    }

    public int getShowCount(Context context) {
        return SharePreferenceUtils.getInt(context, SP_NAME, KEY_SHOW_COUNT, 0);
    }

    public void saveShowCount(Context context, int count) {
        SharePreferenceUtils.putInt(context, SP_NAME, KEY_SHOW_COUNT, count);
    }

    public String getNotificationData(Context context) {
        return SharePreferenceUtils.getString(context, SP_NAME, KEY_NOTIFICATION_DATA, "");
    }

    public void saveNotificationData(Context context, String data) {
        SharePreferenceUtils.putString(context, SP_NAME, KEY_NOTIFICATION_DATA, data);
    }
}
