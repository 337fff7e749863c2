package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * The SDK's one shared Gson instance (Gson is thread-safe).
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
