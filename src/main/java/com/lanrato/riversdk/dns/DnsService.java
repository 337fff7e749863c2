/*
 * A named DNS resolver with an activation flag and priority.
 */
package com.lanrato.riversdk.dns;

import okhttp3.Dns;

public interface DnsService extends Dns {
    String getName();
    boolean isActivated();
    int getPriority();
}
