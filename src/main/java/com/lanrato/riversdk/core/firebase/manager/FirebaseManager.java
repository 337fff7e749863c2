package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.firebase.ResultCallback2;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo;
import com.lanrato.riversdk.core.util.NotificationUtils;
import com.lanrato.riversdk.dao.FirebaseDao;

import java.util.HashMap;

/**
 * The push pages' calls (notification permission check, push check, push guide, settings).
 */
public class FirebaseManager {

    private static final String TAG = "FirebaseManager";
    /** Push guide actions: go to the settings, or put the guide off like a dismissed dialog. */
    private static final String GUIDE_OPEN_SETTING = "open";
    private static final String GUIDE_CLOSE = "close";

    private static volatile FirebaseManager instance;

    private FirebaseManager() {
    }

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * The result of a push check.
     */
    public abstract static class DetectCallback<T> {
        public abstract void onSuccess(T result);
    }

    /**
     * Result 1 when the app may post notifications, else 0.
     */
    public void checkNoticePermission(Activity activity, SDKCallback callback) {
        boolean enabled = activity != null && NotificationUtils.areNotificationsEnabled(activity.getApplicationContext());
        callback.onResult(enabled ? 1 : 0, new HashMap<String, String>());
    }

    public void openAppSystemSetting(Activity activity) {
        NotificationUtils.openPermissionSettings(activity);
    }

    /**
     * Checks what push needs: the permission, Google Play services and a push token.
     */
    public void pushDetect(Activity activity, final DetectCallback<DetectResultInfo> callback) {
        if (activity == null) {
            LogHelper.w(TAG, "pushDetect no activity");
            return;
        }
        final Context context = activity.getApplicationContext();
        final String permission = NotificationUtils.areNotificationsEnabled(context) ? "1" : "0";
        final String gms = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS ? "1" : "0";
        FirebaseWrapper.getInstance().getInstanceId(context, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String token) {
                callback.onSuccess(new DetectResultInfo(permission, gms, StringUtils.isNotEmpty(token) ? "1" : "0"));
            }

            @Override
            public void onFailed(int statusCode, String msg) {
                LogHelper.w(TAG, "pushDetect no token: " + msg);
                callback.onSuccess(new DetectResultInfo(permission, gms, "0"));
            }
        });
    }

    /**
     * The push guide's buttons: "open" opens the settings, "close" counts as one more showing of
     * the permission dialog, so the in-game reminder waits; result 1, or 0 for another type.
     */
    public void pushGuideOperate(Activity activity, String type, SDKCallback callback) {
        if (activity == null) {
            callback.onResult(0, new HashMap<String, String>());
            return;
        }
        if (GUIDE_OPEN_SETTING.equals(type)) {
            NotificationUtils.openPermissionSettings(activity);
        } else if (GUIDE_CLOSE.equals(type)) {
            Context context = activity.getApplicationContext();
            FirebaseDao dao = FirebaseDao.getInstance();
            dao.saveLastShowTime(context, System.currentTimeMillis());
            dao.saveShowCount(context, dao.getShowCount(context) + 1);
        } else {
            LogHelper.w(TAG, "pushGuideOperate unknown type " + type);
            callback.onResult(0, new HashMap<String, String>());
            return;
        }
        callback.onResult(1, new HashMap<String, String>());
    }
}
