/*
 * init does all the wiring. It inflates and sets the layout, finds the four views by resource name
 * and gives each this dialog as its click listener; onClick then tells them apart by identity. The
 * two document links go to a GlobalLoginPresenter owned by this dialog and leave the dialog open.
 * Both buttons dismiss the dialog before calling the listener, and a null listener is allowed.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter

/**
 * 隐私协议弹窗: asks the user to agree to the terms of service and the privacy policy, each
 * opening in the web view. Agree or decline closes it and tells the listener onConfirm or
 * onCancel; back and outside taps don't close it.
 */
class GlobalPrivacyDialog(
    private val activity: Activity,
    private val clickListener: ButtonClickListener?
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style")), View.OnClickListener {

    /**
     * Only the two document links use it.
     */
    private val presenter = GlobalLoginPresenter()
    private val tvService: TextView
    private val tvPrivacy: TextView
    private val btnCancel: Button
    private val btnConfirm: Button

    init {
        val contentView = LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(context, "g1_sdk_privacy_dialog_layout"), null
        )
        setContentView(contentView)
        tvService = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_service"))
        tvPrivacy = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_privacy"))
        btnCancel = contentView.findViewById(ResourceUtils.getResourceId(context, "btn_cancel"))
        btnConfirm = contentView.findViewById(ResourceUtils.getResourceId(context, "btn_confirm"))
        tvService.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        // With neither outside taps nor back able to close it, the dialog ends only through one of
        // the two buttons, so the listener always hears either onConfirm or onCancel.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun onClick(v: View) {
        // Every click is reported, links and buttons alike, before it is handled.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            tvService -> presenter.openService(activity)
            tvPrivacy -> presenter.openPrivacy(activity)
            btnCancel -> {
                // The dialog is already closed when onCancel runs, and the same holds for
                // onConfirm below.
                dismiss()
                clickListener?.onCancel()
            }
            btnConfirm -> {
                dismiss()
                clickListener?.onConfirm()
            }
        }
    }
}
