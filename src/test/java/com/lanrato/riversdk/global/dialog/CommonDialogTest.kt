/*
 * Builds the notice-permission dialog from three packaged string resources and shows it on a
 * Robolectric activity. The test then checks the title and button texts on screen, clicks the
 * button, and expects the confirm callback to have run and the dialog to be dismissed.
 */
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
 * The notice-permission dialog shows with its texts from the packaged resources, and its button
 * reaches the listener. (The common dialog is shown through the SDK's own code in
 * com.lanrato.sdk.web.DialogsTest.)
 */
@RunWith(RobolectricTestRunner::class)
class CommonDialogTest {

    /**
     * Robolectric builds and resumes this activity through setup(). It is the context for both the
     * resource lookups and the dialog.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Finds the view id by its resource name through ResourceUtils, so the test needs no generated
     * R class. A name with no matching view ends the test with an exception, not an assertion
     * message.
     */
    private fun text(dialog: Dialog, id: String): String =
        dialog.findViewById<TextView>(ResourceUtils.getResourceId(activity, id)).text.toString()

    @Test
    fun noticePermissionDialogShowsItsTextsAndConfirms() {
        var confirmed = false
        // Built as GlobalDialog.showPermissionDialog builds it, the listener set after the dialog.
        val builder = NoticePermissionDialog.Builder()
        builder.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title")
        builder.content = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content")
        builder.btnText = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text")
        val dialog = GlobalNoticePermDialog(activity, builder)
        // The listener is set on the builder only after the dialog is constructed. The check on
        // confirmed below proves that a listener set this late is still the one the button calls.
        builder.clickListener = object : ButtonClickListener() {
            override fun onConfirm() {
                confirmed = true
            }

            // Left empty because the test only exercises the confirm path.
            override fun onCancel() {}
        }
        dialog.show()

        // The expected English texts are those the packaged strings read above must hold, so
        // changing a string resource makes this fail.
        assertEquals("Turn on notifications", text(dialog, "tv_title"))
        assertEquals("Turn on", text(dialog, "btn_commit"))
        // Clicks the same btn_commit view whose text was just checked.
        dialog.findViewById<TextView>(ResourceUtils.getResourceId(activity, "btn_commit")).performClick()
        assertTrue(confirmed)
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing)
    }
}
