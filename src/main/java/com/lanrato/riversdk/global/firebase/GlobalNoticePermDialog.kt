/*
 * Builds a notice-permission dialog. It inflates its layout by resource name, dims the screen
 * behind it, and widens its content area when the title is too wide. initView binds the view
 * fields that NoticePermissionDialog declares, registers this object as the click listener for the
 * close icon and the commit button, and then calls adaptTitleTooLong. That method measures
 * mParams.title against a fixed dimension resource.
 */
package com.lanrato.riversdk.global.firebase

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog

/**
 *
 * Description : 自适应的提示框
 */
internal class GlobalNoticePermDialog(context: Context, params: NoticePermissionDialog.Builder) : NoticePermissionDialog(context, params), View.OnClickListener {
    private val TAG = "GlobalNoticePermDialog"

    init {
        // dimAmount has an effect only together with FLAG_DIM_BEHIND, which is set on the next
        // line.
        window?.attributes?.dimAmount = 0.4f
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun initView() {
        val contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_notice_permission_dialog"), null)
        setContentView(contentView)

        // Every view is found by id name through ResourceUtils, so the layout must define
        // tv_content, tv_title, btn_commit, iv_close_btn, iv_notice_icon and rl_content.
        tvContent = contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"))
        tvTitle = contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"))
        btnCommit = contentView.findViewById(ResourceUtils.getResourceId(mContext, "btn_commit"))

        ivCancel = contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"))
        ivNoticeIcon = contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_notice_icon"))

        ivCancel.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
        // rl_content must be a RelativeLayout for this cast; its width is what adaptTitleTooLong
        // changes.
        val rlRoot = contentView.findViewById<View>(ResourceUtils.getResourceId(mContext, "rl_content")) as RelativeLayout

        adaptTitleTooLong(rlRoot)
    }

    /**
     * 适应title过长的情况
     */
    private fun adaptTitleTooLong(rlRoot: RelativeLayout) {
        // An empty title skips all measuring and leaves the layout width unchanged.
        if (StringUtils.isNotEmpty(mParams.title)) {
            val paint = Paint()
            // The title is measured with a plain Paint whose text size is the g1_sp_18 dimension
            // in pixels.
            paint.textSize = context.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, "g1_sp_18")).toFloat()
            val titleLen = paint.measureText(mParams.title)
            val contentWidth = context.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, "g1_dp_205"))
            // For example, if the title measures 620px and g1_dp_205 resolves to 574px, the root
            // width becomes 620 plus DisPlayUtil.toDp(mContext, 5). Titles that fit leave the
            // width as the layout sets it.
            if (titleLen > contentWidth) {
                LogHelper.d(TAG, "adaptTitleTooLong titleLen:$titleLen contentWidth:$contentWidth")
                val paramsRoot = rlRoot.layoutParams
                // toInt drops the fractional pixels of the measured width before the margin is
                // added.
                paramsRoot.width = titleLen.toInt() + DisPlayUtil.toDp(mContext, 5)
                rlRoot.layoutParams = paramsRoot
            }
        }
    }
}
