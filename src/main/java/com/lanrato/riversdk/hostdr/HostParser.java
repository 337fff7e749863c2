package com.lanrato.riversdk.hostdr;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.regex.Pattern;

/**
 * Splits host names the way DomainManager builds them, "<domain>.<sld>", where the SLD is the
 * last two labels, e.g. "gpassport.example.com" is domain "gpassport" on SLD "example.com".
 */
public final class HostParser {

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    private HostParser() {
    }

    /**
     * The last two labels of host: "gpassport.example.com" gives "example.com". A host of two
     * labels or fewer is returned as it is, and so is an empty or null one.
     */
    public static String parseSld(String host) {
        if (StringUtils.isEmpty(host)) {
            return host;
        }
        int last = host.lastIndexOf('.');
        if (last <= 0) {
            return host;
        }
        int secondLast = host.lastIndexOf('.', last - 1);
        return secondLast < 0 ? host : host.substring(secondLast + 1);
    }

    /**
     * The key under which DomainManager counts a request to host: an IP address as it is, a name
     * as its SLD (parseSld).
     */
    public static String parseIp(String host) {
        if (StringUtils.isEmpty(host) || host.indexOf(':') >= 0 || IPV4.matcher(host).matches()) {
            return host;
        }
        return parseSld(host);
    }
}
