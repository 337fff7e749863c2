package com.lanrato.riversdk.dns;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.speedtest.SpeedTestManager;
import com.lanrato.riversdk.speedtest.SpeedTester;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Filters the addresses DNS gives for the SDK's hosts: when there are several, each is
 * speed-tested (SpeedTestManager), those that fail are dropped as long as one passes, and the rest
 * are ordered fastest first. Results are kept per network type and address until DomainManager
 * reports a new API host.
 */
public class DnsHostFilter {

    private static final String TAG = "DnsHostFilter";

    private static volatile DnsHostFilter instance;

    private final SpeedTester speedTester = new SpeedTestManager();

    /**
     * Keyed by network type + "/" + address.
     */
    private final Map<String, Integer> rtts = new ConcurrentHashMap<>();

    private Context context;

    private DnsHostFilter() {
    }

    public static DnsHostFilter getInstance() {
        if (instance == null) {
            synchronized (DnsHostFilter.class) {
                if (instance == null) {
                    instance = new DnsHostFilter();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Blocks while testing. A single address leaves nothing to choose and is returned as it is,
     * and so is the whole list when every address fails.
     */
    public List<InetAddress> filter(String host, List<InetAddress> addresses) {
        if (addresses.size() < 2) {
            return addresses;
        }
        final Map<InetAddress, Integer> measured = new HashMap<>();
        List<InetAddress> reachable = new ArrayList<>();
        for (InetAddress address : addresses) {
            int rtt = measure(host, address.getHostAddress());
            measured.put(address, rtt);
            if (rtt > SpeedTestManager.RTT_FAILED) {
                reachable.add(address);
            }
        }
        if (reachable.isEmpty()) {
            LogHelper.w(TAG, "filter, no address of " + host + " answered, keep all.");
            return addresses;
        }
        Collections.sort(reachable, new Comparator<InetAddress>() {
            @Override
            public int compare(InetAddress a1, InetAddress a2) {
                return measured.get(a1) - measured.get(a2);
            }
        });
        LogHelper.i(TAG, "filter, host:" + host + " addresses:" + reachable);
        return reachable;
    }

    private int measure(String host, String ip) {
        String key = (context == null ? "" : NetworkUtils.getNetType(context)) + "/" + ip;
        Integer rtt = rtts.get(key);
        if (rtt == null) {
            rtt = speedTester.measure(ip, host);
            rtts.put(key, rtt);
        }
        return rtt;
    }

    /**
     * Forgets the measurements when the API host changes, so the addresses are tested afresh.
     */
    public static class HostChangeListener implements com.lanrato.riversdk.network.HostChangeListener {
        @Override
        public void onHostChanged(String host) {
            LogHelper.i(TAG, "onHostChanged, host:" + host + ", clear measurements.");
            getInstance().rtts.clear();
        }
    }
}
