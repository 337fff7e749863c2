/*
 * Single entry point for the SDK's own tracking. Each track* helper builds a small mutable map
 * (through eventValue, userType or failure), adds its keys and passes it to trackEvent. trackEvent
 * drops the event if no handler is installed, checks any "url" against the registered network
 * interceptors, and hands the event to the handler. init must run first; it also fixes the play id
 * and game version for the run. The interceptors and the ignored-page set are thread-safe
 * collections that are only ever added to.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.lanrato.riversdk.analytics.AnalyticsTrackCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BuildInfoUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's event tracking. Every event goes to the handler installed at start
 * (GlobalSDKApplication installs TrackEventHandlerProxy, which also feeds the TCA triggers); the
 * track* helpers name the SDK's own events and build their data. Until init has run, events are
 * dropped.
 */
public class RiverDataMonitor {

    private static final String TAG = "RiverDataMonitor";

    /**
     * TrackEventHandler names the analytics event after this type and puts the helper's event name
     * under "eventName".
     */
    private static final String TYPE_UI = "custom_sdk_ui";
    private static final String TYPE_FUNC = "custom_sdk_func";
    private static final String TYPE_LOGIN = "custom_sdk_login";
    private static final String TYPE_PURCHASE = "custom_sdk_purchase";
    /**
     * Key of the purchase run in FlowTrackManager.
     */
    private static final String FLOW_PURCHASE = "purchase";

    private static volatile RiverDataMonitor instance;

    /**
     * Volatile so a handler installed by init on one thread is seen by tracking threads. Each
     * method reads it once into a local variable.
     */
    private volatile TrackEventHandler handler;
    /**
     * Both values stay "" until init runs.
     */
    private String playId = "";
    private String gameVersion = "";
    /**
     * Copy-on-write collections, so iterating them while another thread adds never throws. Nothing
     * removes entries.
     */
    private final Set<String> ignoreUIShowList = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArrayList<TrackNetworkInterceptor> networkInterceptors = new CopyOnWriteArrayList<>();

    private RiverDataMonitor() {
    }

    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Installs the handler events go to. A new play id (this run of the game) is made here.
     */
    public void init(Context context, TrackEventHandler handler) {
        // A second init gives a new play id and replaces the handler.
        this.playId = UUID.randomUUID().toString();
        this.gameVersion = BuildInfoUtil.getBuildVersion(context);
        this.handler = handler;
        LogHelper.i(TAG, "init playId=" + playId + " gameVersion=" + gameVersion);
    }

    public String getPlayId() {
        return playId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void trackEvent(String eventType, String eventName) {
        // A single read, so the null check and the call use the same handler even if init runs at
        // the same time.
        TrackEventHandler h = handler;
        if (h == null) {
            LogHelper.w(TAG, "not initialised, event dropped: " + eventType + "/" + eventName);
            return;
        }
        h.trackEvent(eventType, eventName);
    }

    /**
     * An event whose "url" a registered TrackNetworkInterceptor claims is not tracked.
     */
    public void trackEvent(String eventType, String eventName, Map<String, Object> data) {
        TrackEventHandler h = handler;
        if (h == null) {
            LogHelper.w(TAG, "not initialised, event dropped: " + eventType + "/" + eventName);
            return;
        }
        // data may be null. Only a String "url" is checked; a url of any other type is tracked
        // unchanged.
        Object url = data == null ? null : data.get("url");
        if (url instanceof String) {
            // Interceptors are asked in the order they were added, and the first one that returns
            // true drops the event.
            for (TrackNetworkInterceptor interceptor : networkInterceptors) {
                if (interceptor.intercept((String) url)) {
                    LogHelper.d(TAG, "event not tracked, url intercepted: " + url);
                    return;
                }
            }
        }
        h.trackEvent(eventType, eventName, data);
    }

    /**
     * A game's event (SqUtil.appsflyerUpLoad); missing values are sent as "".
     */
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        TrackEventHandler h = handler;
        if (h == null) {
            LogHelper.w(TAG, "not initialised, game event dropped: " + eventType + "/" + eventName);
            return;
        }
        // For example, trackGameEvent(null, "level_up", null) reaches the handler as ("",
        // "level_up", "").
        h.trackGameEvent(eventType == null ? "" : eventType, eventName == null ? "" : eventName,
                eventValue == null ? "" : eventValue);
    }

