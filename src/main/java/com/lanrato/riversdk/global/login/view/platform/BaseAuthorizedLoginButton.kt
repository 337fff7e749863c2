/*
 * A base view for one entry in the third-party login list. It inflates a shared button layout into
 * itself, fills the icon and label from resource ids that subclasses supply, and on click calls
 * login, which by default hands the subclass's UserType, an empty DataBundle and the callback to
 * the presenter. Subclasses must supply the type, icon and label, and may override login to do
 * something else. Repeat clicks within the listener's 1000 threshold are only logged.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.utils.RouterUtils

/**
 * 采用SDK授权登录方式的抽象按钮基类，其他授权登录方式的按钮可继承此类重写授权登录方法
 */
abstract class BaseAuthorizedLoginButton(
    context: Context,
    val presenter: GlobalLoginPresenter,
    val callback: LoginCallback<Map<String, String>>
) : RelativeLayout(context) {

    protected val rlLogin: RelativeLayout
    protected val ivAppIcon: ImageView
    protected val tvAppName: TextView

    init {
        // Passing this as the root attaches the layout to this RelativeLayout, so lookups go
        // through the returned view.
        val contentView = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_login_button_layout"), this)
        rlLogin = contentView.findViewById(ResourceUtils.getResourceId(context, "rl_login"))
        ivAppIcon = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_login_app_icon"))
        tvAppName = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_login_app_name"))

        // These abstract getters run during the base class's init, before any subclass field or
        // init block; overrides may use only what the base already has, such as context.
        val appName = context.getString(getAuthorizedAppNameId())

        ivAppIcon.setImageResource(getAuthorizedAppIconResId())
        tvAppName.text = appName
        // Whether to show the label is decided by the UI adapter; when it is hidden the row takes
        // no space.
        tvAppName.visibility = if (isShowAppName(context)) View.VISIBLE else View.GONE

        rlLogin.setOnClickListener(object : OnAbortFastClickListener(1000) {
            override fun onClickProxy(v: View) {
                // The context must be an Activity; any other context fails this cast when the
                // button is clicked.
                login((context as Activity), callback)
            }

            override fun onClickTooFast(v: View) {
                LogHelper.d(TAG, "${appName} click too fast!")
            }
        })
    }

    private fun isShowAppName(activity: Context): Boolean {
        return RouterUtils.getUIAdapter().isShowThirdLoginName(activity)
    }

    abstract fun getLoginType(): UserType

    abstract fun getAuthorizedAppIconResId(): Int

    abstract fun getAuthorizedAppNameId(): Int

    /**
     * The default path: the presenter logs in with this button's UserType and an empty DataBundle.
     */
    open fun login(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        presenter.login(activity, getLoginType(), DataBundle(), callback)
    }

    companion object {
        private const val TAG = "BaseAuthorizedLoginButton"
    }
}
