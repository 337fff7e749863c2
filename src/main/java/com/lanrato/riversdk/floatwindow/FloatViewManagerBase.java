package com.lanrato.riversdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * 浮层管理基类: what every float view manager offers the SDK, and the role the float view was set
 * up for.
 */
public abstract class FloatViewManagerBase {

    /** 当前浮层对应的角色信息 */
    protected RoleData mRoleData;

    /**
     * 初始化浮层配置
     */
    public abstract void init(Context context);

    /**
     * 显示浮层
     */
    public abstract void show(Activity activity);

    /**
     * 隐藏浮层
     */
    public abstract void hide(Activity activity);

    /**
     * 销毁浮层, 清理资源
     */
    public abstract void destroy();
}
