package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Sets up the chunked transfer layer once at start: the application context (for the network
 * check) and the HTTP client every transfer shares.
 */
public class NetChunkInitializer {

    private static Context appContext;
    private static OkHttpClient client;

    public static synchronized void init(Context context) {
        if (client != null) {
            return;
        }
        appContext = context.getApplicationContext();
        client = new OkHttpClient.Builder().writeTimeout(60, TimeUnit.SECONDS).build();
    }

    static synchronized Context getContext() {
        return appContext;
    }

    static synchronized OkHttpClient getClient() {
        return client;
    }
}
