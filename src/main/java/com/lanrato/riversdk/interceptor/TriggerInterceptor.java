package com.lanrato.riversdk.interceptor;

import android.content.Context;

import com.lanrato.riversdk.action.TriggerAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.listener.TriggerCallback;

/**
 * 触发拦截器: decides, before a trigger's action runs, whether it may run, and answers through
 * the callback.
 */
public interface TriggerInterceptor {

    void intercept(Context context, Trigger trigger, TriggerAction action, TriggerCallback callback);
}
