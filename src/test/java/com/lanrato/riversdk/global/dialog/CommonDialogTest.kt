package com.lanrato.riversdk.global.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ButtonClickListener
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.global.firebase.GlobalNoticePermDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The SDK's own dialogs show with their texts from the packaged resources, and their buttons
 * reach the listeners.
 */
@RunWith(RobolectricTestRunner::class)
class CommonDialogTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun text(dialog: Dialog, id: String): String =
        dialog.findViewById<TextView>(ResourceUtils.getResourceId(activity, id)).text.toString()

    @Test
    fun commonDialogShowsItsTextsAndConfirms() {
        var confirmed = false
        val dialog = CommonDialog(activity).setTitleContent("Title").setMessageContent("Message")
            .setConfirmListener(object : DialogParams.IConfirmListener {
                override fun onConfirm() {
                    confirmed = true
                }
            })
        dialog.show()

        assertTrue(dialog.isShowing)
        assertEquals("Title", text(dialog, "tv_sdk_dialog_title"))
        assertEquals("Message", text(dialog, "tv_sdk_dialog_content"))
        // Button texts left unset come from the string resources.
        assertEquals("Confirm", text(dialog, "btn_dialog_confirm"))
        assertEquals("Cancel", text(dialog, "btn_dialog_cancel"))
        dialog.findViewById<TextView>(ResourceUtils.getResourceId(activity, "btn_dialog_confirm")).performClick()
        assertTrue(confirmed)
    }

    @Test
    fun noticePermissionDialogShowsItsTextsAndConfirms() {
        var confirmed = false
        // Built as GlobalDialog.showPermissionDialog builds it, the listener set after the dialog.
        val builder = NoticePermissionDialog.Builder()
        builder.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title")
        builder.content = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content")
        builder.btnText = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text")
        val dialog = GlobalNoticePermDialog(activity, builder)
        builder.clickListener = object : ButtonClickListener() {
            override fun onConfirm() {
                confirmed = true
            }

            override fun onCancel() {}
        }
        dialog.show()

        assertEquals("Turn on notifications", text(dialog, "tv_title"))
        assertEquals("Turn on", text(dialog, "btn_commit"))
        dialog.findViewById<TextView>(ResourceUtils.getResourceId(activity, "btn_commit")).performClick()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)
    }
}
