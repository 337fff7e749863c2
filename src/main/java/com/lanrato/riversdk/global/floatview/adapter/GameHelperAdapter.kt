/*
 * Binds a list of MenuFunctionInfo items to rows of an inflated "g1_sdk_game_helper_item" layout,
 * each showing a name, an icon and a red dot. The text, layout and view ids are all looked up by
 * name through ResourceUtils. Each bind sets the name from the app language, shows the dot by
 * flag, loads or clears the icon with Glide, and, only when a listener was given, routes row
 * clicks to it with the item and its current position.
 */
package com.lanrato.riversdk.global.floatview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.floatview.listener.OnItemClickListener

class GameHelperAdapter(
    private val context: Context,
    private val data: List<MenuFunctionInfo>,
    private val listener: OnItemClickListener<MenuFunctionInfo>?
) : RecyclerView.Adapter<GameHelperAdapter.GameHelperHolder>() {

    override fun getItemCount() = data.size

    override fun onBindViewHolder(gameHelperHolder: GameHelperHolder, position: Int) {
        // The item is read through the holder's adapter position, not the position argument.
        val bean = data[gameHelperHolder.adapterPosition]
        // The fallback name is set first, so it stays when there is no language table or its entry
        // for the current app language is empty.
        gameHelperHolder.tvFunctionName.text = bean.FUNCTION_LANG_NAME_CHOOSE
        bean.FUNCTION_LANG_NAME?.let {
            val name = it[UserInformation.getInstance().getAppLanguage()]
            if (StringUtils.isNotEmpty(name)) {
                gameHelperHolder.tvFunctionName.text = name
            }
        }
        // Only the exact string "1" shows the dot; null or any other value hides it.
        gameHelperHolder.ivRedPoint.visibility = if ("1" == bean.HAS_RED_POINT) View.VISIBLE else View.GONE
        if (StringUtils.isNotEmpty(bean.FUNCTION_ICON)) {
            // The row background drawable serves as the placeholder while the icon URL loads.
            val drawable = context.resources.getDrawable(
                ResourceUtils.getDrawableId(context, "g1_sdk_game_helper_item_bg")
            )
            Glide.with(context)
                .load(bean.FUNCTION_ICON)
                .apply(RequestOptions().placeholder(drawable))
                .into(gameHelperHolder.ivFunctionLogo)
        } else {
            // Clearing stops any earlier load into this recycled view, so a row with no icon does
            // not keep the previous item's image.
            Glide.with(context).clear(gameHelperHolder.ivFunctionLogo)
        }
        listener?.let { listener ->
            gameHelperHolder.itemView.setOnClickListener {
                // The position is read at click time, so it reflects where the row sits then.
                listener.onItemClick(gameHelperHolder.itemView, bean, gameHelperHolder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) = GameHelperHolder(
        context, LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(context, "g1_sdk_game_helper_item"), viewGroup, false
        )
    )

    class GameHelperHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Each view id is resolved by name at run time.
        var tvFunctionName: TextView = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_funciton_name"))
        var ivFunctionLogo: ImageView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_function_logo"))
        var ivRedPoint: ImageView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"))
    }
}
