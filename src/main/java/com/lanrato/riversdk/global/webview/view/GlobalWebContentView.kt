/*
 * Builds a full-screen overlay that hosts a pooled SDKWebView under a toolbar with back, close and
 * logo buttons. The init block inflates the layout and binds the views, then obtains the WebView
 * by tag and configures it. Back and close move through the page history or finish the activity. A
 * long press on the logo turns log mode on, and five taps upload the logs. The uploadFlag field
 * keeps a second upload from starting until the listener reports stop, finish or error.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.lanrato.riversdk.DownloadHelper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.chunks.DownloadListener
import com.lanrato.riversdk.core.net.chunks.DownloadTask
import com.lanrato.riversdk.core.util.ViewUtils
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager
import com.lanrato.riversdk.core.webveiew.view.IContentView
import com.lanrato.riversdk.global.webview.GlobalWebViewClient

open class GlobalWebContentView(activity: Activity, dataBundle: DataBundle) : IContentView(activity, dataBundle) {
    private val TAG = "GlobalWebContentView"
    private val toolBar: RelativeLayout
    private val ivBack: ImageView
    private val ivClose: ImageView
    private val ivLogo: ImageView
    private val flContentView: FrameLayout
    private val progressBar: ProgressBar
    /**
     * Counts logo taps since the last upload trigger. It is reset only when it reaches five, and
     * there is no time limit between taps.
     */
    private var clickLogoTime = 0
    /**
     * Set while a log upload is running. It is cleared by the onStop, onFinished and onError
     * callbacks.
     */
    private var uploadFlag = false

    init {
        tag = TAG
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER
        layoutParams = lp
        // #80000000 is black at about half alpha, which dims whatever lies behind the overlay.
        setBackgroundColor(Color.parseColor("#80000000"))
        // The layout is inflated straight into this view, so the findViewById calls below search
        // its children.
        FrameLayout.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this)

        // If a resource id is missing, findViewById returns null and the non-null cast throws
        // during construction.
        toolBar = findViewById<View>(ResourceUtils.getResourceId(context, "rl_container")) as RelativeLayout
        ivBack = findViewById<View>(ResourceUtils.getResourceId(context, "iv_back")) as ImageView
        ivClose = findViewById<View>(ResourceUtils.getResourceId(context, "iv_close")) as ImageView
        ivLogo = findViewById<View>(ResourceUtils.getResourceId(context, "iv_sdk_icon")) as ImageView
        if (ivLogo != null) {
            ivLogo.setImageResource(ResourceUtils.getDrawableId(this.activity, "g1_sdk_icon"))
        }

        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ivLogo.setOnClickListener(this)

        // Returning true consumes the long press, so it does not also count as a tap toward the
        // five-tap upload.
        ivLogo.setOnLongClickListener {
            LogHelper.saveLogMode(mActivity, 1)
            LogHelper.d(TAG, "成功开启log！")
            return@setOnLongClickListener true
        }

        val riverSDKSettings = SDKInformation.getInstance().getRiverSDKSettings(activity)
        // The logo is hidden unless the setting is exactly "1". INVISIBLE keeps its space, so the
        // toolbar layout does not shift.
        if (riverSDKSettings.showSDKLogo != "1") {
            ivLogo.visibility = View.INVISIBLE
        }

        toolBar.tag = "NavigationContainer"
        if (options.isHideToolbar) {
            toolBar.visibility = View.GONE
        }

        // Both views must be bound before createSDKWebView and initWebView run, because
        // initWebView hands the progress bar to the WebView and adds the WebView to this frame.
        flContentView = findViewById<View>(ResourceUtils.getResourceId(context, "fl_content_view")) as FrameLayout
        progressBar = findViewById<View>(ResourceUtils.getResourceId(this.context, "pb_progress")) as ProgressBar

        // 创建WebView
        createSDKWebView()
        // 初始化WebView
        initWebView()

        sdkJSMethod.setExtraData(dataBundle)
    }

    /**
     * 创建WebView
     */
    override fun createSDKWebView() {
        // A null bundle or a missing WEBVIEW_TAG falls back to an empty tag for the manager
        // lookup.
        val tag: String? = dataBundle?.getStringData("WEBVIEW_TAG")
        sdkWebView = SDKWebViewManager.getInstance().getWebView(mActivity, tag ?: "")
    }

    /**
     * 初始化WebView
     */
    protected open fun initWebView() {
        sdkWebView.progressBar = progressBar
        // Transparent mode clears the background on all three layers (WebView, container and this
        // overlay) so the host screen shows through. Otherwise the layout is adjusted to the
        // activity instead.
        if (options.isTransparent) {
            sdkWebView.setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(ResourceUtils.getResourceId(context, "webview_container")).setBackgroundColor(Color.TRANSPARENT)
            this@GlobalWebContentView.setBackgroundColor(Color.TRANSPARENT)

        } else {
            ViewUtils.adjustLayout(mActivity, this@GlobalWebContentView)
        }

        sdkWebView.setWebviewScroolCallback(this)
        initJSData()

        flContentView.addView(sdkWebView)
        // This replaces whatever client the WebView already had with a new GlobalWebViewClient
        // that has no progress dialog. The back-reference is set after registration.
        val webViewClient: SDKWebViewClient = GlobalWebViewClient(mActivity)
        sdkWebView.setWebViewClient(webViewClient)
        webViewClient.setSDKWebView(sdkWebView)
    }

    override fun onBackPressed() {
        // When the callback reports true, nothing more happens. On false, the WebView steps back
        // through its history, and only with no history left is the activity finished, and then
        // only if it is still valid and isBackToFinish is set.
        sdkWebView.canHideDialog {
            if (!it) {
                if (sdkWebView != null && sdkWebView.canGoBack()) {
                    sdkWebView.goBack()
                } else {
                    if (TimeUtils.isActivityValid(activity) && options.isBackToFinish) {
                        activity.finish()
                    }
                }
            }
        }

    }

    override fun onClick(v: View) {
        // Every click is tracked before it is dispatched, including taps that do nothing else.
        // Views are matched by identity.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            ivBack -> {
                onBackPressed()
            }
            ivClose -> {
                mActivity?.finish()
            }
            ivLogo -> {
                // For example, the fifth tap calls salvageLog and resets the count to 0, so taps
                // ten and fifteen trigger it again.
                clickLogoTime++
                if (clickLogoTime == 5) {
                    salvageLog()
                    clickLogoTime = 0
                }
            }
        }
    }

    /**
     * 上传log
     */
    private fun salvageLog() {
        // A tap arriving while an upload is in progress is only logged. Because the count is still
        // reset, another five taps are needed to retry.
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!")
            return
        }
        uploadFlag = true
        DownloadHelper.DownloadManager.uploadLog(object : DownloadListener {
            override fun onStart(task: DownloadTask) {
                Log.i(TAG, "salvageLog onStart ttask=" + task.getTaskName())
            }

            override fun onStop(task: DownloadTask) {
                uploadFlag = false
                Log.i(TAG, "salvageLog onStop task=" + task.getTaskName())
            }

            override fun onProgress(completedSize: Long, totalSize: Long) {
                Log.i(TAG, "salvageLog onProgress completedSize=" + completedSize + " totalSize=" + totalSize)
            }

            override fun onReady(task: DownloadTask) {
                Log.i(TAG, "salvageLog onReady task=" + task.getTaskName())
            }

            override fun onFinished(task: DownloadTask) {
                Log.i(TAG, "salvageLog onFinished task=" + task.getTaskName())
                uploadFlag = false
                // On success, the uploaded file is deleted and the task's manager is released. The
                // other callbacks only log or clear the flag.
                DownloadHelper.DownloadManager.deleteFile(task.getFilePath())
                task.getManager().release()
            }

            override fun onError(code: Int, task: DownloadTask, e: Exception) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onError code=" + code)
                Log.e(TAG, "salvageLog onError task=" + task.getTaskName())
                Log.e(TAG, "salvageLog onError Exception=" + e)
            }
        })
    }

    override fun addChild(view: View?) {
        // A null view is ignored. Others are added to the content frame after the WebView, so they
        // draw above it.
        if (view != null) {
            flContentView.addView(view)
        }
    }
}
