/*
 * Holds the settings for one dialog in a mutable data class, with a default for each field so a
 * caller sets only what differs. The nested listener interfaces and enums are the types of its
 * callback, alignment and button-style fields. Nothing here acts on them.
 */
package com.lanrato.riversdk.global.dialog

import android.graphics.drawable.Drawable
import android.view.View

/**
 * @description dialog参数
 */
data class DialogParams(
    /**标题文字颜色*/
    var titleColor: Int = 0,

    /**图标资源id*/
    var iconResId: Int = 0,

    /**图标 Drawable*/
    var iconDrawable: Drawable? = null,

    /**标题内容*/
    var titleContent: String = "",

    /**标题是否加粗（true：加粗，false非加粗），默认不加粗*/
    var titleBold: Boolean = false,

    /**消息内容*/
    var messageContent: String = "",

    /**行间距*/
    var lineSpacing: Float = 0f,

    /**消息内容颜色*/
    var messageColor: Int = 0,

    /**消息内容字体大小*/
    var messageSize: Float = 0f,

    /**文字对齐*/
    var textGravity: TextGravity = TextGravity.CENTER,

    /**高亮文本*/
    var highLightText: String = "",

    /**自定义视图*/
    var customContentView: View? = null,

    /**标签文本*/
    var labelContent: String = "",

    /**确认按钮文本*/
    var confirmContent: String = "",

    /**取消按钮文本*/
    var cancelContent: String = "",

    /**底部提示内容*/
    var bottomTipsContent: String = "",

    /**按钮样式*/
    var buttonStyle: ButtonStyle = ButtonStyle.BOTH,

    /**确认按钮回调*/
    var confirmListener: IConfirmListener? = null,

    /**取消按钮回调*/
    var cancelListener: ICancelListener? = null,

    /**关闭按钮回调*/
    var closeListener: ICloseListener? = null,

    /**是否显示关闭按钮*/
    var showCloseBtn: Boolean = false,

    /**确认按钮是否可点击*/
    var confirmBtnClickable: Boolean = true
) {

    /**
     * Type of cancelListener. That field defaults to null, so a caller may leave it unset.
     */
    interface ICancelListener {
        fun onCancel()
    }

    /**
     * Type of confirmListener, which is nullable like the other two callback fields.
     */
    interface IConfirmListener {
        fun onConfirm()
    }

    /**
     * Type of closeListener. The separate showCloseBtn flag defaults to false.
     */
    interface ICloseListener {
        fun onClose()
    }

    /**
     * Values for textGravity, which defaults to CENTER.
     */
    enum class TextGravity {
        START, CENTER, END
    }

    /**
     * Values for buttonStyle, which defaults to BOTH.
     */
    enum class ButtonStyle {
        BOTH,           //取消与确定
        ONLY_CONFIRM,   //仅有确定
        ONLY_CANCEL     //仅有取消
    }

}
