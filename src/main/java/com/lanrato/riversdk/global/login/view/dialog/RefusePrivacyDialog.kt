/*
 * Shows a dialog telling the user they declined the privacy policy, with cancel and confirm
 * buttons that are the only way to close it. Construction inflates the layout, routes both buttons
 * through one fast-click guard built with this dialog as its click handler, and swaps in custom
 * message text when some is given. A click is tracked, then dismisses the dialog, and only after
 * that reports cancel or confirm to the optional listener.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener

/**
 * 隐私政策不同意时提示用户弹窗
 */
class RefusePrivacyDialog(
    private val activity: Activity,
    private val refuseContent: String?,
    private val clickListener: ButtonClickListener?
) : BaseDialog(activity), View.OnClickListener {
    /**
     * With no refuseContent, the message defined in the layout stays as it is.
     */
    constructor(activity: Activity, clickListener: ButtonClickListener?) : this(
        activity,
        null,
        clickListener
    )

    private val TAG = "RefusePrivacyDialog"

    private lateinit var tvRefuseContent: TextView
    private val btnCancel: Button
    private val btnConfirm: Button

    // 防止快速点击
    private val abortFastClickListener: OnAbortFastClickListener =
        object : OnAbortFastClickListener(2000, this) {
            // Clicks that the guard rejects are only logged by view id, so the dialog stays open
            // and the listener is not called.
            override fun onClickTooFast(v: View) {
                LogHelper.i(TAG, "onClickTooFast:${v.id}")
            }
        }

    init {
        val contentView =
            LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_refuse_privacy_layout"),
                null
            ).also {
                setContentView(it)
            }

        // 隐私不同意弹窗继续、取消按钮
        btnCancel = contentView.findViewById(ResourceUtils.getResourceId(context, "btn_cancel"))
        btnConfirm = contentView.findViewById(ResourceUtils.getResourceId(context, "btn_confirm"))
        // abortFastClickListener is declared above init, so its initializer has already run here;
        // declared below init, it would still be null at this point.
        btnCancel.setOnClickListener(abortFastClickListener)
        btnConfirm.setOnClickListener(abortFastClickListener)

        // 窗口窗口外不可点击，不可取消
        setCanceledOnTouchOutside(false)
        // Outside touches and back presses are both blocked, so only btnCancel or btnConfirm can
        // close the dialog.
        setCancelable(false)

        // 隐私提示内容
        tvRefuseContent =
            contentView.findViewById(ResourceUtils.getResourceId(context, "tv_refuse_content"))
        // Only text that StringUtils reports as non-empty replaces the layout's default message;
        // null or empty input keeps it.
        if (StringUtils.isNotEmpty(refuseContent)) {
            tvRefuseContent.text = refuseContent
        }

        // 设置窗口背景透明度，不影响窗口里面内容
        window?.run {
            attributes?.dimAmount = 0.4f // 设置背景透明度，其范围为[0.0-1.0]，0为完全透明，1为完全不透明
            // dimAmount only takes effect while FLAG_DIM_BEHIND is set, so both steps are needed
            // for the 0.4 dim.
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onClick(v: View) {
        // The click is tracked before the dialog is dismissed, for either button.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // Dismissal runs before the listener, so the dialog is already closing when onCancel or
        // onConfirm runs.
        dismiss()
        // Views are compared by identity; a click from any other view only dismisses, with no
        // callback.
        if (v == btnCancel) {
            clickListener?.onCancel()
        } else if (v == btnConfirm) {
            clickListener?.onConfirm()
        }
    }
}
