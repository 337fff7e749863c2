/*
 * Holds the game-side button list parsed through Gson field names, where each button carries an
 * id, a unique button id, a red-point flag and a jump URL, and the outer list itself may be null.
 */
package com.lanrato.riversdk.global.gamebtn.model

import com.google.gson.annotations.SerializedName

/**
 * <p>
 * Description:游戏侧多个按钮的按钮列表
 * </p>
 *
 */
internal data class GameButtonList(val list: List<GameButton>?) {

    data class GameButton(
        @SerializedName("id")
        val id: Int, //id
        @SerializedName("gamebuttonid")
        val gameButtonId: Int,   //按钮唯一id
        @SerializedName("showredpoint")
        val showRedPoint: Boolean = false,  //是否在游戏侧显示红点
        @SerializedName("url")
        var url: String?, //按钮对应的跳转地址
    )

    override fun toString(): String {
        return "ButtonList{" +
            "list=" + list +
            '}'
    }
}
