/*
 * Keeps a process-wide registry of trigger actions and of server-sent triggers grouped by event
 * name, and runs the matching action when an event is raised. Both maps are static, so every
 * subclass shares them. updateTriggers drops the cached triggers of one stage and asks the
 * subclass to fetch new ones; getRequestParams and requestServer are provided for that. On a
 * successful response a background task hands the data and tca blocks to each action of that
 * stage, stores the tca triggers, and then initializes those actions on the main thread. trigger
 * finds the first matching trigger for an event and runs its action on the main thread. The action
 * runs either directly or through an interceptor, which may show a progress dialog and decides
 * whether the trigger can fire again.
 */
package com.lanrato.riversdk.trigger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.TriggerAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkManager;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.interceptor.TriggerInterceptor;
import com.lanrato.riversdk.listener.TriggerCallback;
import com.lanrato.riversdk.listener.TriggerListener;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Trigger机制管理类，主要用来处理trigger请求服务端，里面封装了请求前的逻辑处理，请求的逻辑处理以及请求回来的数据逻辑处理， 是唯一对外提供trigger的接口，请求参数的具体构造需在子类重写
 *
 */

public abstract class BaseTriggerManager {

    /**
     * Tells parseParams which block it receives: DATA for the response's data object, TCA for the
     * tca object inside it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamSource {
        /** 请求参数来源：服务端 */
        int DATA = 0;
        /** 请求参数来源: TCA*/
        int TCA = 1;
    }

    /**
     * Event names used as keys in TRIGGERS and passed by callers to trigger.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TriggerEvent {
        /** openRule触发事件 */
        String OPEN_RULE = "openRule";
        /** appscore触发事件 */
        String APP_SCORE = "appScore";
        /** sdkpopup触发事件 */
        String SDK_POPUP = "sdkPopup";
        /** 更新SDK触发事件 */
        String REFRESH_RIVER_SDK = "refreshRiverSdk";
        /** 游戏日志上报触发事件 */
        String UPLOAD_LOG = "uploadLog";
        /** 游戏按钮事件触发 */
        String GAME_BUTTON = "gameButton";

        /** 展示充值消息触发事件 */
        String SHOW_PURCHASE_MSG = "showPurchaseMsg";
    }

    /** 延迟隐藏progressDialog的时间：3秒 */
    private static final int BLOCK_TIME = 3*1000;

    /** Trigger Id和真正的TriggerAction关系管理 */
    protected static final Map<String, TriggerAction> ACTION_MAP = new HashMap<String, TriggerAction>(8);

    /** Trigger events 管理 */
    protected static final Map<String, List<Trigger>> TRIGGERS = new HashMap<String, List<Trigger>>();

    /** 拦截器进度条 */
    private SDKProgressDialog progressDialog;


    /**
     * 子类必须实现Tag变量，用来隔离项目维护
     * @return
     */
    public abstract String getTag();

    /**
     * 添加全局TriggerAction
     * @param key
     * @param action
     */
    public static void addAction(String key, TriggerAction action) {
        // Empty keys and null actions are ignored; a repeated key replaces the earlier action.
        // Keys are matched against each trigger's tcaAction.
        if (StringUtils.isNotEmpty(key) && action != null) {
            ACTION_MAP.put(key, action);
        }
    }

    /**
     * Its only caller holds the TRIGGERS lock. Null or invalid triggers are skipped; the rest are
     * grouped by event name and tagged with the fetching stage so clearCurrStageTriggers can
     * remove them later.
     */
    private void addTriggers(List<Trigger> tas, int stage){
        if (tas == null || tas.isEmpty()) {
            return;
        }
        for (Trigger trigger : tas) {
            if (trigger == null || !trigger.isValid()) {
                continue;
            }
            List<Trigger> list = TRIGGERS.get(trigger.getEventName());
            if (list == null) {
                list = new ArrayList<Trigger>();
                TRIGGERS.put(trigger.getEventName(), list);
            } else {
                // An equal trigger already in the list is replaced rather than duplicated, and the
                // new copy goes to the end of the list.
                if (list.contains(trigger)) {
                    // 存在相同的, 先删除
                    list.remove(trigger);
                }
            }
            trigger.setStage(stage); //添加类型标识
            list.add(trigger);
        }
    }

    /**
     * Removes this stage's triggers and any null entries from every event list. Emptied lists stay
     * in the map, so trigger still finds the event key, matches nothing and reports onLost.
     */
    private void clearCurrStageTriggers(int stage) {
        if (TRIGGERS.isEmpty()) {
            return;
        }
        synchronized (TRIGGERS) {
        for (List<Trigger> list : TRIGGERS.values()) {
            if (list == null || list.isEmpty()) { // 列表为空, 直接跳过
                continue;
            }
            // Walks backwards so removing by index does not shift entries that are not yet
            // checked.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) == null || list.get(i).getStage() == stage) {
                    list.remove(i);
                }
            }
        }
        }
    }

    /**
     * Closes the dialog after BLOCK_TIME (3000 ms) even if the interceptor never answers; does
     * nothing if no dialog is showing at the moment of the call.
     */
    private void delayDismissDialog(){
        if(!isShowing()){
            return;
        }
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                TimeUtils.safeDismiss(progressDialog);
                progressDialog = null;
            }
        }, BLOCK_TIME);
    }

    /**
     * Closes the dialog on the main thread once the interceptor answers; skipped when none is
     * showing.
     */
    private void dismissDialog() {
        if(!isShowing()){
            return;
        }

        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TimeUtils.safeDismiss(progressDialog);
                progressDialog = null;
            }
        });
    }

    /**
     * 将服务端返回的data数据分发给当前stage的TriggerAction
     *
     * @param stage
     * @param data
     * @param callback
     * @param <T>
     */
    private <T> void handleData(int stage, JSONObject data, T callback){
        // Runs on the background task of handleServerReturnSucc; each registered action of this
        // stage parses the data block, in the HashMap's unspecified order.
        LogHelper.i(getTag(),"handleData curr stage:" + stage);
        for (TriggerAction action : ACTION_MAP.values()) {
            if (action.getStage() == stage) { // 判断是否是相应的类型
                LogHelper.i(getTag(),"handleData action tag:" + action.getTag() + " stage:" + action.getStage());
                action.parseParams(ParamSource.DATA, data, callback);
            }
        }
    }


    /**
     * serverAPI请求数据
     *
     * @param stage
     * @param result
     * @param callback
     * @param <T>
     */
    private <T> void handleServerReturnSucc(final Context context, final int stage, final JSONObject result, final T callback){
        // Nothing happens unless result equals 1 and a data object exists, so a failed response
        // leaves this stage's triggers cleared by updateTriggers.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getTag(),"handleServerReturnSucc success, result:" + StringUtils.toSafeString(result));
                int ret = result.optInt("result");
                JSONObject data = result.optJSONObject("data");

                if (ret == 1 && data != null) {
                    //处理服务端返回的data数据
                    handleData(stage, data, callback);
                    //处理TCA后台配置的数据
                    JSONObject tcaData = data.optJSONObject("tca");
                    LogHelper.i(getTag(),"handleServerReturnSucc success, tcaData:" + StringUtils.toSafeString(tcaData));
                    if (tcaData != null) {
                        handleTcaData(stage, tcaData, callback);
                    }
                    // 获取到参数后在主线程初始化对应的TriggerAction
                    initActionInMainThread(context, stage);

                    triggerAfterRequestSucc(stage);
                }
            }
        };
        // The response is parsed off the main thread; only action initialization is moved back to
        // the main thread.
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * 向服务端请求更新当前stage的triggers，由子类实现
     * @param context 上下文
     * @param stage 类型
     * @param params 服务端需求的参数
     * @param callback 回调类对象
     * @param <T> 回到泛型
     */
    protected abstract <T> void requestServerUpdateTriggers(final Context context, final int stage, final T callback, final Map<String,String> params);


    /**
     * 处理TCA后台配置的数据
     *
     * @param stage
     * @param tcaData
     * @param callback
     * @param <T>
     */
    private <T> void handleTcaData(int stage, JSONObject tcaData, T callback){
        // A missing taList becomes the string "null", which Gson parses to a null list, and
        // addTriggers then returns at once.
        JSONArray taArray = tcaData.optJSONArray("taList");
        List<Trigger> tas = GsonUtils.getGson().fromJson(String.valueOf(taArray), new TypeToken<List<Trigger>>() {}.getType());
        // Triggers are stored before the actions parse the tca block; the lock covers only the
        // list update.
        synchronized (TRIGGERS) {
            addTriggers(tas, stage);
        }

        for (TriggerAction action : ACTION_MAP.values()) {
            if (action.getStage() == stage) { // 判断是否是相应的类型
                LogHelper.i(getTag(),"handleTcaData action tag:" + action.getTag() + " stage:" + action.getStage());
                action.parseParams(ParamSource.TCA, tcaData, callback);
            }
        }
    }

    private boolean isShowing(){
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Prefers the given context when it is an Activity, else the app's current activity; if that
     * activity is not valid, no dialog is shown. On the main thread a dialog is created only if
     * none exists yet.
     */
    private void showProgress(final Context context) {
        Activity currentActivity = null;
        //优先使用当前publisher的顶层activity，然后使用application的栈顶activity
        if(context instanceof Activity){
            currentActivity = (Activity)context;
        }else {
            currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        if(!TimeUtils.isActivityValid(currentActivity)){
            return;
        }
        final Activity finalActivity = currentActivity;
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog == null){
                    progressDialog = new SDKProgressDialog(finalActivity);
                    progressDialog.showDialog();
                }
            }
        });

    }

    /**
     * 请求成功做某个操作，这里可以记录一些远程服务器返回之后的操作，比如埋点之类的
     * @param stage 类型
     */
    private void triggerAfterRequestSucc(final int stage){
        // Only stage 2 records a tracking event after a successful request; other stages do
        // nothing here.
        if(stage == 2){
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func","finish_add_server");
        }
    }

    /**
     * 不指定触发来源的触发事件接口
     * @param triggerEvent
     * @param param
     */
    public void trigger(String triggerEvent, String param) {
       // Uses an empty source and no listener.
       trigger("", triggerEvent, param, null);
    }

    /**
     * 带有回调类方法的的trigger对外接口实现
     * @param context 上下文
     * @param stage 类型
     * @param callback 回调类对象
     * @param params 服务端需求的参数
     * @param <T> 回调类泛型
     */
    public <T> void updateTriggers(Context context, int stage, T callback,Map<String,String> params){
        //清除原来缓存的数据
        clearCurrStageTriggers(stage);
        // Because clearing comes first, this stage's triggers do not fire until a successful
        // response stores new ones.
        requestServerUpdateTriggers(context,stage,callback,params);
    }


    /**
     * 触发事件接口, 此类事件允许拦截
     * @param triggerSource 触发者的来源
     * @param triggerEvent 触发事件
     * @param param trigger参数
     */
    public void trigger(String triggerSource, String triggerEvent, String param) {
        trigger(triggerSource, triggerEvent, param, null);
    }

    /**
     * trigger对外接口实现
     * @param triggerSource 触发者的来源
     * @param triggerEvent 触发事件
     * @param param trigger参数
     * @param listener 外部传入接口事件
     */
    public void trigger(final String triggerSource, final String triggerEvent, final String param,
                         final TriggerListener listener) {
        // An empty event name is reported as lost at once.
        if (StringUtils.isEmpty(triggerEvent)) {
            if (listener != null) {
                listener.onLost(triggerSource, triggerEvent, param);
            }
            return;
        }

        // Events with no stored list are reported as lost before the lock is taken.
        if (TRIGGERS.isEmpty() || !TRIGGERS.containsKey(triggerEvent)) {
            if (listener != null) {
                listener.onLost(triggerSource, triggerEvent, param);
            }
            return;
        }

        boolean isTrigger = false;
        synchronized (TRIGGERS) {
        List<Trigger> tas = TRIGGERS.get(triggerEvent);
        // The first trigger that matches source, event and param and whose tcaAction names a
        // registered action is used; matches without a registered action are passed over.
        for (Trigger trigger : tas) {
            if (trigger == null) {
                continue;
            }
            if (trigger.match(triggerSource, triggerEvent, param)) {
                final TriggerAction action = ACTION_MAP.get(trigger.getTcaAction());
                if (action == null) {
                    continue;
                }
                // An inactive action still counts as triggered, so the listener then gets neither
                // onLost nor any other call.
                if(!action.isActivated()){
                    //如果没有激活，就不执行继续操作
                    LogHelper.i(getTag(),"trigger action=" + action.getTag() + " is inActivated！");
                }else {
                    // The action runs on the main thread against the app's current activity, not a
                    // context from the caller; listener callbacks for a found action come from
                    // there.
                    TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            //使用应用程序当前的Activity
                            Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                            executeAction(currentActivity, trigger,action, listener);
                        }
                    });

                }
                isTrigger = true;
                break;
            }
        }
        }
        // 没有action对应此参数
        if (!isTrigger && listener != null) {
            listener.onLost(triggerSource, triggerEvent, param);
        }
    }



    /**
     * Green-channel triggers skip any interceptor. A non-repeatable action's trigger is first
     * removed from its event list, so it fires at most once until its stage is fetched again.
     */
    protected void executeAction(Context context, Trigger trigger, TriggerAction action, TriggerListener listener){
        //绿色通道
        if (trigger.isGreenChannel()) {
            if (!action.isRepeatable()) {
                synchronized (TRIGGERS) {
                    TRIGGERS.get(trigger.getEventName()).remove(trigger); // 不可重复执行, 移除此Ta
                }
            }
            action.process(context, trigger);
            if (listener != null) {
                listener.onExecute(trigger);
            }
        } else {
            // getInterceptor returns null unless a subclass overrides it; with no interceptor the
            // action runs at once and the trigger stays in its list.
            TriggerInterceptor interceptor = getInterceptor(trigger);
            if (interceptor != null) {
                // 拦截事件
                if (trigger.isLock() && !isShowing()) {
                    showProgress(context);
                }
                final Context tempContext = context;
                interceptor.intercept(context, trigger, action,
                        new TriggerCallback() {
                            @Override
                            public void onContinue(Trigger trigger,
                                                   JSONObject data) {
                                dismissDialog();
                                // 拦截器自定义决定是否是重复弹窗
                                boolean isContinue = false;
                                // isContinue defaults to false, so the trigger is removed and
                                // fires only once unless the interceptor returns data such as
                                // {"isContinue":true}.
                                if (data != null) {
                                    isContinue = data.optBoolean("isContinue",
                                            isContinue);
                                }
                                if (!isContinue) {
                                    // 非重复弹窗, 移除此Ta
                                    synchronized (TRIGGERS) {
                                        TRIGGERS.get(trigger.getEventName())
                                                .remove(trigger); // 移除此Ta
                                    }
                                }
                                action.process(tempContext, trigger);
                                if (listener != null) {
                                    listener.onExecute(trigger);
                                }
                            }

                            @Override
                            public void onInterrupt(Trigger trigger,
                                                    String tcaAction) {
                                // On interrupt the action is not run and the trigger stays in its
                                // list, so the next matching event can try again.
                                dismissDialog();
                                LogHelper.i(getTag(),"tcaAction:"
                                        + trigger.getTcaAction()
                                        + " interrupt!!");
                                if (listener != null) {
                                    listener.onInterrupt(trigger);
                                }
                            }

                        });
                // Arms the timed dismissal right after handing off, so a late or missing
                // interceptor answer cannot leave the dialog up.
                delayDismissDialog();
            } else {
                // Without an interceptor a non-green-channel trigger is never removed, so it runs
                // each time it matches.
                action.process(context, trigger);
                if (listener != null) {
                    listener.onExecute(trigger);
                }
            }
        }
    }

    /**
     * 根据类型来获取所需请求的参数，子类可重写此方法，通过对应的类型管理处理不同的参数逻辑
     *
     * @param stage 类型
     * @param callback 回调类对象
     * @param extra 额外的请求参数
     * @return 返回该类型下的请求参数列表
     */
    protected Map<String, String> getRequestParams(int stage, Object callback, Map<String,String> extra) {
        // Merges the request bundles of each action in this stage, so a later action overwrites
        // equal keys from an earlier one. The merged bundle is converted by RequestEntity.obtain
        // and then overlaid with extra, so extra wins on any shared key.
        Bundle extras = new Bundle();
        if (ACTION_MAP.size() > 0) {
            for (TriggerAction action : ACTION_MAP.values()) {
                if(action.getStage() != stage){
                    continue;
                }
                LogHelper.i(getTag(),"getRequestParams action tag:" + action.getTag() + " stage:" + action.getStage());
                Bundle params = action.getRequestParams(callback);
                if (params != null && params.size() > 0) {
                    extras.putAll(params);
                }
            }
        }
        Map<String, String> params =  RequestEntity.obtain(extras);
        if (extra != null && extra.size() > 0) {
            params.putAll(extra);
        }
        return params;
    }

    /**
     * Default has no interceptor; subclasses override it to gate non-green-channel triggers.
     */
    protected TriggerInterceptor getInterceptor(Trigger trigger){
        return null;
    }

    protected void initActionInMainThread(final Context context,
                                          final int stage) {
        // Runs after parseParams for this stage; on the response path the context is the
        // application context taken in requestServer.
        Runnable task = new Runnable() {

            @Override
            public void run() {
                LogHelper.i(getTag(),"initActionInMainThread curr stage:" + stage);
                for (TriggerAction action : ACTION_MAP.values()) {
                    if (action.getStage() == stage) { // 判断是否是相应的类型
                        LogHelper.i(getTag(),"initActionInMainThread action tag:" + action.getTag() + " stage:" + action.getStage());
                        action.init(context);
                    }
                }

            }
        };
        TaskExecutor.getInstance().runOnMainThread(task);
    }

    /**
     * 进行请求服务器的方法
     * @param context 上下文
     * @param stage 类型
     * @param callback 回调类对象
     * @param url 请求链接
     * @param params 请求参数列表
     * @param <T> 回调类对象泛型
     */
    protected <T> void requestServer(final Context context, final int stage,
                                 final T callback, final String url, Map<String, String> params) {
        LogHelper.i(getTag(),"requestServer url:" + StringUtils.toSafeString((Object) url));
        LogHelper.i(getTag(),"requestServer params:" + StringUtils.toSafeString(params));
        // 添加服务器去重标记
        params.put("isMerge", "1"); // 开启服务器去重功能
        // The response path and action initialization get the application context rather than the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        NetworkManager.getInstance().request(context, url, params, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                handleServerReturnSucc(appContext, stage, response, callback);
            }

            @Override
            public void callbackError(String message) {
                // Errors are only logged: the stage stays cleared, and no action or callback is
                // told.
                LogHelper.e(getTag(),"requestServer error!! url:" + url);
            }
        });

    }

}