    /**
     * Sends one event to a single analytics SDK only, bypassing the handler, with up to retryTimes
     * tries; the callback hears the last outcome.
     */
    public void trackEventInSingleAnalytics(final AnalyticsProvider provider, final String eventName,
            final Map<String, Object> values, final int retryTimes, final AnalyticsTrackCallback callback) {
        // This path skips the handler, so it works before init but needs the application context.
        final Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            LogHelper.w(TAG, "trackEventInSingleAnalytics no context, event dropped: " + eventName);
            return;
        }
        provider.logEvent(context, eventName, values, new AnalyticsTrackCallback() {
            @Override
            public void onEventTrackFailure(Map<String, String> info) {
                LogHelper.w(TAG, "trackEventInSingleAnalytics " + provider + " " + eventName + " failed: " + info);
                // Each failure retries with one fewer try until retryTimes reaches 1. For example,
                // retryTimes 3 gives at most three tries, and only the third failure reaches the
                // callback. A value of 0 or less gives a single try.
                if (retryTimes > 1) {
                    trackEventInSingleAnalytics(provider, eventName, values, retryTimes - 1, callback);
                } else if (callback != null) {
                    callback.onEventTrackFailure(info);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> info) {
                if (callback != null) {
                    callback.onEventTrackSuccess(info);
                }
            }
        });
    }

