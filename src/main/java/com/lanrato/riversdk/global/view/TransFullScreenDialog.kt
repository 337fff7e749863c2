/*
 * Shows a dialog that cannot be canceled, with an empty view as its content and a full-screen
 * window with a transparent background. A click on that view passes the dialog to the callback.
 * Back presses and outside touches do not close it, so the callback decides when it is dismissed.
 */
package com.lanrato.riversdk.global.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

class TransFullScreenDialog(context: Context, callback: Callback?) : Dialog(context) {

    init {
        val view = View(context)
        setContentView(view)
        setWindowFullScreen()
        setCancelable(false)
        view.setOnClickListener { callback?.onTouch(this) }
    }

    private fun setWindowFullScreen() {
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        val params = window?.attributes
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }
}
