package com.lanrato.riversdk.global.gamebtn.model

/**
 * <p>
 * Description:游戏按钮配置, the button-list reply (or the enter-server reply's "gameButton" object)
 * read with Gson: result, msg and data.list.
 * </p>
 */
internal data class GameButtonConfig(
    val result: Int,
    val msg: String?,
    val data: GameButtonList?,
) {

    /**
     * 服务端返回成功且有按钮
     */
    fun isValid(): Boolean {
        return result == 1 && isDataValid()
    }

    /**
     * 至少有一个按钮
     */
    fun isDataValid(): Boolean {
        return !data?.list.isNullOrEmpty()
    }
}
