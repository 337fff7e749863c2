/*
 * Root layout of the login flow: it inflates a frame holding the SDK icon and logo, places the
 * login and register child views in one FrameLayout, and shows one child at a time. showView hides
 * the current child, shows the chosen one and moves it to the top of a back stack, and
 * onBackPressed pops that stack to step back. Lifecycle and activity-result callbacks are
 * forwarded only to the child being shown. The presenter is built with this view and passed to
 * each child the inner factory creates. An AutoClickDetector watches touches on the container and
 * reports the collected tap points on stop.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.AutoClickDetector
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.utils.RouterUtils

import java.util.Stack

/**
 * 登录、注册等页面的RootLayout，添加的背景、SDK默认logo等及其他通用控件为此类控件。
 */
class GlobalLoginContentView @JvmOverloads constructor(activity: Activity, args: Bundle? = null): IView(activity, args), ILoginContentView {
    companion object {
        const val TAG = "GlobalLoginContentView"
        const val LOGIN_FAIL_INFO = "LOGIN_FAIL_INFO"
    }

    private val presenter = GlobalLoginPresenter(this)
    /**
     * The only child that gets lifecycle and activity-result callbacks. It stays null until
     * showView first succeeds.
     */
    private var showingView: IView? = null
    /**
     * Holds each shown child at most once, with the most recent on top, because putView2Stack
     * moves a re-shown view to the top.
     */
    private val viewStack = Stack<IView>()
    private val viewFactory = LoginViewFactory()
    private val rlContainer: RelativeLayout
    private var ivSdkIcon: ImageView? = null
    private var ivSdkLogo: ImageView? = null
    private val flContentView: FrameLayout
    private val autoClickDetector: AutoClickDetector

    override fun onCreate(activity: Activity) {
        showingView?.onCreate(activity)
    }

    override fun onStart(activity: Activity) {
        showingView?.onStart(activity)
    }

    override fun onResume(activity: Activity) {
        showingView?.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        showingView?.onPause(activity)
    }

    override fun onStop(activity: Activity) {
        showingView?.onStop(activity)
        // Tap points are reported after the shown child has handled its own onStop.
        autoClickDetector.reportTapPoints()
    }

    override fun onDestroy(activity: Activity) {
        showingView?.onDestroy(activity)
    }

    override fun onBackPressed() {
        super<ILoginContentView>.onBackPressed()
        // With stack [Login, Register], back pops Register, peeks Login and shows it again. With
        // only [Login], the pop empties the stack, so the press is handed to the current child.
        popViewFormStack()
        peekViewFormStack()?.let {
            showView(it.tag.toString())
        }?:run {
            // presenter.close is the fallback whenever the safe call on showingView yields null,
            // as it does when no child is showing.
            showingView?.onBackPressed()?:presenter.close(mActivity)
        }
    }

