package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the callbacks the game registered, one per SDKCallbackType. Setting a type again
 * replaces its callback.
 */
public class SDKCallbackInstance {

    private static final String TAG = "SDKCallbackInstance";

    public enum SDKCallbackType {
        INIT,
        LOGIN,
        WEBVIEW,
        PURCHASE,
        SWITCH,
        ACCOUNT_BINDINFO,
        GAME_BUTTON,
        GAME_ACTION
    }

    private static volatile SDKCallbackInstance instance;

    /**
     * Concurrent because callbacks are registered on the UI thread and read from network and
     * coroutine threads.
     */
    private final Map<SDKCallbackType, Object> callbacks = new ConcurrentHashMap<>();

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * A null callback clears the type, so an earlier callback is not called afterwards.
     */
    public void setCallback(SDKCallbackType type, Object callback) {
        LogHelper.d(TAG, "setCallback type=" + type + " callback=" + callback);
        if (callback == null) {
            callbacks.remove(type);
        } else {
            callbacks.put(type, callback);
        }
    }

    /**
     * Returns the type's SDKCallback, or null when none is registered. A view callback (such as
     * WEBVIEW's ShowViewCallback) is not an SDKCallback and also gives null.
     */
    public SDKCallback getCallback(SDKCallbackType type) {
        Object callback = callbacks.get(type);
        return callback instanceof SDKCallback ? (SDKCallback) callback : null;
    }

    /**
     * Returns the type's view callback (WEBVIEW's ShowViewCallback), or null when none is
     * registered.
     */
    public ShowViewCallback getShowViewCallback(SDKCallbackType type) {
        Object callback = callbacks.get(type);
        return callback instanceof ShowViewCallback ? (ShowViewCallback) callback : null;
    }

    public boolean hasCallback(SDKCallbackType type) {
        return callbacks.containsKey(type);
    }

    public void removeCallback(SDKCallbackType type) {
        callbacks.remove(type);
    }
}
