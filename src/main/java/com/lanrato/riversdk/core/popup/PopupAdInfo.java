package com.lanrato.riversdk.core.popup;

/**
 * 弹屏广告 (an entry of PopupConfig's adList, read with Gson): shown for the event eventName (or,
 * in TCA mode, the action tcaActionId) between adStartTime and adEndTime, in milliseconds.
 */
public class PopupAdInfo {

    /** 广告id */
    private String popupId;

    /** 触发事件名 */
    private String eventName;

    /** TCA配置id */
    private String tcaActionId;

    /** 开始时间(毫秒) */
    private long adStartTime;

    /** 结束时间(毫秒) */
    private long adEndTime;

    public String getPopupId() {
        return popupId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public long getAdEndTime() {
        return adEndTime;
    }
}
