package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Filter of the network monitor: true when the request to url is one the monitor tracks.
 */
public interface TrackNetworkInterceptor {

    boolean intercept(String url);
}
