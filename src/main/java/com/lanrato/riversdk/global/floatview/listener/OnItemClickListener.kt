/*
 * Callback for item clicks, typed by the clicked item.
 */
package com.lanrato.riversdk.global.floatview.listener

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(view: View, bean: T, position: Int)
}
