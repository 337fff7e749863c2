package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * A callback that hands a result back to the game: a status code (1 is success) and a map of
 * string values.
 */
public interface GameLoginCallback {

    /**
     * 回调结果给游戏
     *
     * @param statusCode 1 for success, any other code for failure
     * @param params     result values; a failure carries its message under "msg"
     */
    void onResult(int statusCode, Map<String, String> params);
}
