/*
 * Sends a blocking HTTP POST of the request's parameters through the HttpEngine and wraps the
 * outcome in a NetResult.
 */
package com.lanrato.riversdk.request;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequest;
import com.lanrato.riversdk.core.net.NetResult;
import com.lanrato.riversdk.http.HttpEngine;

import java.io.IOException;

import okhttp3.Response;

public class SyncPostRequest extends SyncRequest {

    private static String TAG = "SyncPostRequest";

    public SyncPostRequest(HttpEngine httpClient) {
        super(httpClient);
    }

    @Override
    public NetResult execute(NetRequest request) {

        LogHelper.d(TAG, "request message=" + request);
        // Invalid requests fail early with an error NetResult and no network call.
        if (!isValid(request)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            return new NetResult("invalid message");
        }
        try {
            // Same as the GET path but with the request params added; the URL is also the tag, and
            // execute returns the Response directly, so the calling thread waits.
            Response response = httpEngine.post()
                    .url(request.getUrl())
                    .tag(request.getUrl())
                    .headers(request.getHeaders())
                    .params(request.getParams())
                    .execute();
            return new NetResult(response);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            return new NetResult(e.getMessage());
        }
    }
}
