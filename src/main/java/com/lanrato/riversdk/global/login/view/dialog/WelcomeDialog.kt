/*
 * Shows a "welcome back" banner at the top of the screen that slides down, stays for a set time,
 * then slides up and closes. show(text) shows the dialog, fills in the text, plays the slide-in
 * and hands DismissTimer to TaskExecutor.execute. The timer sleeps for `time`, then posts hide()
 * to the main thread; hide() plays the slide-out, and when that animation ends the dialog is
 * dismissed and FinishCallback.onFinished is called. Touches are passed through to the activity
 * and back presses are ignored, so the banner never takes input itself.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * 欢迎再来展示的弹窗
 */
class WelcomeDialog(
    private val activity: Activity,
    private val welcomeDialogAlpha: Float,
    internal val callback: FinishCallback?
):
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_welcome_dialog_style")) {

    /**
     * Milliseconds, passed to Thread.sleep; 3000 unless setTime changes it.
     */
    private var time: Int = 3000  // welcome层显示多久之后关闭
    private val tvWelcome: TextView
    private val contentView: RelativeLayout
    /**
     * Created once and handed to TaskExecutor again on each successful show(text).
     */
    private val dismissTimer = DismissTimer()

    init {
        // Dimming is applied only for alpha strictly between 0 and 1; any other value keeps the
        // style's default.
        setWindowBgAlpha(welcomeDialogAlpha)

        val inflate = LayoutInflater.from(activity).inflate(
            ResourceUtils.getLayoutId(activity, "g1_sdk_layout_welcome"), null)
        setContentView(inflate)

        contentView = inflate.findViewById(ResourceUtils.getResourceId(activity, "rl_welcome"))
        tvWelcome = inflate.findViewById(ResourceUtils.getResourceId(activity, "tv_welcome"))
        setCanceledOnTouchOutside(false)

        val window = window
        val attr = window?.attributes
        // The banner is anchored at the top centre, which matches the slide from above in
        // invokeAnim.
        attr?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

        fullScreen()
        // Registers the cutout handling; it acts only when insets are later applied to the window.
        adaptCoutout()
    }

    /**
     * Touch events on the dialog go to the activity, and the activity's result is returned.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return activity.dispatchTouchEvent(event)
    }

    /**
     * Back is ignored, so only the timer-driven hide() closes the banner.
     */
    override fun onBackPressed() {
        // do nothing
    }

    /**
     * Rather than hiding at once, this starts the slide-out; dismissal and the callback wait for
     * the animation to end.
     */
    override fun hide() {
        invokeAnim(false)
    }

    private fun adaptCoutout() {
        // displayCutout exists only from API 28.
        if (Build.VERSION.SDK_INT >= 28) { // P
            window?.run {
                decorView.setOnApplyWindowInsetsListener { _, insets ->

                    if (insets.displayCutout != null) {
                        val atr = attributes
                        atr.gravity = Gravity.CENTER
                        atr.width = WindowManager.LayoutParams.MATCH_PARENT
                        atr.height = WindowManager.LayoutParams.MATCH_PARENT
                        if (DisPlayUtil.isScreenPortrait(activity)) {
                            decorView.setPadding(0, insets.displayCutout!!.safeInsetTop, 0, 0)
                        }
                        attributes = atr
                    }
                    insets.consumeSystemWindowInsets() ?: insets
                }
            }
        }
    }

    /**
     * hide() starts a view animation, so it must run on the main thread; DismissTimer calls this
     * from the thread it sleeps on.
     */
    private fun hideInMainThread() {
        val mainVC = TaskExecutor.getInstance()
        mainVC.runOnMainThread { hide() }
    }

    private fun invokeAnim(isShow: Boolean) {
        var animation: TranslateAnimation? = null
        if (!isShow) {
            // Slide-out: Y moves from 0 to -1 times the parent height, taking the banner fully
            // above the top edge.
            animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, -1f
            )
        } else {
            // Slide-in: Y moves from -1 times the parent height back to 0.
            animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0.0F
            )
        }
        // fillAfter keeps the final position, so after the slide-out the banner stays off-screen
        // until the dismiss.
        animation.fillAfter = true
        animation.duration = 500    //动画时间毫秒数
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            // Only the slide-out ends the dialog; the end of the slide-in does nothing.
            override fun onAnimationEnd(animation: Animation) {
                if(!isShow) {
                    TimeUtils.safeDismiss(this@WelcomeDialog)
                    callback?.onFinished()
                }
            }
        })
        contentView.startAnimation(animation)
    }

    private fun setWindowBgAlpha(alpha: Float) {
        if (alpha < 1.0 && alpha > 0.0) {
            window?.run {
                setDimAmount(alpha)
            }
        }
    }

    /**
     * The value is read when DismissTimer begins sleeping, so it should be set before show(text).
     */
    fun setTime(time: Int) {
        this.time = time
    }

    fun show(text: String) {
        // Empty text or an invalid activity shows nothing and starts no timer, so onFinished is
        // never called.
        if (StringUtils.isNotEmpty(text)) {
            if (TimeUtils.isActivityValid(activity)) {
                show()
                // The text is appended straight after the resource string, so any space must come
                // from one of the two.
                this.tvWelcome.text =
                    ResourceUtils.getString(activity, "g1_sdk_welcome_back") + text
                invokeAnim(true)
                val mainVC = TaskExecutor.getInstance()
                // The timer starts together with the 500 ms slide-in, so the animation counts
                // toward `time`.
                mainVC.execute(dismissTimer)
            }
        }
    }

    interface FinishCallback {
        fun onFinished()
    }

    /**
     * An inner class, so it reads the current `time` and can reach hideInMainThread.
     */
    private inner class DismissTimer : Runnable {
        override fun run() {
            try {
                Thread.sleep(time.toLong())
            } catch (e: InterruptedException) {
                // If the sleep is interrupted, the banner still hides, only sooner.
                e.printStackTrace()
            }
            hideInMainThread()
        }
    }

    companion object {
        const val TAG = "WelcomeDialog"
    }
}
