/*
 * Shows a full-screen helper menu of SDK functions that were stored earlier, and sends each tapped
 * item to GlobalFloatViewPresenter. onCreate first wraps the global SWITCH callback so an account
 * switch closes this screen, then fills mList, then attaches the adapter that shares that list.
 * The wrapper is taken back out in onDestroy, but only if nothing else has replaced it in the
 * meantime.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.activity.BaseActivity
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.util.ViewUtils
import com.lanrato.riversdk.global.floatview.adapter.GameHelperAdapter
import com.lanrato.riversdk.global.floatview.listener.OnItemClickListener
import com.lanrato.riversdk.global.floatview.presenter.GlobalFloatViewPresenter

internal class GameHelperActivity : BaseActivity(), OnItemClickListener<MenuFunctionInfo> {
    private lateinit var btnClose: ImageView
    private lateinit var ivBg: ImageView
    private lateinit var rvFuntions: RecyclerView
    private var mFunctionInfo: FunctionInfo? = null
    private val mPresenter: GlobalFloatViewPresenter = GlobalFloatViewPresenter()
    /**
     * The SWITCH callback that was registered before this activity installed its own; onDestroy
     * puts it back.
     */
    private var mPrevSwitchCallback: SDKCallback? = null
    /**
     * The wrapper this activity registered; onDestroy compares against it by identity.
     */
    private var mSwitchCallback: SDKCallback? = null

    /**
     * The adapter holds this same list instance, so initLocalData filling it before initView sets
     * the adapter is enough for rows to appear.
     */
    private val mList = ArrayList<MenuFunctionInfo>()
    private var mAdapter: GameHelperAdapter =
        GameHelperAdapter(this, mList, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_activity_game_helper"))
        ViewUtils.setupWindow(window)

        // Runs before the list and views are set up, so a switch that happens at any point while
        // the screen is open finishes it.
        handleSwitchLoginAccount()
        initLocalData()

        initView()

        mPresenter.reportClick(this, "1", "打开浮层", "open_window")
    }

    override fun onResume() {
        super.onResume()

        // Rebinds every row from mList on each resume; the list itself is only reloaded in
        // onCreate.
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        val prev = mPrevSwitchCallback
        // The previous callback is restored only if the registered one is still this activity's
        // wrapper (checked with ===), so a later replacement by other code is left in place.
        if (prev != null && SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH) === mSwitchCallback
        ) {
            SDKCallbackInstance.getInstance().setCallback(
                SDKCallbackInstance.SDKCallbackType.SWITCH,
                prev
            )
        }
        super.onDestroy()
    }

    /**
     * 处理切换帐号通知
     */
    @SuppressWarnings("unchecked")
    private fun handleSwitchLoginAccount() {
        val sdkCallback = SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH)
        // On a switch result it finishes this activity first, then forwards the same status code
        // and params to the callback captured above.
        val localCallbackSwitchUserAccount: SDKCallback =
            object : SDKCallback() {
                override fun onResult(
                    statusCode: Int,
                    params: Map<String, String>,
                ) {
                    LogHelper.d(TAG, "handleSwitchLoginAccount GameHelperActivity finish")
                    finish()

                    sdkCallback.onResult(statusCode, params)
                }
            }
        mPrevSwitchCallback = sdkCallback
        mSwitchCallback = localCallbackSwitchUserAccount
        SDKCallbackInstance.getInstance().setCallback(
            SDKCallbackInstance.SDKCallbackType.SWITCH,
            localCallbackSwitchUserAccount
        )
    }

    private fun initLocalData() {
        // Clearing first keeps a repeated call from appending duplicates; if the stored info or
        // its list is null, the menu stays empty.
        mList.clear()
        mFunctionInfo = mPresenter.getLocalFunctionInfo(this)
        if (mFunctionInfo != null) {
            // Keeps the stored order but drops every entry whose FUNCTION_TYPE equals BIND_AWARD.
            mFunctionInfo?.function_lists?.let { list ->
                list.filter { BIND_AWARD != it.FUNCTION_TYPE }.map { mList.add(it) }
            }
        }
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // View ids are looked up by resource name at runtime through ResourceUtils instead of
        // through generated R fields.
        ivBg = findViewById(ResourceUtils.getResourceId(this, "iv_bg"))
        btnClose = findViewById(ResourceUtils.getResourceId(this, "btn_close"))
        rvFuntions = findViewById(ResourceUtils.getResourceId(this, "rv_funtions"))

        // Portrait gets a single column; landscape gets a two-column grid, so four items fill two
        // rows.
        rvFuntions.layoutManager = if (DisPlayUtil.isScreenPortrait(this)) {
            LinearLayoutManager(this)
        } else {
            GridLayoutManager(
                this, 2
            )
        }
        rvFuntions.adapter = mAdapter
        btnClose.setOnClickListener { finish() }
        // The background is loaded only when sdk_bg_url is non-empty; otherwise the layout's own
        // image stays. Glide is given the application context, so the request is not tied to this
        // activity's lifecycle.
        mFunctionInfo?.let { fi -> if (StringUtils.isNotEmpty(fi.sdk_bg_url)) Glide.with(
            applicationContext
        ).load(fi.sdk_bg_url).into(ivBg) }
    }

    /**
     * Menu Item Click回调
     * @param view 被点击的View
     * @param menuFunctionInfo 被点击的FunctionInfo
     * @param position 被点击的位置
     */
    override fun onItemClick(view: View, menuFunctionInfo: MenuFunctionInfo, position: Int) {
        LogHelper.i(TAG, "onClick MenuFunctionInfo = " + StringUtils.toSafeString(menuFunctionInfo))

        // Passes the whole function info together with the tapped item, and leaves the action to
        // the presenter.
        mPresenter.onItemClick(this, mFunctionInfo!!, menuFunctionInfo)
    }

    companion object {
        private const val TAG: String = "GameHelperActivity"

        private const val EXTRAT_FUNCTION_INFO: String = "EXTRAT_FUNCTION_INFO"

        private const val BIND_AWARD: String = "bind_award"

        fun startActivity(activity: Activity) {
            // The intent carries no extras; the menu data is read from local storage in
            // initLocalData.
            val intent = Intent(activity, GameHelperActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
