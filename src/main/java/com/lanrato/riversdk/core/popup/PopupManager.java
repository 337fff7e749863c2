/*
 * Decides whether and when to show a web-page popup for a game event, using a popup config
 * received from the server. A config is stored both parsed (config) and as raw JSON
 * (originConfig). popupWindowByEvent handles normal configs and tcaPopupWindowByActionId handles
 * TCA configs. Each one checks the config, then the frequency rules kept in SharedPreferences
 * (today's show count, last popup time and hide days), then the ads whose event or TCA id and time
 * window match, then a 5-second throttle. If all pass, it reports a preload event and calls the
 * subclass's preloadPopupWindow. Once the page has rendered, onPopupWindowFinished updates the
 * counters, reports the show, opens the window through openWindow and may schedule an
 * auto-dismiss.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.hostdr2.DomainManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.DayUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PopupManager {
    public static final String TAG = "PopupManager";
    /**
     * Minimum gap in milliseconds (5 s) between two preloads, compared against lastPreloadTime by
     * both trigger methods.
     */
    public static final long PRELOAD_INTERVAL_TIME = 5 * 1000;

    public static final String TAG_POPUP_WBVIEW = "TAG_POPUP_WBVIEW";
    public static final String SDKPOPUP = "sdkPopup";
    public static final String ADLIST = "adList";
    public static final String POPUPIDS = "popupIds";
    public static final String ADD_SERVER = "add_server";
    public static final String CHECKED = "checked";
    public static final String DAYS = "days";
    public static final String POPUP_EVENT = "popupEvent";

    /**
     * One preferences file holds all three persisted counters: last popup time, hide days and
     * today's show count.
     */
    private static final String RIVERSDK_POPUP_SP_STORAGE = "RIVERSDK_POPUP_SP_STORAGE";

    /**
     * Describes the trigger that started the current preload. onPopupWindowFinished reads it for
     * reporting and deliverPopupConfig reads it for filtering. popupEventValue and
     * popupTcaActionId are set only by tcaPopupWindowByActionId.
     */
    private String popupEvent;
    private String popupEventValue;
    private String popupTcaActionId;

    /**
     * Both are replaced together by savePopupConfig: config is used for every check, and
     * originConfig is the JSON text that deliverPopupConfig filters and returns.
     */
    private PopupConfig config;
    private String originConfig;

    /**
     * popupWindowByEvent rejects any event not in this set. savePopupConfig only adds names to it,
     * so only clearPopupConfig removes them.
     */
    private final Set<String> supportedEventName = new HashSet<String>();
    /**
     * Starts at 0, so the first trigger after creation is never throttled.
     */
    private long lastPreloadTime;
    /**
     * Runs on the main thread. It carries the auto-dismiss posted by onPopupWindowFinished, and
     * notifyVisit removes everything pending on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * With config null, both trigger methods return at their first check.
     */
    public void clearPopupConfig() {
        this.config = null;
        this.originConfig = null;
        this.supportedEventName.clear();
    }

    /**
     * Returns the raw config with adList cut down to the entries that match the stored
     * popupEvent/popupTcaActionId and are inside their time window; other top-level keys are kept.
     * Each entry is parsed to PopupAdInfo only for the check, and the original JSON object is what
     * goes into the result. Any exception makes the method return an empty string.
     */
    public String deliverPopupConfig() {
        try {
            JSONObject originConfigJson = new JSONObject(this.originConfig);
            JSONArray adListJsonArray = originConfigJson.getJSONArray(ADLIST);
            List<Object> adInfos = new ArrayList<>();
            for (int i = 0; i < adListJsonArray.length(); i++) {
                JSONObject itemJsonObject = adListJsonArray.getJSONObject(i);
                PopupAdInfo popupAdInfo = GsonUtils.getGson().fromJson(itemJsonObject.toString(), PopupAdInfo.class);
                if (isEligibleAdInfo(this.popupEvent, this.popupTcaActionId, popupAdInfo)) {
                    adInfos.add(itemJsonObject);
                }
            }
            // Kept entries are the original JSONObjects, so fields that PopupAdInfo does not map
            // are still passed on.
            JSONArray newJsonArray = new JSONArray(adInfos);
            originConfigJson.put(ADLIST, newJsonArray);
            LogHelper.d(TAG, "deliverPopupConfig=" + originConfigJson.toString());
            return originConfigJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Defaults to 0 when nothing is stored, which makes the interval in needHide equal to the
     * whole current epoch time.
     */
    private long getLastPopupTime(Context context) {
        return SharePreferenceUtils.getLong(context, RIVERSDK_POPUP_SP_STORAGE, "PREF_LAST_POPUP_TIME", 0L);
    }

    /**
     * 0 means no hide is active; needHide only applies the rule when this is above 0.
     */
    public int getHideDays(Context context) {
        return SharePreferenceUtils.getInt(context, RIVERSDK_POPUP_SP_STORAGE, "PREF_HIDE_DAYS", 0);
    }


    /**
     * 获取弹屏配置
     *
     * @param context
     */
    @Deprecated
    public void getPopupConfig(Activity context) {
        // Sends the same parameters as getPopupConfigParams to the sdkInit/enterServer path of
        // domain slot 7. When result is 1, it stores the data through the string savePopupConfig,
        // resets today's count if needed and tries the ADD_SERVER trigger.
        Context appContext = context.getApplicationContext();
        LogHelper.i(TAG, "getPopupConfig");

        final String gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        final String loginAccount = UserInformation.getInstance().getLoginAccount();
        final String uid = UserInformation.getInstance().getUserId();
        final String roleId = UserInformation.getInstance().getRoleId();
        final String serverId = UserInformation.getInstance().getServerId();
        final String roleLevel = UserInformation.getInstance().getRoleLevel();
        final String roleName = UserInformation.getInstance().getRoleName();

        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("loginAccount", loginAccount);
        params.putString("uid", uid);
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);

        RequestEntity requestEntity = RequestEntity.obtain(params);

        DomainManager domainManager = DomainManager.getInstance();
        String url = domainManager.getUrl(7, "sdkInit/enterServer");

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getPopupConfig error :" + errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "getPopupConfig callbackSuccess result:" + (result == null ? "null" : result.toString()));
                if (result != null) {
                    int resultCode = result.optInt("result");
                    if (resultCode == 1) {// 只有在返回结果正常时，才进行后续操作。
                        // data is the text whose sdkPopup member holds the config; when data is
                        // absent, optString gives an empty string and savePopupConfig returns
                        // without changing anything.
                        final String popupConfig = result.optString("data");
                        savePopupConfig(popupConfig);
                        //在获取到新的弹屏配置时
                        resetShowNum(appContext);
                        // Triggers with the Activity passed to getPopupConfig, so the ADD_SERVER
                        // popup is checked right after a fresh config is stored.
                        popupWindowByEvent(context, ADD_SERVER);
                    } else {
                        LogHelper.i(TAG, "getPopupConfig Success,But invalid!");
                    }
                }
            }
        };

        NetworkManager manager = NetworkManager.getInstance();

        manager.request(appContext, url, requestEntity, false, netCallback);
    }

    /**
     * Builds the same seven values that getPopupConfig sends, read from the SDK and user
     * singletons at call time, for callers that send the request themselves.
     */
    public Bundle getPopupConfigParams() {
        final String gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        final String loginAccount = UserInformation.getInstance().getLoginAccount();
        final String uid = UserInformation.getInstance().getUserId();
        final String roleId = UserInformation.getInstance().getRoleId();
        final String serverId = UserInformation.getInstance().getServerId();
        final String roleLevel = UserInformation.getInstance().getRoleLevel();
        final String roleName = UserInformation.getInstance().getRoleName();

        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("loginAccount", loginAccount);
        params.putString("uid", uid);
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);

        return params;
    }

    /**
     * 获取弹屏在当天显示的次数
     *
     * @param context
     * @return
     */
    public int getShowNumInDay(Context context) {
        return SharePreferenceUtils.getInt(context, RIVERSDK_POPUP_SP_STORAGE, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }

    /**
     * 附加到游戏界面
     *
     * @param activity
     * @param options
     */
    public abstract void openWindow(Activity activity, final PopupConfig options);

    /**
     * 上报打点
     *
     * @param jsonParam
     */
    public void notifyVisit(String jsonParam) {
        // The page's JSON is turned into a Map for the visit event. Then every pending post on
        // handler is removed, including an auto-dismiss scheduled by onPopupWindowFinished, so a
        // visited popup is not closed automatically. Parse failures are only printed.
        try {
            Map map = GsonUtils.getGson().fromJson(jsonParam, Map.class);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", map);

            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 渲染完成后展示弹屏窗口
     */
    public void onPopupWindowFinished(Context context, final SDKWebView webView) {
        // Order matters: updateShowNum decides whether to continue today's count from the previous
        // last popup time, so setLastPopupTime must run after it. Hide days are reset to 0, so any
        // earlier hide ends with this show.
        LogHelper.i(TAG, "onPopupWindowFinished");
        updateShowNum(context);
        setHideDays(context, 0);
        setLastPopupTime(context, System.currentTimeMillis());
        Map<String, Object> trackProperty = new HashMap();
        trackProperty.put("popupEvent", popupEvent);
        if (StringUtils.isNotEmpty(popupEventValue)) {
            trackProperty.put("popupEventValue", popupEventValue);
        }
        if (StringUtils.isNotEmpty(popupTcaActionId)) {
            trackProperty.put("popupTcaActionId", popupTcaActionId);
        }
        // The matching ads are recomputed from the stored event and TCA id, so show_window reports
        // the same ids as preload_window unless the config or the clock moved them in between.
        List<PopupAdInfo> matchPopAdInfoList = getMatchPopAdInfoList(popupEvent, popupTcaActionId);
        trackProperty.put(POPUPIDS, getPopupIds(matchPopAdInfoList));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", trackProperty);

        // The window is opened on whatever Activity is current now, which need not be the one that
        // triggered the preload.
        openWindow(RiverSDKApplicationProxy.getCurrentActivity(), config);

        // autoDismiss is in seconds: a value of 3 posts the close 3000 ms later, and 0 or less
        // schedules nothing.
        if (this.config.getAutoDismiss() > 0) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The web view's context is used as a MutableContextWrapper whose base is the
                    // hosting Activity. That Activity is finished only when TimeUtils reports it
                    // valid.
                    MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                    if (TimeUtils.isActivityValid(wrapper)) {
                        ((Activity) wrapper.getBaseContext()).finish();
                    }
                }
            }, (long) (this.config.getAutoDismiss() * 1000));
        }
    }

    /**
     * 根据游戏触发点弹出活动窗口
     *
     * @param activity
     * @param eventName
     */
    public void popupWindowByEvent(Activity activity, String eventName) {
        // Only for configs not in TCA mode; TCA configs go through tcaPopupWindowByActionId.
        if (config == null || config.isTcaMode() || eventName == null) {
            LogHelper.w(TAG, "popupWindowByEvent 返回的弹屏配置为空、不合法或者eventName为空！");
            return;
        }
        if (!supportedEventName.contains(eventName)) {
            LogHelper.w(TAG, "popupWindowByEvent eventName:" + eventName + " 不在配置的列表内！");
            return;
        }
        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        String popupLink = config.getPopupLink();
        if (adInfoList == null || adInfoList.isEmpty() || TextUtils.isEmpty(popupLink)) {
            LogHelper.w(TAG, "popupWindowByEvent 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }
        // Runs before matching because it also resets today's count when the last popup was on
        // another day.
        if (needHide(activity)) {
            return;
        }
        // An empty TCA id makes isEligibleAdInfo match by event name.
        List<PopupAdInfo> matchPopAdInfoList = getMatchPopAdInfoList(eventName, "");
        if (matchPopAdInfoList.isEmpty()) {
            LogHelper.w(TAG, "popupWindowByEvent eventName：" + eventName + " 没有匹配到广告！");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a preload at t=10000 followed by a trigger at t=13000 gives 3000 < 5000, so the
        // trigger is dropped without a log. lastPreloadTime moves only when a preload actually
        // starts.
        if (currentTimeMillis - lastPreloadTime < PRELOAD_INTERVAL_TIME) {
            return;
        }
        // Stored only after every check passes. The TCA value and id fields keep whatever the last
        // TCA trigger set.
        popupEvent = eventName;
        trackPreloadWindow(eventName, matchPopAdInfoList);
        preloadPopupWindow(activity, config);
        lastPreloadTime = System.currentTimeMillis();
    }

    /**
     * Subclasses load the popup page here without showing it. onPopupWindowFinished is the step
     * that counts the show and opens the window once rendering is done.
     */
    public abstract void preloadPopupWindow(final Context context, final PopupConfig options);

    /**
     * Applies three rules in order, and each one logs and returns true: today's count is at or
     * above maxTimesInDay; fewer whole hours have passed since the last popup than showInterval; a
     * hide is still running. Example: a last popup 90 minutes ago with showInterval 2 gives hours
     * = 1, so the popup is held back.
     */
    private boolean needHide(Context context) {
        long lastPopupTime = getLastPopupTime(context);
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastPopupTime;
        // Integer division truncates, so 7,199,999 ms counts as 1 hour.
        int hours = (int) (intervalTime / 3600000);

        //判断显示次数是否大于最大显示次数，如果超过则不继续弹出
        resetShowNum(context);
        int showNum = getShowNumInDay(context);
        // The stored count is set back first when the last popup was not today. A maxTimesInDay
        // of 0 blocks every popup.
        if (showNum >= config.getMaxTimesInDay()) {
            LogHelper.w(TAG, "超过当天最大显示次数，不能显示！");
            return true;
        }

        //判断两次触发显示的时机是否小于showInterval，如果小于则不继续弹出
        int showInterval = config.getShowInterval();
        if (hours < showInterval) {
            LogHelper.w(TAG, "两次触发显示的时机小于限制时机，不能显示！");
            return true;
        }

        //判断当前的时间距离大家选择'隐藏'的时间多少。如果大于选择天数，可以继续弹框，否则不能显示
        int hideDays = getHideDays(context);
        // The long literal keeps the product out of int overflow. With hideDays 3, hideMillis is
        // 259,200,000, so a popup last shown 2 days ago stays hidden. The period is counted from
        // the last popup time, not from when the hide was chosen.
        long hideMillis = hideDays * 86400000L;
        if (hideDays > 0 && intervalTime < hideMillis) {
            LogHelper.w(TAG, "用户选择了隐藏，近" + hideDays + "天内隐藏，不能显示！");
            return true;
        }

        return false;
    }


    /**
     * 是否是有效的广告
     *
     * @return
     */
    private boolean isEligibleAdInfo(String eventName, String tcaActionId, PopupAdInfo popupAdInfo) {
        // A non-empty TCA id takes precedence and the event name is then ignored; otherwise the
        // event names must be equal. Both ends of the time window are exclusive, so an ad is not
        // eligible at exactly its start or end millisecond.
        long currentTimeMillis = System.currentTimeMillis();
        boolean timeMatch = currentTimeMillis > popupAdInfo.getAdStartTime() && currentTimeMillis < popupAdInfo.getAdEndTime();
        boolean eventMatch;
        if (StringUtils.isNotEmpty(tcaActionId)) {
            eventMatch = tcaActionId.equals(popupAdInfo.getTcaActionId());
            return eventMatch && timeMatch;
        } else {
            eventMatch = eventName.equals(popupAdInfo.getEventName());
            return eventMatch && timeMatch;
        }
    }

    /**
     * Does nothing when the intent is null or gameActivity is not the current foreground Activity.
     * Otherwise it adds transparent, toolbar-less webview options that close on back, the popup
     * link, a preloaded flag and the popup webview tag to the intent, then starts it.
     */
    public static void openPopupWindow(Activity gameActivity, Intent intent, String popupLink) {
        if (intent == null) {
            LogHelper.w(TAG, "webviewIntent is Null. cant show popup window!");
            return;
        }
        if (RiverSDKApplicationProxy.getCurrentActivity() != gameActivity) {
            LogHelper.w(TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }

        WebviewOptions options = new WebviewOptions();
        options.setTransparent(true);
        options.setBackToFinish(true);
        options.setHideToolbar(true);
        options.setExitAnimId(ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim"));


        Bundle bundle = new Bundle();
        bundle.putParcelable("WEBVIEW_OPTIONS", options);
        bundle.putString("URL", popupLink);
        intent.putExtras(bundle);
        intent.putExtra("URL_PRELOADED", true);
        intent.putExtra("WEBVIEW_TAG", TAG_POPUP_WBVIEW);

        gameActivity.startActivity(intent);
        // Must follow startActivity immediately to apply the enter and exit animations to that
        // launch.
        gameActivity.overridePendingTransition(ResourceUtils.getAnimId(gameActivity, "r1_webview_enter_anim"), ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim"));
    }

    /**
     * 重置弹屏显示次数
     *
     * @param context
     */
    private void resetShowNum(Context context) {
        long lastPopupTime = getLastPopupTime(context);

        // Leaves the count alone when the last popup was today; otherwise today's count starts
        // again at 0.
        if (!DayUtils.isToday(lastPopupTime))//不是当天
        {
            setShowNumInDay(context, 0);
        }
    }

    /**
     * 设置隐藏天数，选中隐藏时上报打点
     *
     * @param isHide
     * @param days
     */
    public void setHide(Context context, boolean isHide, int days, String popupIds, String event) {
        // The hide is reported only when isHide is true, but days is stored in both cases, so
        // passing false with 0 ends a hide.
        if (isHide) { //选中一定天数进行隐藏
            Map<String, Object> trackProperty = new HashMap();
            trackProperty.put("show_times_in_a_day", getShowNumInDay(context));
            trackProperty.put("hide_days", days);
            trackProperty.put(POPUPIDS, popupIds);
            trackProperty.put(POPUP_EVENT, event);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", trackProperty);
        }
        setHideDays(context, days);
    }

    /**
     * 更新显示次数
     *
     * @param context
     */
    private void updateShowNum(Context context) {
        long lastPopupTime = getLastPopupTime(context);

        // Must run before the last popup time is updated. Example: last popup yesterday with a
        // stored count of 4 gives 1; last popup today with a count of 2 gives 3.
        if (DayUtils.isToday(lastPopupTime))//是当天
        {
            int showNum = getShowNumInDay(context) + 1;
            setShowNumInDay(context, showNum);
        } else { // 不是当天
            setShowNumInDay(context, 1);
        }
    }

    public void setHideDays(Context context, int hideDays) {
        SharePreferenceUtils.putInt(context, RIVERSDK_POPUP_SP_STORAGE, "PREF_HIDE_DAYS", hideDays);
    }

    /**
     * 用于给活动窗口传递参数的接口设置弹屏配置
     *
     * @param activity
     * @param jsonObject
     */
    public void setPopupConfig(Activity activity, JSONObject jsonObject) {
        // A null object clears all config state. Otherwise the object is parsed as the config
        // itself and today's count is reset if needed; no popup is triggered here.
        LogHelper.d(TAG, "setPopupConfig activity=" + activity + " data=" + jsonObject);
        if (jsonObject == null) {
            clearPopupConfig();
            return;
        }
        savePopupConfig(jsonObject);
        resetShowNum(activity.getApplicationContext());
    }

    public void setShowNumInDay(Context context, int showNum) {
        SharePreferenceUtils.putInt(context, RIVERSDK_POPUP_SP_STORAGE, "PREF_WINDOW_SHOW_NUM_IN_DAY", showNum);
    }

    /**
     * TCA信息触达
     *
     * @param activity
     * @param tcaActionId
     */
    public void tcaPopupWindowByActionId(Activity activity, String tcaActionId, String eventName, String eventValue) {
        // Works like popupWindowByEvent for TCA configs, but there is no supportedEventName check
        // and matching uses the TCA id. An empty eventName still yields no matches.
        if (config == null || !config.isTcaMode() || tcaActionId == null) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId 返回的弹屏配置为空、不合法或者tcaActionId为空！");
            return;
        }
        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        String popupLink = config.getPopupLink();
        if (adInfoList == null || adInfoList.isEmpty() || TextUtils.isEmpty(popupLink)) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }
        if (needHide(activity)) {
            return;
        }
        List<PopupAdInfo> matchPopAdInfoList = getMatchPopAdInfoList(eventName, tcaActionId);
        if (matchPopAdInfoList.isEmpty()) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId eventName：" + eventName + " 或 tcaActionId：" + tcaActionId + " 没有匹配到广告！");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastPreloadTime < PRELOAD_INTERVAL_TIME) {
            return;
        }
        // Set only after every check passes, so a rejected trigger leaves the previous values for
        // reporting.
        popupEvent = eventName;
        popupEventValue = eventValue;
        popupTcaActionId = tcaActionId;

        trackPreloadWindow(eventName, matchPopAdInfoList);
        preloadPopupWindow(activity, config);
        lastPreloadTime = System.currentTimeMillis();
    }

    /**
     * Returns a new list each call, and an empty eventName gives an empty list even when a TCA id
     * is given.
     */
    private List<PopupAdInfo> getMatchPopAdInfoList(String eventName, String tcaActionId) {
        List<PopupAdInfo> matchPopAdInfoList = new ArrayList();
        if (TextUtils.isEmpty(eventName)) {
            return matchPopAdInfoList;
        }
        List<PopupAdInfo> popupAdInfoList = config.getAdInfoList();
        for (PopupAdInfo popupAdInfo : popupAdInfoList) {
            if (isEligibleAdInfo(eventName, tcaActionId, popupAdInfo)) {
                matchPopAdInfoList.add(popupAdInfo);
            }
        }
        return matchPopAdInfoList;
    }

    private void trackPreloadWindow(String popupEvent, List<PopupAdInfo> popupAdInfoList) {
        Map<String, Object> trackProperty = new HashMap<String, Object>();
        trackProperty.put("popupEvent", popupEvent);
        if (StringUtils.isNotEmpty(popupEventValue)) {
            trackProperty.put("popupEventValue", popupEventValue);
        }
        if (StringUtils.isNotEmpty(popupTcaActionId)) {
            trackProperty.put("popupTcaActionId", popupTcaActionId);
        }
        trackProperty.put(POPUPIDS, getPopupIds(popupAdInfoList));

        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", trackProperty);
    }

    /**
     * Joins the popup ids with '|': ids 11, 12 and 13 give "11|12|13", and a null or empty list
     * gives "".
     */
    private String getPopupIds(List<PopupAdInfo> popupAdInfoList) {
        if (popupAdInfoList == null || popupAdInfoList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(popupAdInfoList.get(0).getPopupId());
        if (popupAdInfoList.size() > 1) {
            for (int i = 1; i < popupAdInfoList.size(); i++) {
                builder.append("|");
                builder.append(popupAdInfoList.get(i).getPopupId());
            }
        }
        return builder.toString();
    }

    private void setLastPopupTime(Context context, long lastPopupTime) {
        SharePreferenceUtils.putLong(context, RIVERSDK_POPUP_SP_STORAGE, "PREF_LAST_POPUP_TIME", lastPopupTime);
    }

    /**
     * Takes the config object itself, unlike the string overload, which unwraps sdkPopup. If Gson
     * throws, the parse fails before any field is assigned, so the previous config and raw JSON
     * stay in place.
     */
    public void savePopupConfig(JSONObject jsonObject) {
        try {
            String jsonStr = jsonObject.toString();
            PopupConfig popupConfig = GsonUtils.getGson().fromJson(jsonStr, PopupConfig.class);
            this.config = popupConfig;
            this.originConfig = jsonStr;
            if (popupConfig != null && popupConfig.getAdInfoList() != null) {
                List<PopupAdInfo> popupAdInfoList = popupConfig.getAdInfoList();
                for (PopupAdInfo item : popupAdInfoList) {
                    // Names from earlier configs stay in the set, so they are still accepted until
                    // clearPopupConfig.
                    supportedEventName.add(item.getEventName());
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void savePopupConfig(String jsonData) {
        // Takes a response body whose sdkPopup member holds the config; null or empty input leaves
        // all state unchanged.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        try {
            JSONObject root = new JSONObject(jsonData);
            String dataStr = root.optString(SDKPOPUP);
            this.config = GsonUtils.getGson().fromJson(dataStr, PopupConfig.class);
            // originConfig keeps only the sdkPopup part, which is the object deliverPopupConfig
            // reads adList from.
            this.originConfig = dataStr;
            // 收集配置中支持的事件名
            if (this.config != null && this.config.getAdInfoList() != null) {
                List<PopupAdInfo> popupAdInfoList = this.config.getAdInfoList();
                for (PopupAdInfo item : popupAdInfoList) {
                    supportedEventName.add(item.getEventName());
                }
            }
        } catch (JsonSyntaxException | JSONException e) {
            e.printStackTrace();
        }
    }
}
