/*
 * Resolves host names for OkHttp by trying a fixed chain of DNS services, sorted once at class
 * load from highest to lowest priority. The first activated service that returns a non-empty
 * address list wins, and answers from the system resolver are also stored through
 * CachedDnsService.put. That list is then passed through DnsHostFilter, and an
 * UnknownHostException is thrown when no service answers.
 */
package com.lanrato.riversdk.dns;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.dnsservice.CachedDnsService;
import com.lanrato.riversdk.dnsservice.HttpDnsService;
import com.lanrato.riversdk.dnsservice.SystemDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

/**
 * DNS 解析类，返回Host的ip列表
 */
public class CustomDns implements Dns {
    private static final String TAG = "RiverSDKDNS";

    /**
     * Shared by every instance; filled and sorted only in the static initializer, then only read.
     */
    private static final List<DnsService> dnsServices = new ArrayList<>();

    static {
        dnsServices.add(new SystemDnsService());
        dnsServices.add(new HttpDnsService());
        dnsServices.add(new CachedDnsService());
        // 根据优先级降序排序，保证请求时排在前面被优先执行
        Collections.sort(dnsServices, new Comparator<DnsService>() {
            @Override
            public int compare(DnsService o1, DnsService o2) {
                if (null != o1 && null != o2) {
                    // With priorities 5 for o1 and 2 for o2, 2 - 5 = -3 puts o1 first, so higher
                    // priority comes first; a null entry compares equal to anything.
                    return o2.getPriority() - o1.getPriority();
                }
                return 0;
            }
        });
    }

    /**
     * 解析host，返回ip地址
     */
    private List<InetAddress> lookupByServices(String host) throws UnknownHostException {
        List<InetAddress> lookup;
        for (DnsService dnsService : dnsServices) {
            LogHelper.i(TAG, "DNSService:" + dnsService.getName()
                    + " Priority" + (char) 65306 + dnsService.getPriority()
                    + " state" + (char) 65306 + dnsService.isActivated());
            // Inactive services are skipped, so priority alone does not decide which service
            // answers.
            if (!dnsService.isActivated()) {
                continue;
            }
            lookup = dnsService.lookup(host);
            if (null != lookup && lookup.size() > 0) {
                if (dnsService instanceof SystemDnsService) {
                    // 缓存系统DNS的解析结果
                    CachedDnsService.put(host, 90, lookup);
                }
                return lookup;
            }
        }
        // Reached only when no activated service gave a non-empty list.
        return null;
    }

    /**
     * 解析host，返回过滤后的ip列表
     * @param host
     * @return IPList
     * @throws UnknownHostException
     */
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> inetAddressList = lookupByServices(host);
        if (null == inetAddressList || inetAddressList.size() == 0) {
            throw new UnknownHostException("Broken system behaviour for dns lookup of " + host);
        } else {
            return DnsHostFilter.getInstance().filter(host, inetAddressList);
        }
    }
}
