/*
 * Wraps an inflated hidden-bar layout in a FrameLayout and keeps the inner area found by the name
 * "rl_content". Callers can read sizes and switch that area's background between a named drawable
 * and transparent. Sizes are measured values, so they stay zero until a measure pass has run.
 */
package com.lanrato.riversdk.global.floatview.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.lanrato.riversdk.common.utils.ResourceUtils

/**
 * 功能：悬浮窗隐藏栏视图
 */
class GlobalHiddenBar(context: Context) : FrameLayout(context) {
    private var mHiddenArea: View

    init {
        val layoutId = ResourceUtils.getLayoutId(context, "g1_sdk_floatview_hidden_bar")
        // Inflated without a parent, so the root's XML layout attributes are not applied; addView
        // gives it this FrameLayout's default params.
        val floatHiddenArea = inflate(context, layoutId, null)
        val id = ResourceUtils.getResourceId(context, "rl_content")
        mHiddenArea = floatHiddenArea.findViewById(id)
        addView(floatHiddenArea)
    }

    /**
     * Height of the whole bar, while getHiddenAreaWidth measures only the inner area.
     */
    val hiddenAreaHeight: Int
        get() = measuredHeight

    fun getHiddenAreaWidth(): Int {
        return mHiddenArea.measuredWidth
    }

    val hideView: View
        get() = mHiddenArea

    /**
     * 设置隐藏区域的背景色透明
     */
    fun hideBackground() {
        // A transparent colour replaces any drawable set by showBackground.
        mHiddenArea.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * 设置隐藏区域的背景色
     */
    fun showBackground() {
        // The drawable id is looked up by name again on each call.
        val id =
            ResourceUtils.getDrawableId(this.context, "g1_sdk_floatview_hidden_area_bg")
        mHiddenArea.setBackgroundResource(id)
    }
}
