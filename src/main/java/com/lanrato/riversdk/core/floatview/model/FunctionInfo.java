package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * 浮层配置: the "data" of the server's "riverSdk" reply, read with Gson under the server's field
 * names. sdk_state "0" switches the float view off; function_lists are the game helper's entries.
 */
public class FunctionInfo {

    /** 浮层开关, "0" 为关闭 */
    public String sdk_state;

    /** 浮层网页地址 */
    public String sdk_url;

    /** 游戏助手背景图地址 */
    public String sdk_bg_url;

    /** 浮标图标地址, 为空时使用本地图标 */
    private String sdk_icon;

    /** 功能列表 */
    public List<MenuFunctionInfo> function_lists;

    public String getSdk_icon() {
        return sdk_icon;
    }
}
