package com.lanrato.riversdk.base;

import com.lanrato.riversdk.core.net.NetRequest;
import com.lanrato.riversdk.http.HttpEngine;

import okhttp3.HttpUrl;

/**
 * Base of the request runners: the engine they send through, and the check that a request can be
 * sent at all.
 */
public abstract class BaseRequest {

    protected HttpEngine httpEngine;

    public BaseRequest(HttpEngine httpEngine) {
        this.httpEngine = httpEngine;
    }

    /**
     * A request needs a well-formed http(s) url.
     */
    protected boolean isValid(NetRequest request) {
        return request != null && request.getUrl() != null && HttpUrl.parse(request.getUrl()) != null;
    }
}
