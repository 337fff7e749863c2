/*
 * Shows a draggable floating logo over an Activity that snaps to the left or right edge after a
 * drag, turns half-hidden at that edge after a delay, and is dismissed when dropped on a
 * hidden-bar area. Construction measures the screen, finds or builds a shared root FrameLayout in
 * the decor view, adds the hidden bar, this view and the logo, then places the logo from the
 * presenter's saved coordinates. Touch events move it by changing the margins of the single
 * mFloatViewParams object. show, hide and destroy are the outside lifecycle, and the view stays
 * GONE until show runs. Every path that posts clingBoundaryRunnable on the main-looper handler
 * first removes it, so that only one callback is pending.
 */
package com.lanrato.riversdk.global.floatview.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.view.FloatLogo
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeListener
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeWatcher
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.floatview.presenter.GlobalFloatViewPresenter
import kotlin.math.abs

/**
 * 位置：1 左侧，2 右侧；浮标状态：1 完整显示，2 左侧半透明贴边，3 右侧半透明贴边
 */
@SuppressLint("ViewConstructor")
class GlobalFloatView(val activity: Activity, private val functionInfo: FunctionInfo?) :
    FrameLayout(activity), ViewSizeListener {

    private val TAG = "GlobalFloatView"

    //***贴边等待时间与判定点击的移动距离
    private val CLING_TIME = 5000L
    /**
     * Raw-pixel threshold: at ACTION_UP, a movement of no more than 10 px on both axes counts as a
     * tap.
     */
    private val UP_DISTANCE = 10

    //***分辨率大小
    private var mScreenWidth = 0
    /**
     * Bounds for clamping and edge snapping, set by getScreenSize. onViewSizeChanged later
     * overwrites only the width.
     */
    private var mScreenHeight = 0

    /**
     * 各种状态
     */
    //***是否在移动
    private var mIsMove = false
    /**
     * True while the logo sits half-hidden at the edge (state 2 or 3). A tap in this state only
     * restores state 1 and does not open the presenter's function.
     */
    private var mIsCling = false

    //***登录成功后是否已经显示
    private var mIsShowing = false

    //***Presenter
    private var mPresenter = GlobalFloatViewPresenter()

    /**
     * Views
     */
    //***隐藏区域view
    private val mHiddenBar: GlobalHiddenBar = GlobalHiddenBar(activity)
    /**
     * Main-looper handler, so the cling runnable changes views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var mFloatLogo: FloatLogo
    private lateinit var mRootView: FrameLayout
    private lateinit var mActivityContentView: ViewGroup
    /**
     * Created in show through initWatcher and dropped in hide, so that at most one watcher listens
     * at a time.
     */
    private var mWatcher: ViewSizeWatcher? = null

    //***布局参数
    private lateinit var mFloatViewParams: FrameLayout.LayoutParams
    /**
     * Raw screen coordinates of ACTION_DOWN. Drag offsets and tap detection are measured from
     * these.
     */
    private var mTouchStartX = -1f
    private var mTouchStartY = 0f
    /**
     * A pending slide exists only when both values are not -1. show replays it, and ACTION_MOVE
     * clears both values.
     */
    private var mMoveStartY = -1
    private var mMoveEndY = -1

    /**
     * Margins captured at ACTION_DOWN. The drag delta is added to these values.
     */
    private var initTopMargin = 0
    private var initStartMargin = 0

    /**
     * 1 = left, 2 = right, as in the class doc. Edge snapping, the cling state choice and config
     * changes all read it.
     */
    private var mPosition = 1

    private var RADIUS = 100.toFloat()
    /**
     * Set only in landscape on API 28+ once cutout insets can be read. It gates needAdjustToLeft
     * and needAdjustToRight.
     */
    private var needAdaptNorchScreen = false
    private var orientationEventListener: OrientationEventListener? = null

    /**
     * Assigned in init. It runs CLING_TIME after show, after a drag ends, or after a config
     * change.
     */
    private lateinit var clingBoundaryRunnable: Runnable

    init {
        // Stays invisible until show is called.
        visibility = GONE
        // Converts 110 dp into pixels for the current display density.
        RADIUS = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            110f,
            resources.displayMetrics
        )
        mPresenter = GlobalFloatViewPresenter()
        // Must run before addAllViews, because the side choice and the right-edge margin there
        // depend on mScreenWidth. It also assigns mActivityContentView, which initWatcher needs.
        getScreenSize()
        addAllViews()
        // The runnable is built after addAllViews, which never posts it, so nothing runs before it
        // exists.
        clingBoundaryRunnable = Runnable { suspendClingBoundary() }
    }

    /**
     * 加入浮动布局
     */
    private fun addAllViews() {
        // Assumes the decor view is a FrameLayout. Otherwise the cast throws.
        val mainContentView = activity.window.decorView as FrameLayout
        mRootView = getFloatViewContentView(mainContentView)
        // Needs mRootView, whose rootWindowInsets are null until it is attached. In that case
        // notch adaptation stays off.
        judgeNeedAdaptNorchScreen()
        // The hidden bar is added before this view, so the FrameLayout draws the logo above the
        // bar.
        initHiddenBar()
        mFloatViewParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // mFloatViewParams stays the one LayoutParams object for this view. Later code changes its
        // margins and assigns it back to layoutParams to relayout.
        mRootView.addView(this, mFloatViewParams)
        initLogo()
        //根据上次位置决定浮标在左侧还是右侧
        val position: Int =
            if (mPresenter.getLastX(activity) <= mScreenWidth / 2 && !needAdjustToRight()) {
                1
            } else {
                2
            }
        setFloatViewPosition(position)
        // Only a newly built root has no parent. A reused root is already in the decor view.
        if (mRootView.parent == null) {
            (mainContentView).addView(mRootView)
        }
    }

    private fun disposeWatcher() {
        // Stops and drops the watcher so initWatcher can create a new one on the next show.
        mWatcher?.dispose()
        mWatcher = null
    }

    /**
     * 获取浮标所在的根布局，不存在时新建一个
     */
    private fun getFloatViewContentView(decorView: FrameLayout): FrameLayout {
        // The root is looked up by a resource id resolved by name, so later instances reuse the
        // same container instead of stacking new ones.
        var rootView =
            decorView.findViewById<FrameLayout>(ResourceUtils.getResourceId(activity, "g1_floatview_contentview_id"))
        if (rootView != null) {
            return rootView
        }
        rootView = FrameLayout(activity)
        rootView.id = ResourceUtils.getResourceId(activity, "g1_floatview_contentview_id")

        //rootLP
        val rootViewLP = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Keeps the root clear of the visible status bar and navigation bar, so the logo's margins
        // count from the usable area.
        if (DisPlayUtil.isStatusBarVisible(activity)) {
            rootViewLP.topMargin = DisPlayUtil.getStatusHeight(activity)
        }
        if (DisPlayUtil.isSupportNavBar(activity)
            && DisPlayUtil.isNavBarVisible(activity)
        ) {
            rootViewLP.bottomMargin = DisPlayUtil.getNavBarHeight(activity)
        }
        rootView.layoutParams = rootViewLP
        return rootView
    }

    //获取屏幕宽高
    private fun getScreenSize() {
        try {
            mActivityContentView =
                activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
            // Both values are 0 if the content view has not been laid out yet.
            val screenWidth = mActivityContentView.width
            val screenHeight = mActivityContentView.height
            val isPortrait = DisPlayUtil.isScreenPortrait(activity)
            // Swaps the values when they disagree with the orientation. Example: in landscape,
            // 1080×2340 becomes width 2340 and height 1080.
            if (!isPortrait && screenWidth < screenHeight) {
                mScreenWidth = screenHeight
                mScreenHeight = screenWidth
            } else if (isPortrait && screenWidth > screenHeight) {
                mScreenWidth = screenHeight
                mScreenHeight = screenWidth
            } else {
                mScreenWidth = screenWidth
                mScreenHeight = screenHeight
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "getSreenSize error:" + e.message)
            // On failure, falls back to the real screen size as width and height.
            val realSize = DisPlayUtil.getRealScreenSize(activity)
            mScreenWidth = realSize[0]
            mScreenHeight = realSize[1]
        }
    }

    private fun handleLogoClick() {
        // The first tap on a half-hidden logo only brings it back to full state.
        if (mIsCling) {
            mIsCling = false
            mFloatLogo.setState(1)
        } else {
            RiverDataMonitor.getInstance().trackViewClick(this, this)
            mPresenter.onLogoClick(activity, functionInfo)
        }
    }


    //***隐藏logo栏
    private fun hideBar() {
        mHiddenBar.visibility = GONE
    }

    private fun inHideLogoPosition(): Boolean {
        // True when marginStart lies within half the hidden-area width on either side of the
        // screen centre. Example: width 1080 and area width 200 give 440..640. topMargin must also
        // lie between 0 and the area height.
        if (mFloatViewParams.marginStart >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2 && mFloatViewParams.marginStart <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2) {
            if (mFloatViewParams.topMargin >= 0 && mFloatViewParams.topMargin <= mHiddenBar.hiddenAreaHeight) {
                return true
            }
        }
        return false
    }

    private fun initHiddenBar() {
        val LP = FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        mRootView.addView(mHiddenBar, LP)
        mHiddenBar.visibility = GONE
    }

    private fun initLogo() {
        // Builds the logo from named drawables. The remote icon URL comes from functionInfo when
        // it is present.
        mFloatLogo =
            FloatLogo.LogoBuilder().setLogoResName("g1_sdk_floatview_logo")
                .setLogoParams(50)
                .setHideLeftLogoResName("g1_sdk_floatview_logo_hide_left")
                .setHideRightLogoResName("g1_sdk_floatview_logo_hide_right")
                .setRedPointPicResName("g1_sdk_floatview_redpoint").setRedPointMargin(5)
                .setRedPointParams(7).setLogoImgUrl(functionInfo?.getSdk_icon() ?: "").build(activity)
        addView(mFloatLogo)
    }

    private fun initWatcher() {
        if (mWatcher == null) {
            // Watches the activity content view's size and reports to onViewSizeChanged.
            mWatcher = ViewSizeWatcher(mActivityContentView)
            mWatcher?.addListener(this)
            mWatcher?.start()
        }
    }

    private fun isHideLogo(): Boolean {
        // Besides answering the question, it hides the logo, tells the presenter to keep it closed
        // until the next open, and records a statistic.
        if (inHideLogoPosition()) {
            hide()
            mPresenter.closeUntilNextOpen()
            mPresenter.statisticClick(activity, "1", "\u9690\u85cf\u56fe\u6807", "hide_window")
            return true
        }
        return false
    }

    private fun isOverSmallDistance(event: MotionEvent): Boolean =
        abs(event.rawX - mTouchStartX) > UP_DISTANCE || abs(event.rawY - mTouchStartY) > UP_DISTANCE

    private fun judgeLogoPosition() {
        val screenMiddle = mScreenWidth / 2
        // Example: width 1080 gives marginStart 539 → left (1) and 540 → right (2).
        mPosition = if (screenMiddle > mFloatViewParams.marginStart) 1 else 2
    }

    private fun judgeNeedAdaptNorchScreen() {
        // 判断横屏下是否有刘海
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!DisPlayUtil.isScreenPortrait(activity)) {
                var lastPosition: Int
                var floatLogoPosition: Int
                val displayCutout =
                    this.mRootView.rootWindowInsets?.displayCutout ?: return
                // A cutout on the left starts the logo on the right side.
                if (displayCutout.safeInsetLeft > 0) {
                    floatLogoPosition = 2
                    lastPosition = floatLogoPosition
                } else {
                    lastPosition = 1
                    floatLogoPosition = lastPosition
                }
                mPosition = lastPosition
                needAdaptNorchScreen = true
                // The captured lastPosition and floatLogoPosition persist between callbacks, so
                // the logo moves only when the device rotation moves the cutout to the other side.
                orientationEventListener = object : OrientationEventListener(
                    activity,
                    SensorManager.SENSOR_DELAY_NORMAL
                ) {
                    override fun onOrientationChanged(orientation: Int) {
                        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                            return
                        }

                        // Degrees 1..179 give the left side. 0 and 180..359 give the right side.
                        floatLogoPosition = if (orientation in 1 until 180) {
                            1
                        } else {
                            2
                        }
                        // 仅在位置变化时更新浮标位置
                        if (lastPosition != floatLogoPosition) {
                            setFloatViewPosition(floatLogoPosition)
                        }
                        lastPosition = floatLogoPosition
                    }

                }
                // The listener is enabled only when an orientation sensor is available.
                if ((orientationEventListener as OrientationEventListener).canDetectOrientation()) {
                    LogHelper.d(
                        TAG,
                        "Can detect orientation"
                    )
                    (orientationEventListener as OrientationEventListener).enable()
                } else {
                    LogHelper.d(
                        TAG,
                        "Cannot detect orientation"
                    )
                    (orientationEventListener as OrientationEventListener).disable()
                }
            }

        }
    }

    /**
     * 浮标贴边动画
     */
    private fun moveLogo(start: Int, end: Int) {
        mMoveStartY = start
        mMoveEndY = end
        // Animates topMargin from start to end over 800 ms. Each frame assigns the params back to
        // trigger a relayout.
        val valueAnimator = ValueAnimator.ofInt(start, end)
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            mFloatViewParams.topMargin = value
            layoutParams = mFloatViewParams
            // On the last frame, a half-hidden logo returns to full state.
            if (value == end && mIsCling) {
                //***透明状态取消
                mIsCling = false
                mFloatLogo.setState(1)
            }
        }
        valueAnimator.duration = 800
        valueAnimator.setTarget(this)
        valueAnimator.start()
    }

    private fun needAdjustToLeft(): Boolean {
        // True only with adaptation on and a right-side cutout. A missing cutout counts as inset
        // 0, which gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && needAdaptNorchScreen
                && rootWindowInsets.displayCutout?.safeInsetRight ?: 0 > 0
    }

    private fun needAdjustToRight(): Boolean {
        // Same check for a left-side cutout. addAllViews and suspendMoveEnd then force the logo to
        // the right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && needAdaptNorchScreen
                && rootWindowInsets.displayCutout?.safeInsetLeft ?: 0 > 0
    }


    private fun removeRootViewFromDecorView() {
        val decorView = activity.window.decorView as ViewGroup
        val contentView =
            decorView.findViewById<ViewGroup>(ResourceUtils.getResourceId(activity, "g1_floatview_contentview_id"))
        if (contentView != null) {
            // Removing the shared root from the decor view also removes the hidden bar and
            // anything else inside it.
            contentView.removeView(this)
            decorView.removeView(contentView)
        }
    }

    private fun removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable)
    }

    private fun saveMovePosition() {
        // Saves the margins that getLastX and getLastY return when the next instance is built.
        mPresenter.setLastPosition(activity, mFloatViewParams.marginStart, mFloatViewParams.topMargin)
    }

    private fun setFloatViewPosition(position: Int) {
        // Only 1 and 2 are valid. Any other value leaves the layout unchanged.
        if (position != 1 && position != 2) {
            return
        }
        val logoSize = DisPlayUtil.toDp(activity, mFloatLogo.getParams().getLogoSize())
        val x = mPresenter.getLastX(this.activity)
        val y = mPresenter.getLastY(this.activity)
        // Starts from the saved position. The right side then replaces X with the right edge, for
        // example 1080 − 150 = 930.
        mFloatViewParams.marginStart = x
        mFloatViewParams.topMargin = y
        when (position) {
            1 -> mFloatViewParams.marginStart = x
            2 -> mFloatViewParams.marginStart = mScreenWidth - logoSize
        }
        // A half-hidden logo that changes side is redrawn for the new side. Here state 2 is used
        // for the physical left side, as in suspendClingBoundary.
        if (mIsCling && mPosition != position) {
            if (position == 1 && DisPlayUtil.isLTR(
                    this.activity
                ) || position == 2 && !DisPlayUtil.isLTR(
                    this.activity
                )
            ) {
                mFloatLogo.setState(2)
            } else {
                mFloatLogo.setState(3)
            }
            mFloatLogo.refresh(position)
        }
        // Records the side and then applies the params so the view relayouts.
        mPosition = position
        layoutParams = mFloatViewParams
    }

    private fun setHiddenBarTopMarginIfNeed() {
        // Only in portrait on API 28+, and only when a cutout rectangle exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && DisPlayUtil.isScreenPortrait(activity)
        ) {
            val params = mHiddenBar.layoutParams as FrameLayout.LayoutParams
            val insets = mRootView.rootWindowInsets ?: return
            val displayCutout =
                insets.displayCutout ?: return
            if (displayCutout.boundingRects.size == 0) {
                return
            }
            val mHideView = mHiddenBar.hideView
            val loc = IntArray(2)
            mHideView.getLocationOnScreen(loc)
            // Skips the check while either screen coordinate is 0. Otherwise it moves the bar
            // below the top inset if its top-left corner lies inside the first cutout rectangle.
            if (loc[0] != 0 && loc[1] != 0) {
                if (displayCutout.boundingRects[0].contains(loc[0], loc[1])) {
                    params.topMargin = displayCutout.safeInsetTop
                }
            }
        }
    }

    //***显示隐藏区域的View
    private fun showBar() {
        mHiddenBar.visibility = VISIBLE
        setHiddenBarTopMarginIfNeed()
        // The bar background is highlighted only while the logo is over the drop area, as feedback
        // that releasing here hides it.
        if (inHideLogoPosition()) {
            mHiddenBar.showBackground()
        } else {
            mHiddenBar.hideBackground()
        }
    }

    private fun suspendClingBoundary() {
        // marginStart counts from the start side, so in RTL position 1 is the physical right.
        // State 2 means the physical left, and state 3 means the physical right.
        if (mPosition == 1 && DisPlayUtil.isLTR(
                activity
            ) || mPosition == 2 && !DisPlayUtil.isLTR(
                activity
            )
        ) {
            mFloatLogo.setState(2)
        } else {
            mFloatLogo.setState(3)
        }
        mFloatLogo.refresh(mPosition)
        layoutParams = mFloatViewParams
        // After this, the next tap only restores full state (see handleLogoClick).
        mIsCling = true
    }

    /**
     * 操作结束时检测
     */
    private fun suspendMoveEnd() {
        // Three cases. A left cutout forces the right edge. The right half without a right cutout
        // snaps to the right edge and keeps the cling state. Everything else snaps to the left
        // edge, marginStart 0.
        if (needAdjustToRight()) {
            val logoWidth = DisPlayUtil.toDp(activity, mFloatLogo.getParams().getLogoSize())
            mFloatViewParams.marginStart = mScreenWidth - logoWidth
            mIsCling = false
            mPosition = 2
            mFloatLogo.setState(1)
            mFloatLogo.refresh(mPosition)
        } else if (!needAdjustToLeft() && mScreenWidth / 2 <= mFloatViewParams.marginStart) {
            // 右边缘
            val logoWidth = DisPlayUtil.toDp(activity, mFloatLogo.getParams().getLogoSize())
            // Example: width 1080, marginStart 600 and logo size 150 give 930.
            mFloatViewParams.marginStart = mScreenWidth - logoWidth
        } else {
            // 左边缘
            mFloatViewParams.marginStart = 0
            mIsCling = false
            mPosition = 1
            mFloatLogo.setState(1)
            mFloatLogo.refresh(mPosition)
        }
        layoutParams = mFloatViewParams
        // Restarts the half-hide countdown and then saves the snapped position.
        timerAgain()
        saveMovePosition()
    }

    //***回调计时器
    private fun timerAgain() {
        // Removing before posting keeps a single pending callback, even when this runs repeatedly.
        handler.removeCallbacks(clingBoundaryRunnable)
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)
    }

    //***更新视图的第一步
    private fun updateViewPosition() {
        // In RTL, marginStart counts from the right, so moving the finger right lowers it. LTR
        // example: down at x 100 and now at 160 with start margin 0 gives 60.
        val rightOffset: Int = if (DisPlayUtil.isLTR(activity)) {
            (mNowX - mTouchStartX).toInt()
        } else {
            (mTouchStartX - mNowX).toInt()
        }
        //***更新视图的第二步
        mFloatViewParams.marginStart = rightOffset + initStartMargin
        mFloatViewParams.topMargin = (mNowY - mTouchStartY).toInt() + initTopMargin
        // Clamps before the params are applied, so the logo never leaves the screen during a drag.
        viewMoveRestrict()
        layoutParams = mFloatViewParams
    }

    private fun viewMoveRestrict() {
        // Keeps marginStart within 0..width − logoSize and topMargin within 0..height − logoSize.
        val logoSize = DisPlayUtil.toDp(activity, mFloatLogo.getParams().getLogoSize())
        when {
            mFloatViewParams.marginStart > mScreenWidth - logoSize -> mFloatViewParams.marginStart = mScreenWidth - logoSize
            mFloatViewParams.marginStart <= 0 -> mFloatViewParams.marginStart = 0
        }
        when {
            mFloatViewParams.topMargin >= mScreenHeight - logoSize -> mFloatViewParams.topMargin =
                mScreenHeight - logoSize
            mFloatViewParams.topMargin <= 0 -> mFloatViewParams.topMargin = 0
        }
    }

    //***外部调用的生命周期函数
    fun destroy() {
        // hide already disposes the watcher and cancels the timer. destroy then detaches the root
        // and stops the orientation listener.
        hide()
        removeRootViewFromDecorView()
        clearAnimation()
        mFloatLogo.clearAnimation()
        mHiddenBar.clearAnimation()
        mIsCling = false
        // The chain sets mIsCling, mIsMove and mIsShowing to false.
        mIsMove = mIsCling
        mIsShowing = mIsMove
        orientationEventListener?.disable()
        removeRunnable()
    }

    //***隐藏
    fun hide() {
        // Clears the bar, timer and state, and drops the watcher. The view stays attached, so show
        // can bring it back.
        hideBar()
        removeRunnable()
        mIsMove = false
        mIsShowing = false
        visibility = GONE
        mFloatLogo.hide()
        disposeWatcher()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogHelper.d(TAG, "onConfigurationChanged")
        // A logo closed through the hidden bar stays hidden across rotations.
        if (mPresenter.isCloseUntilNextOpen()) {
            return
        }
        // show posts the timer, so it is removed here and posted again at the end, after the
        // layout is recomputed.
        show()
        removeRunnable()
        getScreenSize()
        val logoSize = DisPlayUtil.toDp(activity, mFloatLogo.getParams().getLogoSize())
        // lastTopMargin holds marginStart, and lastEndMargin holds topMargin.
        val lastTopMargin = mFloatViewParams.marginStart
        val lastEndMargin = mFloatViewParams.topMargin
        var nowTopMargin = lastEndMargin
        // A top margin beyond the new height moves to the bottom. Example: 1500 with new height
        // 1080 and logo 150 gives 930.
        if (lastEndMargin > mScreenHeight) {
            nowTopMargin = mScreenHeight - logoSize
        }
        //屏幕方向改变后，位置改变
        val orientation = newConfig.orientation
        // Both orientations act the same. The right side snaps to the new right edge, and the left
        // side keeps its old marginStart. Any other orientation value keeps the existing margins.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mPosition == 2) {
                mFloatViewParams.marginStart = mScreenWidth - logoSize
                mFloatViewParams.topMargin = nowTopMargin
            } else {
                mFloatViewParams.marginStart = lastTopMargin
                mFloatViewParams.topMargin = nowTopMargin
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mPosition == 2) {
                mFloatViewParams.marginStart = mScreenWidth - logoSize
                mFloatViewParams.topMargin = nowTopMargin
            } else {
                mFloatViewParams.marginStart = lastTopMargin
                mFloatViewParams.topMargin = nowTopMargin
            }
        }
        layoutParams = mFloatViewParams
        //***新的回调
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)
    }


    /**
     * Latest raw touch coordinates, which updateViewPosition reads.
     */
    private var mNowX = 0f
    private var mNowY = 0f


    /**
     * Always returns true, so this view receives the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        this.mNowX = event.rawX
        this.mNowY = event.rawY
        val action = event.action
        // Cancels the half-hide timer and records the start point and margins for the drag.
        if (action == MotionEvent.ACTION_DOWN) {
            //***取消贴边计时
            removeRunnable()

            //***操作初始化
            mIsMove = false
            mTouchStartX = event.rawX
            mTouchStartY = event.rawY

            //记录当前位置
            initStartMargin = mFloatViewParams.marginStart
            initTopMargin = mFloatViewParams.topMargin

        } else if (action == MotionEvent.ACTION_MOVE) {
            //***执行移动和显示操作
            mMoveStartY = -1
            mMoveEndY = -1
            showBar()
            //***透明状态解除
            mFloatLogo.setState(1)
            mIsMove = true
            //***最重要的移动操作
            updateViewPosition()
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The side must be judged before the drop check, because isHideLogo may end the
            // gesture here without snapping or saving.
            judgeLogoPosition()
            if (isHideLogo()) {
                return true
            }
            //***贴边并重新计时
            val wasCling = mIsCling
            // May reset mIsCling to false, so wasCling keeps the state from before.
            suspendMoveEnd()

            //***隐藏操作
            hideBar()

            //***操作重置
            mIsMove = false
            // CANCEL can also count as a tap. handleLogoClick sees the half-hidden state from
            // before suspendMoveEnd.
            if (!isOverSmallDistance(event)) {
                // For a tap, the snapped position is still saved and the timer restarted before
                // the click is handled.
                mIsCling = wasCling
                handleLogoClick()
            }
        }
        return true
    }

    override fun onViewSizeChanged(view: View, w: Int, h: Int) {
        // Only the width is updated, and the height stays as measured. While shown, the logo snaps
        // again against the new width.
        mScreenWidth = w
        if (!mIsShowing) {
            return
        }
        suspendMoveEnd()
    }

    fun setLogoRedPointState() {
        // The presenter decides the red-dot state from functionInfo.
        mFloatLogo.setRedPointState(mPresenter.getLogoRedPointState(functionInfo))
    }

    //***显示
    fun show() {
        // Cancelling first keeps a single pending half-hide callback.
        removeRunnable()
        visibility = VISIBLE
        setLogoRedPointState()
        mFloatLogo.setState(1)
        mIsCling = false
        mIsShowing = true
        mFloatLogo.show()
        // The logo half-hides CLING_TIME after being shown unless the user touches it first.
        handler.postDelayed(clingBoundaryRunnable, CLING_TIME)
        //***初始化watcher
        initWatcher()
        //贴边动画
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY) // start和end 进行了调转 实现从下到上的滑动
            // The pending slide is cleared so it plays only once.
            mMoveStartY = -1
            mMoveEndY = -1
        }
    }

}
