/*
 * Serves as the floating menu's callback and keeps its local state. It reads and writes the
 * function info and web URL through FloatViewSPUtils, and the last X/Y position under
 * "RIVERSDK_FLOATVIEW_SP_STORAGE". A menu item click clears that item's red dot, records the
 * change locally and on the server, reports the click, and then opens FORWARD_LINK in a browser or
 * web view. The close-until-next-open flag lives on the float view manager from RouterUtils. The
 * permission dialog is wrapped as a suspend call that returns which button was pressed.
 */
package com.lanrato.riversdk.global.floatview.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.SharePreferenceUtils
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.floatmenu.FloatMenuCallback
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import com.lanrato.riversdk.global.floatview.utils.FloatViewNetRequestUtils
import com.lanrato.riversdk.global.floatview.utils.FloatViewSPUtils
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GlobalFloatViewPresenter : FloatMenuCallback {

    private val USER_CENTER = "user_center"
    val spUtils: FloatViewSPUtils = FloatViewSPUtils()

    override fun getFunsList(context: Context?, callback: LoginCallback<FunctionInfo>) {
    }

    fun getLocalFunctionInfo(context: Context?): FunctionInfo? {
        // The in-memory GlobalFloatViewManager value wins; preferences are read only when it is
        // null.
        return GlobalFloatViewManager.mFunctionInfo ?: spUtils.getFloatViewFunInfo(context)
    }

    fun setLocalFunctionInfo(context: Context?, functionInfo: FunctionInfo?) {
        // A null argument is ignored and leaves the stored values as they were; clearLocalInfo is
        // the way to wipe them.
        functionInfo?.let {
            spUtils.setWebFloatViewUrl(context, it.sdk_url)
            spUtils.setFloatViewFunInfo(context, it)
        }
    }

    fun clearLocalInfo(context: Context?) {
        // Clearing writes null info and an empty URL rather than removing the entries.
        spUtils.setFloatViewFunInfo(context, null)
        spUtils.setWebFloatViewUrl(context, "")
    }

    fun getLastX(context: Context?): Int {
        // Returns 0 when nothing has been saved; the store and key names must match those in
        // setLastPosition.
        return SharePreferenceUtils.getInt(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0)
    }

    fun getLastY(context: Context?): Int {
        return SharePreferenceUtils.getInt(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", 0)
    }

    /**
     * logo红点状态修改
     */
    private fun updateRedPointState(
        activity: Activity,
        functionInfo: FunctionInfo?,
        menuFunctionInfo: MenuFunctionInfo
    ) {
        // Acts only while the flag is "1", so a second click on the same item sends no request and
        // saves nothing. The flag is cleared on the passed object before functionInfo is saved, so
        // if this item is one of functionInfo's entries, the saved copy no longer shows the dot.
        if ("1" == menuFunctionInfo.HAS_RED_POINT) {
            menuFunctionInfo.HAS_RED_POINT = "0"
            setUnreadState(activity, menuFunctionInfo.FUNCTION_CONFIG_ID)
            updateFunctionInfo(activity, functionInfo)
        }
    }

    /**
     * 记录已经点击过的logo
     */
    private fun setUnreadState(activity: Activity, configId: String?) {
        // The local dot display is refreshed before the server request, so the UI changes without
        // waiting for the network.
        LogHelper.d("GlobalFloatViewPresenter", "setUnreadState activity=$activity configId=$configId")
        // 优先刷新显示状态
        GlobalFloatViewManager.setRedPointState()
        // 再请求后台刷新对应状态
        FloatViewNetRequestUtils.setUnreadState(activity, configId)
    }

    /**
     * 保存功能配置信息
     */
    private fun updateFunctionInfo(activity: Activity, functionInfo: FunctionInfo?) {
        spUtils.setFloatViewFunInfo(activity, functionInfo)
    }

    override fun statisticClick(activity: Activity?, ext: String, functionName: String, functionType: String?) {
        FloatViewNetRequestUtils.reportClick(activity, ext, functionName, functionType)
    }

    fun setLastPosition(context: Context?, lastX: Int, lastY: Int) {
        // Both coordinates go into one bundle and are stored by a single putBundle call; the
        // capacity of 4 is only a sizing hint.
        Bundle(4).apply {
            putInt("LAST_X_POSITION", lastX)
            putInt("LAST_Y_POSITION", lastY)
        }.also { SharePreferenceUtils.putBundle(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", it) }
    }

    /**
     * 返回值表示是否允许
     */
    override fun onItemClick(
        activity: Activity, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo
    ): Boolean {
        // Steps run in this order: clear the red dot, report the click with ext "1", track the
        // user center, then open the link.
        val functionType: String? = menuFunctionInfo.FUNCTION_TYPE
        val functionOpen: String? = menuFunctionInfo.FUNCTION_OPEN
        val functionName = menuFunctionInfo.FUNCTION_NAME
        val url: String? = menuFunctionInfo.FORWARD_LINK
        // Both open modes receive FORWARD_LINK under the key "url"; a null link is passed on as
        // null.
        val bundle = Bundle(4).apply { putString("url", url) }
        // 1 所有点击logo都要更新红点状态
        updateRedPointState(activity, functionInfo, menuFunctionInfo)
        // 2 统一上报logo点击
        statisticClick(activity, "1", functionName, functionType)
        // 3 点击用户详情的埋点上报 RiverDataMonitor
        if (USER_CENTER == menuFunctionInfo.FUNCTION_TYPE) {
            // Runs only when the function type equals "user_center".
            RiverDataMonitor.getInstance().trackUserCenter("open")
        }
        // 4 根据不同逻辑处理URL
        if (functionOpen == "browser") {
            // 打开浏览器
            GlobalWebViewUtil.openBrowser(
                activity,
                WebViewUtil.WebType.FLOATVIEW_MENU,
                bundle
            )
        } else if (functionOpen == "webview") {
            // 打开web界面
            GlobalWebViewUtil.openWebView(
                activity,
               WebViewUtil.WebType.FLOATVIEW_MENU,
                bundle
            )
        }
        // Returns true for every item, even when FUNCTION_OPEN is neither "browser" nor "webview"
        // and nothing is opened.
        return true
    }

    /**
     * True when any entry in function_lists has HAS_RED_POINT equal to "1"; false for null info, a
     * null list or an empty list.
     */
    override fun getLogoRedPointState(functionInfo: FunctionInfo?): Boolean {
        functionInfo?.let { function ->
            function.function_lists?.let { list ->
                return list.filter { "1" == it.HAS_RED_POINT }.isNotEmpty()
            }
        }
        return false
    }

    override fun onLogoClick(activity: Activity, functionInfo: FunctionInfo?): Boolean {
        // Delegates fully to the UI adapter; functionInfo is not used.
        return RouterUtils.getUIAdapter().onLogoClick(activity)
    }

    /**
     * 关闭悬浮球直到下次打开
     */
    fun closeUntilNextOpen() {
        // The flag is kept on the shared float view manager, so isCloseUntilNextOpen reads the
        // same value.
        RouterUtils.getUIAdapter().getFloatViewManager().isCloseUntilNextOpen = true
    }

    fun isCloseUntilNextOpen(): Boolean {
        return RouterUtils.getUIAdapter().getFloatViewManager().isCloseUntilNextOpen
    }

    fun reportClick(context: Context?, ext: String, functionName: String, functionType: String) {
        FloatViewNetRequestUtils.reportClick(context, ext, functionName, functionType)
    }

    /**
     * Suspends until a dialog button is pressed and resumes with -1 for cancel, 1 for confirm or 2
     * for never show. A null activity throws at activity!! before any dialog is shown.
     */
    suspend fun showApplyPermissionDialogAsSuspend(activity: Activity?): Int = suspendCoroutine { continuation ->
        GlobalApplyPermissionDialog(activity!!, object : ButtonClickListener() {
            override fun onCancel() {
                continuation.resume(-1)
            }

            override fun onConfirm() {
                continuation.resume(1)
            }

            override fun onNeverShow() {
                // The game helper show status is saved as true before resuming, so a caller that
                // gets 2 can rely on the stored value.
                spUtils.setGameHelperShowStatus(activity, true)
                continuation.resume(2)
            }
        }).show()
    }
}