    /**
     * Events whose "url" the interceptor claims are not tracked from now on.
     */
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        // Duplicates are not filtered out, so an interceptor added twice is asked twice.
        networkInterceptors.add(interceptor);
    }

    /**
     * Pages (by class name) whose showing is not tracked by trackUIShow.
     */
    public void addIgnoreUIShowList(Set<String> classNames) {
        // Entries must be full class names, because trackUIShow compares with Class.getName.
        ignoreUIShowList.addAll(classNames);
    }

    public void trackUIShow(Object page) {
        // Matched by full name but reported by simple name. For example,
        // "com.game.ui.LoginFragment" in the ignore set hides that page, while other pages are
        // sent under their simple names such as "LoginFragment".
        String name = page.getClass().getName();
        if (ignoreUIShowList.contains(name)) {
            return;
        }
        Map<String, Object> data = new HashMap<>(2);
        data.put("page", page.getClass().getSimpleName());
        trackEvent(TYPE_UI, "show_ui", data);
    }

    /**
     * A click on view v of page; the view is named by its resource id.
     */
    public void trackViewClick(Object page, View v) {
        if (v == null) {
            return;
        }
        // Falls back to the numeric id, which is "-1" for View.NO_ID.
        String viewName = String.valueOf(v.getId());
        if (v.getId() != View.NO_ID) {
            try {
                // Gives the entry name, such as "btn_login" for R.id.btn_login.
                viewName = v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                // an id made at run time: its number is sent
            }
        }
        Map<String, Object> data = new HashMap<>(4);
        data.put("page", page.getClass().getSimpleName());
        data.put("view", viewName);
        trackEvent(TYPE_UI, "click", data);
    }

    public void trackSDKInit(String sdkVersion) {
        Map<String, Object> data = new HashMap<>(2);
        data.put("sdkVersions", sdkVersion);
        trackEvent(TYPE_FUNC, "sdk_init", data);
    }

    public void trackUserCenter(String action) {
        trackEvent(TYPE_UI, "user_center", eventValue(action));
    }

    public void trackShowPrivacy() {
        trackEvent(TYPE_UI, "show_privacy");
    }

    public void trackWebLoadTime(Map<String, Object> params) {
        trackEvent(TYPE_UI, "web_load_time", params);
    }

    /**
     * status "0" when the share starts, "1" when it succeeded.
     */
    public void trackShare(SocialType socialType, String status) {
        Map<String, Object> data = eventValue(status);
        data.put("socialType", String.valueOf(socialType));
        trackEvent(TYPE_FUNC, "share", data);
    }

    public void trackCaptchaVerifyCancel(String appId) {
        // Cancel and failure share the event name "captcha_verify" and are told apart by
        // eventValue.
        Map<String, Object> data = eventValue("cancel");
        data.put("appId", appId);
        trackEvent(TYPE_FUNC, "captcha_verify", data);
    }

    public void trackCaptchaVerifyFailed(String appId, String errorCode, String errorMessage) {
        Map<String, Object> data = eventValue("fail");
        data.put("appId", appId);
        data.put("code", errorCode);
        data.put("msg", limit(errorMessage));
        trackEvent(TYPE_FUNC, "captcha_verify", data);
    }

    public void trackCreateCharacterFailed(RoleData roleData, int code, String msg) {
        Map<String, Object> data = new HashMap<>(12);
        // code and msg are put after the role params, so they replace any keys of the same name.
        TrackEventUtil.addRoleDataParams(roleData, data);
        data.put("code", code);
        data.put("msg", limit(msg));
        trackEvent(TYPE_FUNC, "create_character_fail", data);
    }

    // ---- login: status steps ("login_start", "third_auth", "request_login_api" ...), results

    public void trackLoginStatus(String status, Map<String, Object> data) {
        // The status string itself becomes the event name.
        trackEvent(TYPE_LOGIN, status, data);
    }

    public void trackLoginFailed(UserType userType, int code, String msg) {
        trackEvent(TYPE_LOGIN, "login_fail", failure(userType, code, msg));
    }

    /**
     * A failure at one step of the login, tracked under the step's name.
     */
    public void trackLoginFailed(UserType userType, String step, int code, String msg) {
        Map<String, Object> data = failure(userType, code, msg);
        // failure() sets no eventValue, so "fail" is added here to mark the step event as a
        // failure.
        data.put("eventValue", "fail");
        trackEvent(TYPE_LOGIN, step, data);
    }

    public void trackRegisterFailed(int code, String msg) {
        // A null user type leaves out the "userType" key.
        trackEvent(TYPE_LOGIN, "register_fail", failure(null, code, msg));
    }

    public void trackSDKRegister(UserType userType) {
        // A null user type is sent as the string "null".
        trackEvent(TYPE_LOGIN, "register", userType(String.valueOf(userType)));
    }

    /**
     * The web page asked for a login (switch account) of this type (CallLoginType.get).
     */
    public void trackCallLogin(String callLoginType) {
        trackEvent(TYPE_LOGIN, "call_login", userType(callLoginType));
    }

    public void trackLoginCallback(String callLoginType) {
        trackEvent(TYPE_LOGIN, "login_callback", userType(callLoginType));
    }

    public void trackCallBind(String callLoginType) {
        trackEvent(TYPE_LOGIN, "call_bind", userType(callLoginType));
    }

    public void trackBindCallback(String callLoginType) {
        trackEvent(TYPE_LOGIN, "bind_callback", userType(callLoginType));
    }

    // ---- purchase: a concrete purchase starts a purchase flow; later purchase events carry its id

    /**
     * way: "google" (the store) or "third_part".
     */
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String way) {
        // Replaces any earlier purchase run before the event data is built.
        FlowTrackManager.startFlowTrack(FLOW_PURCHASE);
        Map<String, Object> data = eventValue(way);
        TrackEventUtil.addPurchaseParams(purchaseInfo, data);
        trackEvent(TYPE_PURCHASE, "concrete_purchase", data);
    }

    public void trackPurchaseEvent(String eventName, PurchaseInfo purchaseInfo, Map<String, Object> params) {
        // Copies params so the caller's map is not changed. The purchase params are added
        // afterwards and replace any keys of the same name.
        Map<String, Object> data = new HashMap<>(params);
        TrackEventUtil.addPurchaseParams(purchaseInfo, data);
        trackEvent(TYPE_PURCHASE, eventName, data);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int code, String msg) {
        Map<String, Object> data = failure(null, code, msg);
        // A null platform is sent as "null".
        data.put("platform", String.valueOf(platform));
        TrackEventUtil.addPurchaseParams(purchaseInfo, data);
        trackEvent(TYPE_PURCHASE, "purchase_fail", data);
    }

    /**
     * Returns a new mutable HashMap so callers can add their own keys.
     */
    private static Map<String, Object> eventValue(String value) {
        Map<String, Object> data = new HashMap<>(4);
        data.put("eventValue", value);
        return data;
    }

    private static Map<String, Object> userType(String userType) {
        Map<String, Object> data = new HashMap<>(2);
        data.put("userType", userType);
        return data;
    }

    /**
     * code stays an Integer in the map. userType is added only when it is non-null.
     */
    private static Map<String, Object> failure(UserType userType, int code, String msg) {
        Map<String, Object> data = new HashMap<>(8);
        if (userType != null) {
            data.put("userType", userType.toString());
        }
        data.put("code", code);
        data.put("msg", limit(msg));
        return data;
    }

    private static String limit(String msg) {
        // null passes through. A message longer than TrackEventUtil.MSG_MAX_LENGTH keeps only its
        // first MSG_MAX_LENGTH characters, so one character over the limit loses its last
        // character.
        if (msg != null && msg.length() > TrackEventUtil.MSG_MAX_LENGTH) {
            return msg.substring(0, TrackEventUtil.MSG_MAX_LENGTH);
        }
        return msg;
    }
}
