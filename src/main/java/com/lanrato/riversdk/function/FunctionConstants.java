package com.lanrato.riversdk.function;

/**
 * 功能定义
 *
 */
public class FunctionConstants {

    // 功能开关
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    // 功能类型
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    // 转发链接
    public static final String FORWARD_LINK = "FORWARD_LINK";
    // 跳转链接
    public static final String JUMP_URL = "JUMP_URL";
    // 点击动作
    public static final String CLICK_ACTION = "click_action";
}
