package com.lanrato.riversdk.floatmenu;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 功能描述: 悬浮按钮点击事件和设置项点击之类的事件回调
 */
public interface FloatMenuCallback {
    /**
     * 设置悬浮按钮点击的回调
     * @param activityContext Activity环境
     * @param floatMenuItem 悬浮按钮的配置信息
     */
    boolean onLogoClick(Activity activityContext, FunctionInfo floatMenuItem);

    /**
     * 设置菜单点击的回调
     * @param activityContext Activity环境
     * @param floatMenuItem 悬浮按钮的配置信息
     * @param menuFunctionInfo 点击菜单的配置信息
     */
    boolean onItemClick(Activity activityContext, FunctionInfo floatMenuItem, MenuFunctionInfo menuFunctionInfo);

    /**
     * 获取悬浮按钮的红点信息
     * @param floatMenuInfo 悬浮按钮的配置信息
     */
    boolean getLogoRedPointState(FunctionInfo floatMenuInfo);

    /**
     * 获取悬浮按钮菜单配置信息
     */
    @Deprecated
    void getFunsList(final Context context, final LoginCallback<FunctionInfo> callback);

    /**
     * 统计方法用于统计相关埋点
     * @param context Activity环境
     * @param eventName 表示统计事件的名称
     * @param functionDescription 点击事件的描述
     * @param functionOpenType 点击事件跳转类型
     */
    void statisticClick(Activity context, String eventName, String functionDescription, String functionOpenType);
}
