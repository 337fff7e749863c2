/*
 * Singleton that decides whether the floating menu icon is shown and manages its single view
 * instance. Server JSON enters through saveInfoAndShow, which stores the parsed FunctionInfo in
 * memory and through the presenter, then calls show. show needs a non-empty role id and a valid
 * activity. The first call only runs init; later calls create the view if needed and display it.
 * Logout and account-switch events call destroy, which clears the state so the next show starts
 * from init again.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.floatview.presenter.GlobalFloatViewPresenter
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView
import com.lanrato.riversdk.floatwindow.SdkWindowManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 浮层管理
 */
object GlobalFloatViewManager : GlobalBaseFloatViewManager() {

    const val TAG = "FloatViewManager"

    private var mFloatView: GlobalFloatView? = null
    private var mIsInit = false
    /**
     * Set from the "RiverSDK.ShowFloatView" config entry in init; false blocks showing regardless
     * of data.
     */
    private var mIsShowFloatView = true
    /**
     * Never reset in destroy, so the show statistic is reported at most once while the process
     * lives.
     */
    private var isShowed = false
    var mFunctionInfo: FunctionInfo? = null
    internal lateinit var mSdkWindowManager: SdkWindowManager
    internal var isApplying = false
    internal val mPresenter = GlobalFloatViewPresenter()

    private fun createFloatView(activity: Activity) {
        // Nothing is created without function info. An existing view is reused, so new info only
        // takes effect after destroy has cleared mFloatView.
        mFunctionInfo?.let {
            if (mFloatView == null) {
                mFloatView = GlobalFloatView(activity, it)

                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview")
            }
        }
    }

    private fun showFloatView(activity: Activity) {
        fun isShow(): Boolean {
            // Null sdk_state counts as "0" and a null list as empty. For example, sdk_state "1"
            // with three functions shows the view, while sdk_state "0" or an empty list hides it.
            return if (!mIsShowFloatView || isCloseUntilNextOpen) {
                false
            } else {
                (mFunctionInfo?.sdk_state ?: "0") != "0" &&
                    (mFunctionInfo?.function_lists?.size ?: 0) != 0
            }
        }
        if (isShow()) {
            // View creation and show run on the UI thread because callers may not be on it.
            activity.runOnUiThread {
                createFloatView(activity)
                mFloatView?.show()
                if (!isShowed) {
                    mPresenter.statisticClick(activity, "1", "显示浮层", "show_window")
                    isShowed = true
                }
            }
        }
    }

    override fun show(activity: Activity?) {
        LogHelper.d("GlobalFloatViewManager", "show activity=$activity")
        // 账号已注销 不作处理
        if (StringUtils.isNotEmpty(UserInformation.getInstance().getRoleId()) && TimeUtils.isActivityValid(activity)) {
            // 先初始化数据
            if (!mIsInit) {
                val weatherActivity = activity as Activity
                init(weatherActivity)
            } else {
                showFloatView(activity as Activity)
            }
        }
    }

    override fun hide(activity: Activity?) {
        LogHelper.i(TAG, "hide")
        if (TimeUtils.isActivityValid(activity)) {
            // Does nothing if the view was never created.
            activity!!.runOnUiThread { mFloatView?.hide() }
        }
    }

    override fun saveInfoAndShow(activity: Activity?, roleData: RoleData?, jsonFunctionInfo: JSONObject?) {
        LogHelper.d("GlobalFloatViewManager", "saveInfoAndShow activity=$activity roleData=$roleData jsonFunctionInfo=$jsonFunctionInfo")
        if (jsonFunctionInfo == null || roleData == null) {
            return
        }

        try {
            // optInt returns 0 for a missing key, so a response without "result" goes to the log
            // branch.
            val code = jsonFunctionInfo.optInt("result")
            val msg = jsonFunctionInfo.optString("msg")
            val errorCode = jsonFunctionInfo.optInt("code")
            // result为1时解析浮层数据
            if (code == 1) {
                val functionInfoJson = jsonFunctionInfo.optString("data")
                // If "data" is empty, Gson returns null, which stores null info so isShow stays
                // false. Malformed JSON throws into the catch below, leaving the earlier state
                // unchanged.
                val functionInfo = GsonUtils.getGson().fromJson(functionInfoJson, FunctionInfo::class.java)

                this.mFunctionInfo = functionInfo
                // The info is persisted so that init and GameHelperActivity can reload it later
                // through getLocalFunctionInfo.
                mPresenter.setLocalFunctionInfo(activity, functionInfo)
                this.mRoleData = roleData

                show(activity)
            } else {
                LogHelper.d(TAG, "saveInfoAndShow code=$errorCode msg=$msg")
            }
        } catch (e: Exception) {
            LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!")
        }
    }

    fun setRedPointState() {
        mFloatView?.setLogoRedPointState()
    }

    override fun destroy() {
        LogHelper.d("GlobalFloatViewManager", "destroy")
        // Resets the view, role, info and init flag so the next show calls init again. isShowed,
        // mIsShowFloatView and isCloseUntilNextOpen keep their values.
        mFloatView?.destroy()

        mRoleData = null
        mFloatView = null
        mFunctionInfo = null
        mIsInit = false

        // Stored info is cleared with the application context from the proxy, since no activity is
        // passed in.
        mPresenter.clearLocalInfo(RiverSDKApplicationProxy.getContext())
    }

    override fun init(context: Context) {
        LogHelper.d("GlobalFloatViewManager", "init context=$context")
        mSdkWindowManager = SdkWindowManager(context.applicationContext)

        // sdk获取数据默认为显示浮层
        mIsShowFloatView = true
        // Defaults to true when the config entry is absent; only an explicit false turns the view
        // off.
        val isShowFloatView = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.ShowFloatView", true)
        if (!isShowFloatView) {
            mIsShowFloatView = false
        }

        // Reloads info from local storage, replacing whatever is in memory with the persisted
        // copy.
        mFunctionInfo = mPresenter.getLocalFunctionInfo(context)

        mIsInit = true
    }

    /**
     *用户注销登录 清理资源
     * 譬如 切换帐号 帐号注销
     */
    class LoginSubscriber(eventType: Any) : ISubscriber<SDKEvent>(eventType = eventType) {
        /**
         * Any event delivered to this subscriber tears the float view down, whatever the event
         * carries.
         */
        override fun onReceive(t: SDKEvent) {
            destroy()
        }
    }

    private fun showApplyPermissionDialog(activity: Activity?) {
        GlobalScope.launch(Dispatchers.Main) {
            val result = mPresenter.showApplyPermissionDialogAsSuspend(activity)

            // 按对话框返回结果处理
            when (result) {
                -1 -> {
                    isApplying = false
                }
                1 -> {
                    isApplying = false
                    mSdkWindowManager.requestPermission(activity)
                }
                else -> {
                }
            }
        }
    }

    init {
        // Runs when the object is first accessed, which registers one subscriber each for "LOGOUT"
        // and "SWITCH_ACCOUNT".
        RiverEventBus.subscribe(LoginSubscriber("LOGOUT"))
        RiverEventBus.subscribe(LoginSubscriber("SWITCH_ACCOUNT"))
    }
}
