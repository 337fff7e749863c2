package com.lanrato.riversdk.core.popup;

import java.util.List;

/**
 * 弹屏配置 (the "sdkPopup" object, read with Gson): the pop-up page, its ads, and the limits on
 * showing it. triggerMode is added by the SDK: 1 when the config came with the TCA triggers, so
 * that only TCA actions may open it.
 */
public class PopupConfig {

    /** 弹屏页面地址 */
    private String popupLink;

    /** 广告列表 */
    private List<PopupAdInfo> adList;

    /** 配置来源: 0 服务端数据, 1 TCA */
    private int triggerMode;

    /** 每天最多显示次数 */
    private int maxTimesInDay;

    /** 两次显示的最小间隔(小时) */
    private int showInterval;

    /** 自动关闭时间(秒), 0 为不自动关闭 */
    private int autoDismiss;

    public String getPopupLink() {
        return popupLink;
    }

    public List<PopupAdInfo> getAdInfoList() {
        return adList;
    }

    public boolean isTcaMode() {
        return triggerMode == 1;
    }

    public int getMaxTimesInDay() {
        return maxTimesInDay;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getAutoDismiss() {
        return autoDismiss;
    }
}
