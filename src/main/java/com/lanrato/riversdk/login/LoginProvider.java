/*
 * Defines what a login backend supplies to the SDK, each call given the current Activity:
 * initialization, login by user type or by an account key/value pair, logout, and opening the user
 * and account center screens, plus the ActivityLifecycle callbacks it inherits.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;

import com.lanrato.riversdk.activity.ActivityLifecycle;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;

public interface LoginProvider extends ActivityLifecycle {

    void init(Activity activity);

    /**
     * 按登录类型登录
     */
    void login(Activity activity, UserType type, String token, String urs,
               LoginCallback callback);



    /**
     * 按账号参数登录
     */
    void loginWithAccount(Activity activity, String key, String value,
                          LoginCallback callback);

    /**
     * 登出
     */
    void logout(Activity activity);

    /**
     * 打开用户中心
     */
    void showUserCenter(Activity activity);

    /**
     * 打开账号中心
     */
    void showAccountCenter(Activity activity);
}
