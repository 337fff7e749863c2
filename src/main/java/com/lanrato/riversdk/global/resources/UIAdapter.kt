/*
 * Base UI strategy. Its open methods return the class paths, views, common dialog, float-view
 * manager, refresh action and user-center URL used by default. They also handle logo taps, opening
 * the user center and opening the game helper. Only showLoginErrorDialog has to be written by a
 * subclass, so overriding one method swaps one piece and leaves the rest as they are.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.dialog.ICommonDialog
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.dialog.GlobalDialog
import com.lanrato.riversdk.global.floatview.GameHelperActivity
import com.lanrato.riversdk.global.floatview.GlobalBaseFloatViewManager
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.view.GlobalLoginView
import com.lanrato.riversdk.global.login.view.GlobalRegisterView
import com.lanrato.riversdk.global.tca.actions.FloatViewAction
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.action.TriggerAction

/**
 * UI的适配
 */
abstract class UIAdapter : ResourceStrategy() {

    /**
     * 返回登录内容View类的路径所在
     * 后续的修改成账号类都可通过修改该值适配
     */
    open fun getLoginContentClassPath(): String? {
        // The view class is named by a string, so renaming that class is not caught at compile
        // time. Changing this value swaps the login content view.
        return "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"
    }

    /**
     * 返回WEB内容View类的路径所在
     */
    open fun getWebContentClassPath(): String {
        // Same string rule as the login path; the web content view class is chosen by this fully
        // qualified name.
        return "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"
    }

    /**
     * 登录无效弹窗
     * @param activity 上下文
     * @param msg 提示的消息
     * @param btnText 确定按钮的文本
     * @param link 链接
     */
    abstract fun showLoginErrorDialog(activity: Activity, msg: String, btnText: String, link: String)

    /**
     * 创建登录界面, 可以抽象为类型
     */
    open fun createLoginView(activity: Activity?, presenter: GlobalLoginPresenter): IView? {
        return GlobalLoginView.newInstance(activity, presenter)
    }

    /**
     * 创建注册界面, 可以抽象为类型
     */
    open fun createRegisterView(activity: Activity?, data: Bundle?, presenter: GlobalLoginPresenter): IView? {
        return GlobalRegisterView.newInstance(activity, data, presenter)
    }

    /**
     * 返回通用弹窗实例
     */
    open fun getCommonDialog(): ICommonDialog? {
        return GlobalDialog()
    }

    /**
     * 返回浮标管理类
     */
    open fun getFloatViewManager(): GlobalBaseFloatViewManager {
        // GlobalFloatViewManager is used as a value, not constructed, so every call returns the
        // same shared instance.
        return GlobalFloatViewManager
    }

    /**
     * 返回浮标重新加载事件类返回
     */
    open fun getFloatViewAction(): TriggerAction? {
        // Each call builds a new FloatViewAction with the "refreshRiverSdk" key.
        return FloatViewAction("refreshRiverSdk")
    }

    /**
     * 返回浮标客服中心地址
     */
    open fun getUserCenterUrl(): String {
        // A null URL becomes an empty string, so callers always get a non-null value.
        return GlobalURLConstant.userCenterUrl.orEmpty()
    }

    /**
     * 点击Logo处理事件
     * @param activity 上下文
     */
    open fun onLogoClick(activity: Activity): Boolean {
        // Opens GameHelperActivity with no login or role check, unlike sqSDKOpenGameHelper, and
        // returns true every time.
        activity.startActivity(Intent(activity, GameHelperActivity::class.java))
        return true
    }

    /**
     * 点击用户中心事件
     * @param activity 上下文
     */
    open fun openUserCenter(activity: Activity?) {
        // The activity must not be null: the !! throws NullPointerException even though the
        // parameter type allows null.
        GlobalWebViewUtil.openWebView(activity!!, WebViewUtil.WebType.ACCOUNT, null)
    }

    /**
     * SQ工作及打开游戏助手
     */
    open fun sqSDKOpenGameHelper(activity: Activity, globalSDKApi: GlobalSDKApi?) {
        // Checks run in order. Logged out shows one toast. Logged in but with a null or empty role
        // id shows another. Only a logged-in user with a role reaches GameHelperActivity.
        if (!UserInformation.getInstance().loginStatus) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
        } else if (TextUtils.isEmpty(UserInformation.getInstance().roleId)) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info")
        } else {
            activity.startActivity(Intent(activity, GameHelperActivity::class.java))
        }
    }

    /**
     *  是否在切换页面按钮中展示对应的第三方登录方式名称/登录类型
     */
    open fun isShowThirdLoginName(context: Context?): Boolean {
        // Returns true for any context, null included.
        return true
    }
}
