package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/**
 * TCA行为基类. An action belongs to one stage (1 init, 2 enter server): it adds its params to that
 * stage's server request, keeps its part of the reply (parseParams, once for "data" and once for
 * "tca"), is set up with it on the main thread (init), and runs when one of its triggers fires
 * (process). An action that kept nothing is not activated and never runs.
 */
public abstract class TriggerAction {

    /** 注册该行为时使用的key, 也是服务端配置里的名字 */
    protected final String actionName;

    public TriggerAction(String actionName) {
        this.actionName = actionName;
    }

    /**
     * 所属stage: 1 初始化, 2 进服
     */
    public abstract int getStage();

    public abstract String getTag();

    /**
     * 触发后执行
     */
    public abstract void process(Context context, Trigger trigger);

    /**
     * 绿色通道下执行后是否保留该触发配置
     */
    public boolean isRepeatable() {
        return true;
    }

    /**
     * The object under key in data; an empty key means data itself.
     */
    public JSONObject parseJSON(String key, JSONObject data) {
        if (data == null || StringUtils.isEmpty(key)) {
            return data;
        }
        return data.optJSONObject(key);
    }

    /**
     * @param triggerMode 数据来源, BaseTriggerManager.ParamSource (0 data, 1 tca)
     * @param root        服务端返回的data或tca对象
     * @param params      请求时传入的回调对象(进服时为RoleData)
     */
    public abstract void parseParams(int triggerMode, JSONObject root, Object params);

    public abstract boolean isActivated();

    /**
     * 在主线程中使用服务端数据初始化
     */
    public abstract void init(Context context);

    /**
     * 该行为需要的请求参数, 默认无
     */
    public Bundle getRequestParams(Object params) {
        return new Bundle();
    }

    /**
     * True for an activity that is neither finishing nor destroyed, which process may cast to.
     */
    public boolean isValidActivity(Context context) {
        return context instanceof Activity && TimeUtils.isActivityValid(context);
    }
}
