package com.lanrato.riversdk.dnsservice;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.dns.DnsService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last resort of CustomDns: addresses the system resolver gave earlier, each kept for the
 * seconds given to put.
 */
public class CachedDnsService implements DnsService {

    private static final String TAG = "CachedDnsService";

    private static final Map<String, Entry> cache = new ConcurrentHashMap<>();

    /**
     * Keeps addresses for host for ttlSeconds, replacing what was kept before.
     */
    public static void put(String host, int ttlSeconds, List<InetAddress> addresses) {
        cache.put(host, new Entry(new ArrayList<>(addresses), System.currentTimeMillis() + ttlSeconds * 1000L));
    }

    /**
     * Empty when nothing is kept for host or it has expired.
     */
    @Override
    public List<InetAddress> lookup(String host) {
        Entry entry = cache.get(host);
        if (entry == null) {
            return Collections.emptyList();
        }
        if (entry.expiresAt < System.currentTimeMillis()) {
            cache.remove(host);
            return Collections.emptyList();
        }
        LogHelper.i(TAG, "lookup hit, host:" + host);
        return entry.addresses;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    private static final class Entry {
        final List<InetAddress> addresses;
        final long expiresAt;

        Entry(List<InetAddress> addresses, long expiresAt) {
            this.addresses = addresses;
            this.expiresAt = expiresAt;
        }
    }
}
