package com.lanrato.riversdk.core.monitor.interceptor;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Which of the SDK's own requests the network monitor tracks: those whose url starts with an
 * allowed host (e.g. "https://gpassport") or holds an allowed path, unless it holds a blocked path
 * (the cloud's RIVERSDK_EVENT_REPORT_ALLOW/BLOCK_URL_PATHS).
 */
public class SDKTrackNetWorkInterceptor implements TrackNetworkInterceptor {

    private static final Set<String> allowHosts = new CopyOnWriteArraySet<>();
    private static final Set<String> allowPaths = new CopyOnWriteArraySet<>();
    private static final Set<String> blockPaths = new CopyOnWriteArraySet<>();

    public static void addAllowHosts(List<String> hosts) {
        allowHosts.addAll(hosts);
    }

    public static void addAllowPaths(List<String> paths) {
        allowPaths.addAll(paths);
    }

    public static void addBlockPaths(List<String> paths) {
        blockPaths.addAll(paths);
    }

    @Override
    public boolean intercept(String url) {
        if (url == null) {
            return false;
        }
        for (String path : blockPaths) {
            if (url.contains(path)) {
                return false;
            }
        }
        for (String host : allowHosts) {
            if (url.startsWith(host)) {
                return true;
            }
        }
        for (String path : allowPaths) {
            if (url.contains(path)) {
                return true;
            }
        }
        return false;
    }
}
