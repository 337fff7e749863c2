/*
 * Backs a list view of saved accounts, showing each UserInfo's username next to a delete icon.
 * getView reuses recycled rows through a CellHolder kept in the view's tag, so inflation and id
 * lookups happen only for new rows. Tapping a delete icon removes that entry from the list passed
 * to the constructor, in place. It then refreshes the view and notifies the optional callback,
 * which also hears when the list becomes empty.
 */
package com.lanrato.riversdk.global.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserInfo

class AccountListAdapter(
    private val context: Context,
    private val accountList: MutableList<UserInfo>,
    // 某个子项被删除时的回调接口
    private val callback: OnDeleteCallback?
) : BaseAdapter() {


    override fun getCount(): Int {
        return accountList.size
    }

    override fun getItem(position: Int): UserInfo {
        return accountList[position]
    }

    /**
     * Ids are positions, so after a removal every later row takes a new id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var newView = convertView
        val cellHolder: CellHolder
        if (convertView == null) {
            newView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_login_item_account_list"), null)
            cellHolder = CellHolder()
            cellHolder.tvAccount =
                newView.findViewById(ResourceUtils.getResourceId(context, "tvAccount"))
            cellHolder.ivDelete =
                newView.findViewById(ResourceUtils.getResourceId(context, "ivDelete"))
            newView.tag = cellHolder
        } else {
            // This cast assumes every recycled view came from this adapter with a CellHolder set
            // as its tag.
            cellHolder = convertView.tag as CellHolder
        }
        cellHolder.tvAccount?.text = accountList[position].getUsername()
        cellHolder.ivDelete?.setOnClickListener {
            // The position is the one captured when the row was bound. With [a, b, c], tapping b
            // removes index 1, leaving [a, c]. notifyDataSetChanged then rebinds c at position 1
            // with a fresh listener.
            val removeUserInfo = accountList.removeAt(position)
            notifyDataSetChanged()
            // 执行删除子项的回调
            callback?.delete(removeUserInfo)
            // 如果列表删完全部子项，执行empty回调
            if (accountList.isEmpty()) {
                // The empty callback fires after delete, only once the last entry is gone.
                callback?.empty()
            }
        }
        // Both branches leave newView non-null, either inflated or the recycled convertView.
        return newView!!
    }

    private class CellHolder {
        var tvAccount: TextView? = null
        var ivDelete: ImageView? = null
    }

    interface OnDeleteCallback {
        fun delete(userInfo: UserInfo)
        fun empty()
    }
}
