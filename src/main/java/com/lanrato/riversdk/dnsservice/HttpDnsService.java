package com.lanrato.riversdk.dnsservice;

import com.lanrato.riversdk.dns.DnsService;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

/**
 * The place of an HTTP DNS resolver between the system resolver and the cache. The SDK configures
 * no HTTP DNS endpoint, so the service stays switched off and CustomDns passes over it.
 */
public class HttpDnsService implements DnsService {

    private static final String TAG = "HttpDnsService";

    @Override
    public List<InetAddress> lookup(String host) {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return false;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
