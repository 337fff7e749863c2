/*
 * All the building happens in init. The tool bar parts are shown or hidden according to params,
 * the web view goes into the content frame, the window is sized for the current orientation, and
 * the URL starts loading before show. The WEBVIEW show-view callback is read once, when the dialog
 * is made. show reports to that callback. dismiss reports only if that same instance is still
 * registered, and removes it before telling it. Back steps back through the page history and
 * closes the dialog only when no history is left.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager

/**
 * A link shown in a dialog over the game (sqSDKOpenLink with OPEN_WEBVIEW_STYLE 2), sized and
 * with a tool bar as DialogWebViewParams sets. The WEBVIEW ShowViewCallback registered for the
 * link hears it shown and, unless it was removed meanwhile, dismissed.
 */
class CommonDialogWebView(private val activity: Activity, private val url: String, params: DialogWebViewParams) :
    BaseDialog(activity), View.OnClickListener {

    /**
     * It is created together with the dialog and destroyed in dismiss.
     */
    private val sdkWebView: SDKWebView = SDKWebViewManager.getInstance().createWebView(activity)
    private val ivBack: ImageView
    private val ivClose: ImageView
    /**
     * This is null when no WEBVIEW callback is registered, and then show and dismiss report
     * nothing.
     */
    private val showViewCallback = SDKCallbackInstance.getInstance()
        .getShowViewCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)

    init {
        val layout = View.inflate(activity, ResourceUtils.getLayoutId(activity, "g1_sdk_webview_content_layout"), null)
        layout.findViewById<View>(ResourceUtils.getResourceId(activity, "rl_container")).visibility =
            if (params.showToolBar) View.VISIBLE else View.GONE
        ivBack = layout.findViewById(ResourceUtils.getResourceId(activity, "iv_back"))
        // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the whole tool
        // bar.
        ivBack.visibility = if (params.showBackIcon) View.VISIBLE else View.INVISIBLE
        ivBack.setOnClickListener(this)
        ivClose = layout.findViewById(ResourceUtils.getResourceId(activity, "iv_close"))
        ivClose.visibility = if (params.showCloseIcon) View.VISIBLE else View.INVISIBLE
        ivClose.setOnClickListener(this)
        val ivLogo = layout.findViewById<ImageView>(ResourceUtils.getResourceId(activity, "iv_sdk_icon"))
        ivLogo.setImageResource(ResourceUtils.getDrawableId(activity, "g1_sdk_icon"))
        ivLogo.visibility = if (params.showLogo) View.VISIBLE else View.INVISIBLE

        sdkWebView.setProgressBar(layout.findViewById(ResourceUtils.getResourceId(activity, "pb_progress")))
        layout.findViewById<FrameLayout>(ResourceUtils.getResourceId(activity, "fl_content_view")).addView(sdkWebView)
        setContentView(layout)

        // A zoom size of 0 (or less) takes the whole screen.
        val landscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // The orientation is read only here, so the size isn't recomputed if the orientation
        // changes while the dialog is shown.
        val zoom = if (landscape) params.zoomSizeForLandscape else params.zoomSizeForPortrait
        val metrics = activity.resources.displayMetrics
        // With zoom 0.8 on a 2400x1080 landscape screen, the window is 1920x864.
        window?.setLayout(
            if (zoom > 0) (metrics.widthPixels * zoom).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            if (zoom > 0) (metrics.heightPixels * zoom).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        )
        sdkWebView.loadUrl(url)
    }

    override fun show() {
        super.show()
        showViewCallback?.onViewShow()
    }

    override fun dismiss() {
        sdkWebView.destroy()
        super.dismiss()
        val callbackInstance = SDKCallbackInstance.getInstance()
        // The check is by identity: if another WEBVIEW callback was registered after this dialog
        // was made, it stays in place and nobody is told of the dismiss.
        if (showViewCallback != null && showViewCallback === callbackInstance
                .getShowViewCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)) {
            callbackInstance.removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)
            showViewCallback.onViewDismiss()
        }
    }

    override fun onBackPressed() {
        // Page history is used first; with no history left, the dialog closes just as it does for
        // the close icon.
        if (sdkWebView.canGoBack()) {
            sdkWebView.goBack()
        } else {
            dismiss()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            ivBack -> onBackPressed()
            ivClose -> dismiss()
        }
    }
}
