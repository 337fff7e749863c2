package com.lanrato.riversdk.listener;

import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/**
 * 拦截器的结果: go on and run the trigger's action, or stop here.
 */
public interface TriggerCallback {

    /**
     * @param data 拦截器返回的数据, 可带 isContinue(为true时保留该触发配置)
     */
    void onContinue(Trigger trigger, JSONObject data);

    void onInterrupt(Trigger trigger, String tcaAction);
}
