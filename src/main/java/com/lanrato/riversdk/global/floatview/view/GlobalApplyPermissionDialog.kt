/*
 * Shows the overlay-permission prompt as a dialog that stays open on outside taps. It maps its
 * three clickable views to the cancel, confirm and never-show methods of one
 * PermissionDialogCallback. Each click is tracked first, then the dialog is dismissed, then the
 * matching listener method runs.
 */
package com.lanrato.riversdk.global.floatview.view

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.PermissionDialogCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * 功能：申请浮窗权限的弹窗
 */
internal class GlobalApplyPermissionDialog(
    context: Context,
    private val listener: PermissionDialogCallback,
) : BaseDialog(context), View.OnClickListener {
    private val ivClose: ImageView
    private val btnCommit: Button
    private val tvNeverShow: TextView

    init {
        // Layout and view ids are resolved by name through ResourceUtils, so resources with
        // exactly these names must exist in the host package.
        val layoutId =
            ResourceUtils.getLayoutId(context, "g1_sdk_floatview_apply_permission_dialog")
        val layout = LayoutInflater.from(context).inflate(layoutId, null)
        setContentView(layout)
        ivClose = layout.findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        btnCommit = layout.findViewById(ResourceUtils.getResourceId(context, "btn_commit"))
        tvNeverShow = layout.findViewById(ResourceUtils.getResourceId(context, "tv_never_show"))
        // Assigning flags replaces every existing paint flag with the underline flag alone, which
        // is why anti-aliasing is turned back on next.
        tvNeverShow.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        tvNeverShow.paint.isAntiAlias = true //抗锯齿
        ivClose.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
        tvNeverShow.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // Any clicked view closes the dialog, including a view that none of the branches below
        // match.
        dismiss()
        // Identity checks against the three stored views; any other view only gets tracked and
        // dismissed.
        if (v === ivClose) {
            listener.onCancel()
        } else if (v === btnCommit) {
            listener.onConfirm()
        } else if (v === tvNeverShow) {
            listener.onNeverShow()
        }
    }
}
