/*
 * Base class for Firebase push notification handling around the game's login lifecycle. Subclasses
 * supply routing, click reporting, the permission dialog and token upload, while the constructor
 * subscribes this object to login, logout and account-switch events. A tapped notification's
 * String extras are cached as JSON by onCreate and routed only once onReportServerCode supplies
 * role data and the user is logged in; onNewIntent tries routing immediately for an app already
 * running. handleRoute clears the cache after each routing attempt, and a time-spaced schedule
 * decides when the permission dialog appears again.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.eventbus.ISubscriber;
import com.lanrato.riversdk.core.eventbus.RiverEventBus;
import com.lanrato.riversdk.core.eventbus.model.SDKEvent;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.NotificationUtils;
import com.lanrato.riversdk.dao.FirebaseDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FirebaseNotificationManager {
    protected static final String TAG = "FirebaseManager";

    /**
     * Extra key whose value is passed to onNotificationClick.
     */
    public static final String SEND_ID = "SEND_ID";
    /**
     * Intent action that marks a launch from a notification; onCreate and onNewIntent ignore
     * intents with any other action.
     */
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";
    public static final String OPEN_WEBVIEW = "webview";//打开WebView
    public static final String OPEN_BROWSER = "browser";//打开浏览器
    public static final String OPEN_WINDOW = "open_window";//打开游戏浮层
    public static final String OPEN_WINDOW_STR = "打开浮层";//打开游戏浮层
    public static final String HIDE_WINDOW = "hide_window";//隐藏游戏浮层
    public static final String HIDE_WINDOW_STR = "隐藏浮层";//隐藏游戏浮层
    public static final String FB_SOCIAL = "fb_social";//Facebook 社交
    public static final String FB_SHARE = "fb_share";//Facebook 分享

    /**
     * Null until onReportServerCode runs; handleRoute skips routing while it is null.
     */
    protected RoleData roleData;//角色数据
    protected FirebaseDao mFirebaseDao = FirebaseDao.getInstance();
    protected Gson mGson = GsonUtils.getGson();

    /**
     * 执行通知推送事件的路由
     */
    protected abstract void executeRoute(Activity activity, Bundle bundle);

    /**
     * 通知栏被点击
     *
     * @param context Context
     * @param sendId  sendId
     */
    protected abstract void onNotificationClick(Context context, String sendId);

    /**
     * 上报Firebase推送通知点击事件
     */
    public void reportNotificationClick(Context context) {
        // 默认空实现
    }

    /**
     * 需要检查权限是否开启的推送的实现此方法
     * <p>
     * 弹框提醒用户打开推送权限
     *
     * @param activity Activity
     */
    public abstract void showPermissionDialog(Activity activity);

    /**
     * 需要检查用户Firebase Token的需要实现
     *
     * @param activity 上下文
     */
    public abstract void uploadFirebaseTokenToServer(Activity activity);

    public FirebaseNotificationManager() {
        // Code 1 on LOGOUT, and likewise on SWITCH_ACCOUNT below, clears the stored account data
        // through destroy.
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.POSTING, "LOGOUT", true, false, 0, false) {
            @Override
            public void onReceive(SDKEvent state) {
                if(state.getCode() == 1) {
                    destroy();
                }
            }
        });

        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.POSTING, "SWITCH_ACCOUNT", true, false, 0, false) {
            @Override
            public void onReceive(SDKEvent data) {
                if(data.getCode() == 1){
                    destroy();
                }
            }
        });

        // On code 1 it uploads the token and reports clicks with the current activity, then after
        // 1500 ms reads the current activity again for the permission check, so the check uses
        // whichever activity is current at that moment.
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.BACKGROUND, "LOGIN", true,false, 0,false)
        {
            @Override
            public void onReceive(SDKEvent data) {
                switch (data.getCode()){
                    case 1:
                        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                        //上传Firebase Token到服务器
                        uploadFirebaseTokenToServer(currentActivity);
                        //通知栏点击事件上报处理
                        reportNotificationClick(currentActivity);
                        //处理是否进入游戏后展示 - 不接收通知权限处理
                        TaskExecutor.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPermissionStatusInterGame(RiverSDKApplicationProxy.getCurrentActivity());
                            }
                        },1500);
                        break;
                }
            }
        });
    }

    /**
     * description 处理弹框展示后数据存储
     *
     * @param activity Activity
     */
    private void handleShowPermissionDialog(Activity activity){
        //显示弹框
        showPermissionDialog(activity);
        //存放上次展示时间
        long currentTime = System.currentTimeMillis();
        // The time is stored after showing, so the next interval is measured from this display.
        mFirebaseDao.saveLastShowTime(activity.getApplicationContext(), currentTime);
        //累计展示次数
        int showCount = mFirebaseDao.getShowCount(activity.getApplicationContext()) + 1;
        // Example: the first display takes the count from 0 to 1, so the next one needs a 7-day
        // gap; the fourth takes it to 4, after which the gap becomes 30 days.
        mFirebaseDao.saveShowCount(activity.getApplicationContext(), showCount);
    }

    private void setRoleData(RoleData data) {
        roleData = data;
    }

    /**
     * Firebase - 不接收通知权限 -> 进入游戏后处理
     *
     * @param activity 游戏主Activity
     */
    public void checkPermissionStatusInterGame(Activity activity) {
        // 当游戏未开启弹框展示时，透传也取消弹框展示，默认显示弹框
        String showPermissionStrategy = SDKInformation.getInstance().getRiverSDKSettings(activity).getShowNotificationDialog();
        // Only the exact value "0" disables the dialog; anything else, including null, falls
        // through to the default of showing it.
        if ("0".equals(showPermissionStrategy)) {
            return;
        }

        //检测当前的Activity是否有效
        if (!TimeUtils.isActivityValid(activity)) {
            LogHelper.e(TAG, "checkPermissionStatusInterGame activity[" + activity + "] is invalid!!");
            return;
        }

        LogHelper.d(TAG, "checkPermissionStatusInterGame");
        // Granted permission resets the count, so a later revocation starts again with an
        // immediate display.
        if (NotificationUtils.areNotificationsEnabled(activity.getApplicationContext())) {
            //获取到权限后，将累计展示次数清零
            mFirebaseDao.saveShowCount(activity.getApplicationContext(), 0);
        } else {
            long currentTime = System.currentTimeMillis();
            long lastShowTime = mFirebaseDao.getLastShowTime(activity.getApplicationContext());//上次显示时间(如果没有则是0)
            int showCount = mFirebaseDao.getShowCount(activity.getApplicationContext());//已经显示过多少次(如果没有则是0)
            //累计0次
            if (0 == showCount) {
                //累计0次直接显示
                handleShowPermissionDialog(activity);
            } else if (showCount <= 3) {//累计1-3次
                // 7 * 24 * 3600 = 604,800 fits in an int; the trailing 1000L makes the product a
                // long of 604,800,000 ms.
                if (currentTime - lastShowTime > 7 * 24 * 3600 * 1000L) {//间隔7天显示
                    handleShowPermissionDialog(activity);
                }
            } else if (showCount > 3) {//累计4次以上
                // 30 days is 2,592,000,000 ms, above the int maximum; the long factor 1000L keeps
                // the product from overflowing.
                if (currentTime - lastShowTime > 30 * 24 * 3600 * 1000L) {//间隔30天显示
                    handleShowPermissionDialog(activity);
                }
            }
        }
    }


    /**
     * 销毁Firebase相关数据
     */
    public void destroy() {
        // Uses the application context, so it works from event callbacks that have no activity.
        mFirebaseDao.saveAccountData(RiverSDKApplicationProxy.getApplication(), "");
    }

    /**
     * 检查及处理当前的通知推送事件
     *
     * @param activity Activity
     * @param bundle   推送事件内容参数
     */
    protected void handleRoute(Activity activity, Bundle bundle) {
        // A null bundle returns before the cache is cleared; otherwise the cached notification
        // data is erased whether or not routing ran, so each cached notification gets one routing
        // attempt.
        if (bundle == null) {
            return;
        }

        //已报服且已登录时执行路由
        if (roleData != null && UserInformation.getInstance().getLoginStatus()) {
            // Routing needs both a reported role and a logged-in user; otherwise the notification
            // is dropped when the cache is cleared below.
            executeRoute(activity, bundle);
        }

        //清除缓存的通知数据
        mFirebaseDao.saveNotificationData(activity.getApplicationContext(), "");
    }

    /**
     * 通知栏被点击
     *
     * @param context Context  上下文
     * @param intent  Intent
     */
    public void onCreate(Context context, Intent intent) {
        LogHelper.d(TAG, "onCreate");

        // intent must be non-null here, since getAction is called on it directly.
        if (!ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Set<String> keySet = bundle.keySet();
        Map<String, String> d_map = new HashMap<String, String>();
        for (String key : keySet) {
            Object value = bundle.get(key);
            LogHelper.d(TAG, "onCreate intent key:" + key + ",value:" + value);
            // Only String extras are kept; other types are logged but dropped, so they never reach
            // routing.
            if (value instanceof String) {
                d_map.put(key, (String) value);
            }
        }
        String giftJson = null;
        try {
            giftJson = mGson.toJson(d_map);
            LogHelper.d(TAG, "onCreate notification data=" + giftJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //缓存通知数据，报服后再处理路由
        if (StringUtils.isNotEmpty(giftJson)) {
            // Even an intent with no String extras yields "{}", which is non-empty, so it is
            // cached and the click is still reported.
            mFirebaseDao.saveNotificationData(context, giftJson);
            String sendId = bundle.getString(SEND_ID);
            // 上报Firebase推送通知点击事件
            onNotificationClick(context, sendId);
        }
    }

    /**
     * 通知栏被点击后,通知栏的信息保存在Intent中(处理app在前台的情况)
     *
     * @param activity Activity
     * @param intent  Intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent action:" + (intent == null ? "null" : intent.getAction()));
        // Handles a tap while the activity is running: the click is reported and routing is tried
        // right away, without waiting for onReportServerCode.
        if (intent != null && ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            if (intent.getExtras() == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            String sendId = bundle.getString(SEND_ID);
            //通知推送被打开
            onNotificationClick(activity, sendId);

            //处理路由事件
            handleRoute(activity, bundle);
        }
    }

    /**
     * 游戏初始化请求，报服成功后调用
     *
     * @param activity   上下文
     * @param roleData 报服角色对象
     */
    public void onReportServerCode(Activity activity, RoleData roleData) {
        //缓存角色信息
        this.setRoleData(roleData);

        //处理路由事件
        String notifyData = mFirebaseDao.getNotificationData(activity.getApplicationContext());
        LogHelper.d(TAG, "onReportServerCode:data=" + notifyData);

        if (!TextUtils.isEmpty(notifyData)) {
            Map<String, Object> data = null;
            try {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                // Values are parsed as Object; the JSON strings written by onCreate come back as
                // String, which the cast below relies on.
                data = mGson.fromJson(notifyData, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null) {
                Bundle bundle = new Bundle();
                for (String key : data.keySet()) {
                    // Each key becomes a String extra again, rebuilding the bundle shape that
                    // onNewIntent passes to handleRoute.
                    String value = (String) data.get(key);
                    bundle.putString(key, value);
                }

                //处理路由事件
                handleRoute(activity, bundle);
            }
        }
    }
}
