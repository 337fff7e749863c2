/*
 * Turns a NetRequest's method into the object that sends it. The blocking path gets a separate
 * runner for GET and for POST, while the asynchronous path uses one executor for both. Each runner
 * is built around the given HttpEngine.
 */
package com.lanrato.riversdk.factory;

import com.lanrato.riversdk.async.AsyncRequestExecutor;
import com.lanrato.riversdk.core.net.NetRequest;
import com.lanrato.riversdk.http.HttpEngine;
import com.lanrato.riversdk.request.SyncGetRequest;
import com.lanrato.riversdk.request.SyncPostRequest;
import com.lanrato.riversdk.request.SyncRequest;

/**
 * Picks the runner for a request by its method; null for a method the SDK does not send.
 */
public class RequestFactory {

    public static SyncRequest createSyncRequest(HttpEngine httpEngine, NetRequest request) {
        switch (request.getRequestMethod()) {
            case NetRequest.METHOD_GET:
                return new SyncGetRequest(httpEngine);
            case NetRequest.METHOD_POST:
                return new SyncPostRequest(httpEngine);
            default:
                return null;
        }
    }

    /**
     * The GET and POST labels fall through, so both methods get the same executor type, and the
     * method itself is not handed to it here.
     */
    public static AsyncRequestExecutor createAsyncRequest(HttpEngine httpEngine, NetRequest request) {
        switch (request.getRequestMethod()) {
            case NetRequest.METHOD_GET:
            case NetRequest.METHOD_POST:
                return new AsyncRequestExecutor(httpEngine);
            default:
                return null;
        }
    }
}
