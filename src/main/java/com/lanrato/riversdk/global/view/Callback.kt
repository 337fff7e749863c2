/*
 * Receives the dialog whose content view was clicked, sent by TransFullScreenDialog.
 */
package com.lanrato.riversdk.global.view

import android.app.Dialog

interface Callback {
    fun onTouch(dialog: Dialog?)
}
