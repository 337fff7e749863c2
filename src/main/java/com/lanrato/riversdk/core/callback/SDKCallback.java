package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The callback the game passes into each SDK call. It is the kind of GameLoginCallback that
 * SDKCallbackInstance hands back to the SDK's flows.
 */
public abstract class SDKCallback implements GameLoginCallback {

    @Override
    public abstract void onResult(int statusCode, Map<String, String> params);
}
