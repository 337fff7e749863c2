/*
 * FACTORY gives each OkHttp call its own listener, so the timing fields describe that one call
 * only. OkHttp fills them in through its event callbacks, and callEnd or callFailed hands them to
 * report. Every call is logged; only calls whose url the filter accepts become events.
 */
package com.lanrato.riversdk.core.monitor.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Response;

/**
 * 网络监控: times each call of the SDK's client (DNS, connect, whole call) and reports the calls
 * SDKTrackNetWorkInterceptor tracks to RiverDataMonitor as a "custom_sdk_net" event, with the url,
 * status or error and the times in ms.
 */
public class NetEventListener extends EventListener {

    private static final String TAG = "NetEventListener";
    /**
     * A single shared filter; its allow and block sets are static, so any instance sees the same
     * lists.
     */
    private static final SDKTrackNetWorkInterceptor TRACK_FILTER = new SDKTrackNetWorkInterceptor();

    /**
     * A new listener per call; one shared listener would mix the times of concurrent calls.
     */
    public static final Factory FACTORY = new Factory() {
        @Override
        public EventListener create(Call call) {
            return new NetEventListener();
        }
    };

    /**
     * Wall-clock milliseconds from System.currentTimeMillis.
     */
    private long callStart;
    private long dnsStart;
    /**
     * Stays 0 when dnsEnd never runs for the call, for example when an existing connection is
     * reused. connectTime behaves the same way.
     */
    private long dnsTime;
    private long connectStart;
    private long connectTime;
    /**
     * Stays 0 when no response headers arrived, as in a call that failed before a response.
     */
    private int code;

    @Override
    public void callStart(Call call) {
        callStart = System.currentTimeMillis();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = System.currentTimeMillis();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // For example, a lookup started at 1000 and ended at 1045 gives 45.
        dnsTime = System.currentTimeMillis() - dnsStart;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStart = System.currentTimeMillis();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // If OkHttp tries more than one route, each connectStart/connectEnd pair overwrites the
        // earlier result, so the last attempt's time is kept.
        connectTime = System.currentTimeMillis() - connectStart;
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        // With redirects or retries, the last response's status is kept.
        code = response.code();
    }

    @Override
    public void callEnd(Call call) {
        report(call, null);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // String.valueOf of the exception gives its class name and message.
        report(call, String.valueOf(ioe));
    }

    private void report(Call call, String error) {
        String url = call.request().url().toString();
        // For example, callStart 1000 and report at 1320 give 320.
        long callTime = System.currentTimeMillis() - callStart;
        LogHelper.d(TAG, url + " code=" + code + " dns=" + dnsTime + " connect=" + connectTime
                + " total=" + callTime + (error == null ? "" : " error=" + error));
        // A blocked path wins over an allowed host or path, and a url matching none of them is
        // only logged.
        if (!TRACK_FILTER.intercept(url)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        // All numbers are sent as strings.
        params.put("code", String.valueOf(code));
        params.put("dnsTime", String.valueOf(dnsTime));
        params.put("connectTime", String.valueOf(connectTime));
        params.put("callTime", String.valueOf(callTime));
        if (error != null) {
            params.put("error", error);
        }
        // Goes through RiverDataMonitor.trackEvent, which drops the event if a registered
        // interceptor returns true for this url.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_net", "net_request", params);
    }
}
