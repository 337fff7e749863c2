package com.lanrato.riversdk.core.tca.model;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * 一条TCA触发配置 (an entry of the server's tca.taList, read with Gson): when the event eventName
 * is tracked (and, when set, with this eventType as its source and this eventValue as its value),
 * the action registered under tcaAction runs. A green-channel trigger runs without asking the
 * server; a locking one shows a progress dialog while the server is asked.
 */
public class Trigger {

    /** 触发事件名 */
    private String eventName;

    /** 触发事件来源(埋点类型), 为空时不限 */
    private String eventType;

    /** 触发事件值, 为空时不限 */
    private String eventValue;

    /** 执行的TriggerAction的key */
    private String tcaAction;

    /** 服务端配置id */
    private long tcaActionId;

    /** 绿色通道: 不经拦截器直接执行 */
    private boolean greenChannel;

    /** 拦截时是否锁屏(显示进度框) */
    private boolean lock;

    /** 所属stage, 由BaseTriggerManager添加时标记, 不来自服务端 */
    private transient int stage;

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getTcaAction() {
        return tcaAction;
    }

    public long getTcaActionId() {
        return tcaActionId;
    }

    public boolean isGreenChannel() {
        return greenChannel;
    }

    public boolean isLock() {
        return lock;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * A trigger needs an event to listen to and an action to run.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(eventName) && StringUtils.isNotEmpty(tcaAction);
    }

    /**
     * @param triggerSource 触发者的来源(埋点类型)
     * @param triggerEvent  触发事件
     * @param param         trigger参数(事件值)
     */
    public boolean match(String triggerSource, String triggerEvent, String param) {
        if (eventName == null || !eventName.equals(triggerEvent)) {
            return false;
        }
        if (StringUtils.isNotEmpty(eventType) && !eventType.equals(triggerSource)) {
            return false;
        }
        return StringUtils.isEmpty(eventValue) || eventValue.equals(param);
    }

    /**
     * The same server config (id, event and action) is the same trigger, whatever its stage and
     * flags, so a newer copy replaces the older one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Trigger)) {
            return false;
        }
        Trigger other = (Trigger) o;
        return tcaActionId == other.tcaActionId
                && StringUtils.isEqual(eventName, other.eventName)
                && StringUtils.isEqual(tcaAction, other.tcaAction);
    }

    @Override
    public int hashCode() {
        int result = (int) (tcaActionId ^ (tcaActionId >>> 32));
        result = 31 * result + (eventName == null ? 0 : eventName.hashCode());
        return 31 * result + (tcaAction == null ? 0 : tcaAction.hashCode());
    }
}
