package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One API host (an SLD such as "example.com") with its priority, its count of failed requests and
 * whether the last host-upgrade request through it worked. Priority 9 marks the main host; in a
 * host-upgrade reply -1 marks the brand host.
 */
public class HostInfo {

    /**
     * 主站优先级
     */
    private static final int MAIN_HOST_PRIORITY = 9;

    /**
     * 连续失败次数达到此值后域名不可用
     */
    private static final int MAX_FAILED_TIMES = 3;

    private final String host;

    private volatile int hostPriority;

    private final AtomicInteger failedTimes = new AtomicInteger();

    /**
     * A host that has not been tried for a host upgrade may be used for one.
     */
    private volatile boolean hostUpgraeStatus = true;

    public HostInfo(int hostPriority, String host) {
        this.hostPriority = hostPriority;
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public int getHostPriority() {
        return hostPriority;
    }

    public void setHostPriority(int hostPriority) {
        this.hostPriority = hostPriority;
    }

    /**
     * Available until MAX_FAILED_TIMES failures have been counted since the last reset.
     */
    public boolean isAvailable() {
        return failedTimes.get() < MAX_FAILED_TIMES;
    }

    public boolean isMainHost() {
        return hostPriority == MAIN_HOST_PRIORITY;
    }

    public boolean isValidHost() {
        return StringUtils.isNotEmpty(host);
    }

    public void incrementFailedTimes() {
        failedTimes.incrementAndGet();
    }

    public void resetFailedTimes() {
        failedTimes.set(0);
    }

    public int getFailedTimes() {
        return failedTimes.get();
    }

    /**
     * 标记通过此域名实例化domain的结果
     */
    public void markHostUpgraeStatus(boolean status) {
        hostUpgraeStatus = status;
    }

    /**
     * False once a host-upgrade request through this host has failed, until one succeeds.
     */
    public boolean canUseHostUpgrae() {
        return hostUpgraeStatus;
    }

    @Override
    public String toString() {
        return "HostInfo{host=" + host
                + ", priority=" + hostPriority
                + ", failedTimes=" + failedTimes.get()
                + ", upgradeStatus=" + hostUpgraeStatus + '}';
    }
}