    override fun onRestart(activity: Activity) {
        showingView?.onRestart(activity)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        showingView?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * The property initializers above, including presenter and viewStack, have already run by the
     * time this block executes.
     */
    init {
        autoClickDetector = AutoClickDetector(activity)
        tag = TAG
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        // Fills the whole screen with black at about half opacity behind the login content.
        setBackgroundColor(Color.parseColor("#80000000"))
        val contentViewId = ResourceUtils.getLayoutId(context, "g1_sdk_login_content_view_layout")
        inflate(context, contentViewId, this)

        // These lookups depend on the layout inflated just above.
        rlContainer = findViewById(ResourceUtils.getResourceId(context, "rl_container"))
        ivSdkIcon = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        ivSdkLogo = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_logo"))
        flContentView = findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        modifySDKRes()

        val showSDKLogo = SDKInformation.getInstance().getRiverSDKSettings(activity).showSDKLogo
        // The icon and logo stay visible only when the setting is exactly "1". Any other value,
        // null included, hides both, and INVISIBLE keeps the space they take up.
        if (showSDKLogo != "1") {
            ivSdkIcon?.visibility = View.INVISIBLE
            ivSdkLogo?.visibility = View.INVISIBLE
        }

        // Must come after flContentView is assigned, because the login view is added to it. This
        // makes the login view the first stack entry.
        addDefaultView()
        autoClickDetector.setTargetView(rlContainer)
        setOnTouchListener { view, event -> autoClickDetector.onTouchEvent(event) }
        showLoginErrorDialogIfNeed()
    }

    private fun addDefaultView() {
        showLoginView()
    }

    private fun modifySDKRes() {
        ivSdkIcon?.setImageResource(ResourceUtils.getDrawableId(context, "g1_sdk_icon"))
        ivSdkLogo?.setImageResource(ResourceUtils.getDrawableId(context, "g1_sdk_default_logo"))
    }

    /**
     * Creates the login child only once; later calls find it by the tag "GlobalLoginView", so
     * reuse depends on the created view carrying that tag.
     */
    override fun showLoginView() {
        findChild("GlobalLoginView")?: run {
            addChild(viewFactory.createLoginView("GlobalLoginView", mBundle))
        }
        showView("GlobalLoginView")
    }

    override fun showRegisterView() {
        findChild("GlobalRegisterView")?: run {
            addChild(viewFactory.createLoginView("GlobalRegisterView", mBundle))
        }
        showView("GlobalRegisterView")
    }

    private fun findChild(tag: String):View? {
        return flContentView.findViewWithTag(tag)
    }

    private fun addChild(child: IView?) {
        child?.let {
            flContentView.addView(it)
        }
    }

    /**
     * Email login opens a dialog instead of a child view, so it never enters viewStack or
     * showingView.
     */
    override fun showEmailLoginView() {
        GlobalPlatformLoginDialog(mActivity, presenter).show()
    }

    /**
     * Adds the child only when both child and params are non-null. It is neither shown nor stacked
     * until showView is called with its tag.
     */
    fun addChild(child: IView?, params: FrameLayout.LayoutParams?) {
        child?.let {
            params?.let {
                flContentView.addView(child, params)
            }
        }
    }

    /**
     * An unknown tag does nothing. Asking for the view already showing also does nothing, so the
     * stack stays as it is. Showing Register over Login sets Login to GONE and turns the stack
     * into [Login, Register].
     */
    private fun showView(tag: String) {
        findChild(tag)?.let { view ->
            if (view != showingView) {
                showingView?.visibility = View.GONE
                view.visibility = View.VISIBLE
                showingView = view as IView
                putView2Stack(view)
            }
        }
    }

    /**
     * Re-adding an existing entry moves it to the top, so putting Login into [Login, Register]
     * gives [Register, Login].
     */
    private fun putView2Stack(iView: IView) {
        viewStack.run {
            if (contains(iView)) {
                remove(iView)
            }
            add(iView)
        }
    }

    /**
     * Checking empty first returns null instead of letting Stack throw on an empty pop.
     */
    private fun popViewFormStack():IView? {
        return if (viewStack.empty()) null else viewStack.pop()
    }

    private fun peekViewFormStack():IView? {
        return if (viewStack.empty()) null else viewStack.peek()
    }

    private fun removeChild(child: View?) {
        child?.let {
            flContentView.removeView(it)
        }
    }

    /**
     * The dialog appears only when the bundle holds LOGIN_FAIL_INFO with a non-null string, and
     * both of its callbacks do nothing.
     */
    private fun showLoginErrorDialogIfNeed() {
        mBundle?.takeIf { it.containsKey(LOGIN_FAIL_INFO) }?.let { bundle ->
            bundle.getString(LOGIN_FAIL_INFO)?.let { failedMsg ->
                GlobalLoginManager.showLoginErrorDialog(mActivity, failedMsg, {}, {})
            }
        }
    }

    /**
     * Declared inner so it can reach mActivity and the outer presenter.
     */
    private inner class LoginViewFactory {
        /**
         * 根据给定的tag返回对应的LoginView，注意：若返回null，则不会添加任何View到ContentView中。
         */
        fun createLoginView(tag: String, bundle: Bundle?):IView? {
            // Both views come from the UI adapter that RouterUtils supplies. Only the register
            // view receives the bundle.
            return when(tag) {
                "GlobalLoginView"-> RouterUtils.getUIAdapter().createLoginView(mActivity, presenter)
                "GlobalRegisterView"-> RouterUtils.getUIAdapter().createRegisterView(mActivity, bundle, presenter)
                else-> null
            }
        }
    }
}
