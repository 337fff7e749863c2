/*
 * Base for request senders that run a NetRequest on the calling thread and return its NetResult
 * directly, without a callback.
 */
package com.lanrato.riversdk.request;

import com.lanrato.riversdk.base.BaseRequest;
import com.lanrato.riversdk.core.net.NetRequest;
import com.lanrato.riversdk.core.net.NetResult;
import com.lanrato.riversdk.http.HttpEngine;

public abstract class SyncRequest extends BaseRequest {

    public SyncRequest(HttpEngine httpProxy) {
        super(httpProxy);
    }

    public abstract NetResult execute(NetRequest request);
}
