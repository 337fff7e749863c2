package com.lanrato.riversdk.listener;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * 触发结果监听: no trigger matched the event (onLost), its action ran (onExecute), or an
 * interceptor stopped it (onInterrupt).
 */
public interface TriggerListener {

    void onLost(String triggerSource, String triggerEvent, String param);

    void onExecute(Trigger trigger);

    void onInterrupt(Trigger trigger);
}
