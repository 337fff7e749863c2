package com.lanrato.riversdk.dnsservice;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.dns.DnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

/**
 * The system resolver, asked first. A failed lookup gives an empty list rather than an
 * exception, so CustomDns can go on to the next service.
 */
public class SystemDnsService implements DnsService {

    private static final String TAG = "SystemDnsService";

    @Override
    public List<InetAddress> lookup(String host) {
        try {
            return Dns.SYSTEM.lookup(host);
        } catch (UnknownHostException e) {
            LogHelper.w(TAG, "lookup failed, host:" + host + " " + e.getMessage());
            return Collections.emptyList();
        }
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
        return 3;
    }
}
