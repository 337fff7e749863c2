package com.lanrato.riversdk.core.net;

import okhttp3.Response;

/**
 * Outcome of a synchronous request: the HTTP response, or the message of why there is none.
 */
public class NetResult {

    private final Response response;
    private final String errorMessage;

    public NetResult(Response response) {
        this.response = response;
        this.errorMessage = null;
    }

    public NetResult(String errorMessage) {
        this.response = null;
        this.errorMessage = errorMessage;
    }

    /**
     * The reply, or null when none came (errorMessage says why).
     */
    public Response getResponse() {
        return response;
    }
}
