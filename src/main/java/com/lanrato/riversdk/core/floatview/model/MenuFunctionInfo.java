package com.lanrato.riversdk.core.floatview.model;

import java.util.Map;

/**
 * 游戏助手的一个功能项, read with Gson under the server's field names. HAS_RED_POINT "1" marks an
 * entry the user has not opened yet; the SDK sets it to "0" once it is clicked.
 */
public class MenuFunctionInfo {

    /** 功能配置id, 上报已读状态时使用 */
    public String FUNCTION_CONFIG_ID;

    /** 功能类型, 如 user_center、bind_award */
    public String FUNCTION_TYPE;

    /** 打开方式: browser 或 webview */
    public String FUNCTION_OPEN;

    /** 功能名称, 用于统计 */
    public String FUNCTION_NAME;

    /** 多语言名称: 语言 -> 名称 */
    public Map<String, String> FUNCTION_LANG_NAME;

    /** 当前语言下的显示名称, 多语言名称缺失时使用 */
    public String FUNCTION_LANG_NAME_CHOOSE;

    /** 跳转链接 */
    public String FORWARD_LINK;

    /** 功能图标地址 */
    public String FUNCTION_ICON;

    /** 是否有红点: "1" 有 */
    public String HAS_RED_POINT;
}
