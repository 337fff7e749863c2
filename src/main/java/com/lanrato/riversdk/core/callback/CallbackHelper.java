package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a failure to a game callback as (code, {"msg": message}).
 */
public class CallbackHelper {

    private static final String TAG = "CallbackHelper";

    /**
     * A null callback is skipped. The map is mutable, since receivers may add their own keys.
     */
    public static void notifyError(int statusCode, String msg, SDKCallback callback) {
        LogHelper.d(TAG, "notifyError statusCode=" + statusCode + " msg=" + msg);
        if (callback == null) {
            LogHelper.w(TAG, "notifyError callback is null");
            return;
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("msg", msg);
        callback.onResult(statusCode, params);
    }
}
