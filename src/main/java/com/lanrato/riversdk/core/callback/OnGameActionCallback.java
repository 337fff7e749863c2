package com.lanrato.riversdk.core.callback;

/**
 * Implemented by a GAME_ACTION callback that wants to hear about actions the game must carry
 * out itself.
 */
public interface OnGameActionCallback {

    /**
     * 通知游戏打开商店
     */
    void onOpenGameStore();
}
