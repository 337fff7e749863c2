/*
 * A chainable dialog that records every setting in a DialogParams object and applies them to its
 * inflated views only when show() runs. Each setter writes one field and returns the same
 * instance, so calls can be chained before show(). The view fields are bound in onCreate through
 * initView. show() first calls super.show(), then fills unset colours, size and button texts from
 * resources, and then pushes every parameter into the views. Any exception while applying is
 * caught and printed, so a failure partway leaves the dialog shown with only the earlier steps
 * applied.
 */
package com.lanrato.riversdk.global.dialog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * 通用弹框
 */
class CommonDialog
/**
 * 构造通用弹框
 *
 * @param contextDialog 上下文
 * @param themeResId style资源id
 */
constructor(private val contextDialog: Context, themeResId: Int = ResourceUtils.getStyleId(contextDialog, "g1_common_dialog_style")) : BaseDialog(contextDialog, themeResId) {

    // 对话框参数
    private var mDialogParams : DialogParams = DialogParams()

    // 顶部图标
    private lateinit var mIconView : ImageView

    // 关闭按钮
    private lateinit var mCloseView : ImageView

    // 标题内容控件
    private lateinit var mTitleText : TextView

    // 对话框内容
    private lateinit var mContentText : TextView

    // 内容父布局
    private lateinit var mContentLayout : View

    // 确认按钮
    private lateinit var mConfirmBtn : Button

    // 取消按钮
    private lateinit var mCancelBtn : Button

    // 自定义布局
    private lateinit var mCustomView : View

    // 内容距离顶部距离
    private val DIALOG_CONTENT_MARGIN_TOP = "g1_dp_20"

    // 内容默认字体大小
    private val DIALOG_CONTENT_DEFAULT_SIZE = "g1_sp_12"

    // Resolves the layout and each child id by resource name through ResourceUtils rather than
    // generated R constants. The eight lateinit view fields are assigned only here, so no method
    // may touch them before this has run.
    private fun initView() {
        val dialogView = View.inflate(contextDialog, ResourceUtils.getLayoutId(contextDialog, "g1_sdk_dialog_common_layout"), null)
        setContentView(dialogView)
        // Both outside touches and the back key are disabled, and the confirm and cancel handlers
        // in show() never call dismiss(). The dialog therefore closes only through the close icon
        // or through code that calls dismiss().
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        mIconView = dialogView.findViewById(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_icon"))
        mCloseView = dialogView.findViewById(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_close"))
        mTitleText = dialogView.findViewById(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_title"))
        mContentText = dialogView.findViewById(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_content"))
        mContentLayout = dialogView.findViewById(ResourceUtils.getResourceId(contextDialog, "ll_sdk_dialog_content"))
        mConfirmBtn = dialogView.findViewById(ResourceUtils.getResourceId(contextDialog, "btn_dialog_confirm"))
        mCancelBtn = dialogView.findViewById(ResourceUtils.getResourceId(contextDialog, "btn_dialog_cancel"))
        mCustomView = dialogView.findViewById(ResourceUtils.getResourceId(contextDialog, "layout_sdk_custom_view"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView has to run after super.onCreate so that setContentView and the findViewById
        // lookups work on the created dialog window.
        initView()
    }

    /**
     * 对话框底部小字描述
     */
    fun setBottomTipsContent(tipsContent: String): CommonDialog {
        // Only stored in the params; show() never reads bottomTipsContent.
        mDialogParams.bottomTipsContent = tipsContent
        return this
    }

    /**
     * 设置按钮类型
     *
     * @param buttonStyle 按钮显示类型
     */
    fun setButtonStyle(buttonStyle: DialogParams.ButtonStyle): CommonDialog {
        // show() treats BOTH and ONLY_CONFIRM explicitly, and every other value shows only the
        // cancel button.
        mDialogParams.buttonStyle = buttonStyle
        return this
    }

    /**
     * 取消按钮内容
     *
     * @param content 内容
     */
    fun setCancelContent(content: String): CommonDialog {
        mDialogParams.cancelContent = content
        return this
    }

    /**
     * 取消按钮监听
     *
     * @param listener 取消按钮监听
     */
    fun setCancelListener(listener: DialogParams.ICancelListener?): CommonDialog {
        mDialogParams.cancelListener = listener
        return this
    }

    /**
     * 关闭按钮监听
     *
     * @param listener 关闭按钮监听
     */
    fun setCloseListener(listener: DialogParams.ICloseListener): CommonDialog {
        mDialogParams.closeListener = listener
        return this
    }

    /**
     * 设置确认按钮是否可用
     *
     * @param isClickable true(可用) false(不可用)
     */
    fun setConfirmBtnClickable(isClickable: Boolean): CommonDialog {
        // Applied after the confirm click listener is attached in show(). Attaching a listener
        // marks a view clickable, so this order is what lets false take effect.
        mDialogParams.confirmBtnClickable = isClickable
        return this
    }

    /**
     * 确认按钮内容
     *
     * @param content 内容
     */
    fun setConfirmContent(content: String): CommonDialog {
        mDialogParams.confirmContent = content
        return this
    }

    /**
     * 确认按钮监听
     *
     * @param listener 确认按钮监听
     */
    fun setConfirmListener(listener: DialogParams.IConfirmListener?): CommonDialog {
        mDialogParams.confirmListener = listener
        return this
    }

    /**
     * 对话框自定义内容view
     *
     * @param view 自定义View
     */
    fun setCustomContentView(view: View?): CommonDialog {
        // A non-null view replaces the standard content area entirely; passing null leaves the
        // title, message and highlight area in use.
        mDialogParams.customContentView = view
        return this
    }

    /**
     * 高亮显示内容
     *
     * @param highLightText 内容
     */
    fun setHighLightText(highLightText: String): CommonDialog {
        mDialogParams.highLightText = highLightText
        return this
    }

    /**
     * 对话框顶部图标
     *
     * @param iconDrawable 图标Drawable
     */
    fun setIconDrawable(iconDrawable: Drawable?): CommonDialog {
        // If both a drawable and a resource id are set, show() applies the id first and then the
        // drawable, so the drawable is what appears.
        mDialogParams.iconDrawable = iconDrawable
        return this
    }

    /**
     * 对话框顶部图标
     *
     * @param iconResId 图标资源
     */
    fun setIconResId(iconResId: Int): CommonDialog {
        mDialogParams.iconResId = iconResId
        return this
    }

    /**
     * 大类名
     *
     * @param labelContent 内容
     */
    fun setLabelContent(labelContent: String): CommonDialog {
        mDialogParams.labelContent = labelContent
        return this
    }

    /**
     * 设置提示内容的颜色
     *
     * @param color 颜色色值
     */
    fun setMessageColor(color: Int): CommonDialog {
        // Zero is read by show() as "not set" and replaced by the configured text colour. Fully
        // transparent black, whose int value is 0, cannot be chosen this way.
        mDialogParams.messageColor = color
        return this
    }

    /**
     * 设置对话框内容
     *
     * @param message 对话框内容
     */
    fun setMessageContent(message: String): CommonDialog {
        mDialogParams.messageContent = message
        return this
    }

    /**
     * 设置内容对齐方式
     *
     * @param textGravity 对齐方式
     */
    fun setMessageGravity(textGravity: DialogParams.TextGravity): CommonDialog {
        mDialogParams.textGravity = textGravity
        return this
    }

    /**
     * 设置内容行间距
     *
     * @param lineSpacing 间距大小
     */
    fun setMessageLineSpacing(lineSpacing: Float): CommonDialog {
        mDialogParams.lineSpacing = lineSpacing
        return this
    }

    /**
     * 设置提示内容大小
     *
     * @param size 内容大小
     */
    fun setMessageSize(size: Float): CommonDialog {
        // The size is given in pixels because show() applies it with COMPLEX_UNIT_PX. Any value
        // below 1, for example 0.5f, is replaced by the default dimension.
        mDialogParams.messageSize = size
        return this
    }

    /**
     * 是否显示关闭按钮
     *
     * @param isShow true(显示) false(不显示)
     */
    fun setShowCloseBtn(isShow: Boolean): CommonDialog {
        mDialogParams.showCloseBtn = isShow
        return this
    }

    /**
     * 设置提示标题是否加粗
     *
     * @param isBold true(加粗) false(不加粗)
     */
    fun setTitleBold(isBold: Boolean): CommonDialog {
        // Only true has an effect; show() never resets the typeface when this is false.
        mDialogParams.titleBold = isBold
        return this
    }

    /**
     * 设置提示标题的颜色
     *
     * @param color 颜色色值
     */
    fun setTitleColor(color: Int): CommonDialog {
        mDialogParams.titleColor = color
        return this
    }

    /**
     * 设置对话框标题
     *
     * @param content 对话框标题
     */
    fun setTitleContent(content: String): CommonDialog {
        mDialogParams.titleContent = content
        return this
    }

    /**
     * 显示对话框
     */
    override fun show() {
        try {
            // This runs first because show() reads the view fields right after. They stay
            // uninitialized until onCreate has run initView.
            super.show()
            // 设置标题默认颜色色值
            if (mDialogParams.titleColor == 0) {
                // Defaults are written back into mDialogParams, so a later show() keeps them
                // instead of resolving them again.
                mDialogParams.titleColor = contextDialog.resources.getColor(ResourceUtils.getColorId(contextDialog, "g1_sdk_text_color_config"))
            }
            // 设置内容默认颜色色值
            if (mDialogParams.messageColor == 0) {
                mDialogParams.messageColor = contextDialog.resources.getColor(ResourceUtils.getColorId(contextDialog, "g1_sdk_text_color_config"))
            }
            // 设置内容默认大小
            if (mDialogParams.messageSize < 1) {
                // getDimension returns pixels, which matches the pixel unit that setTextSize uses
                // below.
                mDialogParams.messageSize = contextDialog.resources.getDimension(ResourceUtils.getDimenId(contextDialog, DIALOG_CONTENT_DEFAULT_SIZE))
            }
            // 确认按钮默认文案
            if (TextUtils.isEmpty(mDialogParams.confirmContent)) {
                // An empty or unset confirm text is replaced by a string resource. The isEmpty
                // checks further down can then only skip a text if that resource itself is empty.
                mDialogParams.confirmContent = ResourceUtils.getString(contextDialog, "r1_sdk_confirm")
            }
            // 取消按钮默认文案
            if (TextUtils.isEmpty(mDialogParams.cancelContent)) {
                mDialogParams.cancelContent = ResourceUtils.getString(contextDialog, "g1_sdk_cancel_text")
            }

            // 设置对话框顶部图标
            if (mDialogParams.iconResId != 0 || mDialogParams.iconDrawable != null) {
                if (mDialogParams.iconResId != 0) {
                    mIconView.setImageResource(mDialogParams.iconResId)
                }
                if (mDialogParams.iconDrawable != null) {
                    mIconView.setImageDrawable(mDialogParams.iconDrawable)
                }
                mIconView.visibility = View.VISIBLE
                // 调整content区域顶部间距
                var params : ViewGroup.LayoutParams = mContentText.layoutParams
                // The cast requires the message text to sit directly inside a FrameLayout. With
                // any other parent it throws, and the catch block stops every later step.
                val frameLayoutParams = params as FrameLayout.LayoutParams
                // The extra top margin is applied only when an icon is shown. Without an icon, the
                // layout's own margin stays.
                frameLayoutParams.topMargin = contextDialog.resources.getDimension(ResourceUtils.getDimenId(contextDialog, DIALOG_CONTENT_MARGIN_TOP)).toInt()
                mContentText.layoutParams = frameLayoutParams
            }

            // 关闭按钮
            if (mDialogParams.showCloseBtn) {
                mCloseView.visibility = View.VISIBLE
                // The listener is attached only when the button is shown. When showCloseBtn is
                // false, the icon keeps whatever visibility the layout gives it.
                mCloseView.setOnClickListener {
                    // The dialog is dismissed before onClose runs, so the callback sees it already
                    // closed.
                    dismiss()
                    if (mDialogParams.closeListener != null) {
                        mDialogParams.closeListener!!.onClose()
                    }
                }
            }

            // 对话框标题
            mTitleText.text = mDialogParams.titleContent
            // A null or empty title hides the title view, so it takes no space in the layout.
            mTitleText.visibility = if (TextUtils.isEmpty(mDialogParams.titleContent)) View.GONE else View.VISIBLE
            mTitleText.setTextColor(mDialogParams.titleColor)

            // 设置是否标题加粗
            if (mDialogParams.titleBold) {
                mTitleText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }

            // 对话框内容
            mContentText.text = mDialogParams.messageContent

            // Same rule as the title: empty message text collapses the message view.
            mContentText.visibility = if (TextUtils.isEmpty(mDialogParams.messageContent)) View.GONE else View.VISIBLE
            mContentText.setTextColor(mDialogParams.messageColor)
            mContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDialogParams.messageSize)
            //设置内容行间距
            if (mDialogParams.lineSpacing != 0f){
                // The first argument is extra pixels added to each line and the multiplier stays
                // at 1. For example, 6f adds 6 px on top of the normal line height.
                mContentText.setLineSpacing(mDialogParams.lineSpacing, 1f)
            }
            // 设置内容文本对齐方式
            if (mDialogParams.textGravity == DialogParams.TextGravity.CENTER) {
                // Only CENTER, START and END change the gravity. Any other value keeps the gravity
                // set in the layout.
                mContentText.gravity = Gravity.CENTER
            } else if (mDialogParams.textGravity == DialogParams.TextGravity.START) {
                mContentText.gravity = Gravity.START
            } else if (mDialogParams.textGravity == DialogParams.TextGravity.END) {
                mContentText.gravity = Gravity.END
            }

            // 确认按钮
            if (!TextUtils.isEmpty(mDialogParams.confirmContent)) {
                mConfirmBtn.text = mDialogParams.confirmContent
            }
            // The click only forwards to the listener, and nothing happens if it is null. Closing
            // the dialog is left to the caller.
            mConfirmBtn.setOnClickListener { if (mDialogParams.confirmListener != null) mDialogParams.confirmListener!!.onConfirm() }
            mConfirmBtn.isClickable = mDialogParams.confirmBtnClickable

            // 取消按钮
            if (!TextUtils.isEmpty(mDialogParams.cancelContent)) {
                mCancelBtn.text = mDialogParams.cancelContent
            }
            // Like confirm, cancel does not dismiss the dialog itself.
            mCancelBtn.setOnClickListener { if (mDialogParams.cancelListener != null) mDialogParams.cancelListener!!.onCancel() }

            // 按钮显示类型
            if (mDialogParams.buttonStyle == DialogParams.ButtonStyle.BOTH) {
                // The visibility is set for both buttons in every branch, so a changed buttonStyle
                // takes effect on the next show().
                mConfirmBtn.visibility = View.VISIBLE
                mCancelBtn.visibility = View.VISIBLE
            } else if (mDialogParams.buttonStyle == DialogParams.ButtonStyle.ONLY_CONFIRM) {
                mConfirmBtn.visibility = View.VISIBLE
                mCancelBtn.visibility = View.GONE
            } else {
                mConfirmBtn.visibility = View.GONE
                mCancelBtn.visibility = View.VISIBLE
            }

            // Only a non-null custom view changes these areas. Once replaced, the content layout
            // stays hidden even if the custom view is later set to null and the dialog is shown
            // again.
            if (mDialogParams.customContentView != null) {
                // The standard content area is hidden and the custom container is shown in its
                // place.
                mContentLayout.visibility = View.GONE
                mCustomView.visibility = View.VISIBLE
                (mCustomView as ViewGroup).removeAllViews()
                (mCustomView as ViewGroup).addView(mDialogParams.customContentView)
            }
        } catch (e: Exception) {
            // Errors are only printed, so a caller never learns that applying the parameters
            // failed.
            e.printStackTrace()
        }

    }

}
