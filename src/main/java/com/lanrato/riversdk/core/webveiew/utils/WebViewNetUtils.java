package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.NetworkManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Requests the web views' own server data (the web cache list) through the SDK's network layer.
 */
public class WebViewNetUtils {

    private static final String TAG = "WebViewNetUtils";

    /**
     * result 1 gives onSuccess(1, data); another result gives onFailure(result, msg); a request
     * that did not complete gives onError(0, error).
     */
    public static void request(Context context, String url, final LoginCallback<JSONObject> callback) {
        LogHelper.d(TAG, "request url=" + url);
        NetworkManager.getInstance().request(context, url, new HashMap<String, String>(), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                int code = result.optInt("result");
                if (code == 1) {
                    callback.onSuccess(1, result.optJSONObject("data"));
                } else {
                    callback.onFailure(code, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onError(0, error);
            }
        });
    }
}
