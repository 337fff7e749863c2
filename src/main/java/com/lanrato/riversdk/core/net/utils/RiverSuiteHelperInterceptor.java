package com.lanrato.riversdk.core.net.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Debug helper, added only while the SDK logs to the console: prints each request and reply in
 * full (headers and bodies) as they go over the wire.
 */
public class RiverSuiteHelperInterceptor implements Interceptor {

    private static final String TAG = "RiverSuiteHelper";
    private static final long MAX_BODY = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder sb = new StringBuilder();
        sb.append("--> ").append(request.method()).append(' ').append(request.url()).append('\n');
        sb.append(request.headers());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            sb.append(buffer.readUtf8()).append('\n');
        }
        LogHelper.d(TAG, sb.toString());

        Response response = chain.proceed(request);
        LogHelper.d(TAG, "<-- " + response.code() + ' ' + response.message() + ' ' + request.url() + '\n'
                + response.headers() + response.peekBody(MAX_BODY).string());
        return response;
    }
}
