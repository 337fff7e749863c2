package com.lanrato.riversdk.net.interceptor;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor: logs each exchange on the wire with the address it actually reached (after
 * DNS and host switching), its status and time, and warns on a status outside 2xx.
 */
public class NetInterceptor implements Interceptor {

    private static final String TAG = "NetInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Connection connection = chain.connection();
        String address = connection == null ? "" : String.valueOf(connection.route().socketAddress());
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        String line = request.method() + " " + request.url() + " @" + address + " -> " + response.code()
                + " (" + (System.currentTimeMillis() - start) + "ms)";
        if (response.isSuccessful()) {
            LogHelper.i(TAG, line);
        } else {
            LogHelper.w(TAG, line);
        }
        return response;
    }
}
