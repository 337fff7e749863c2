package com.lanrato.riversdk.hostprobe;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.hosttest.SocketTestPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether a host is reachable by asking each active HostProbe in turn (the socket probe on
 * port 80); the first one that reaches it decides.
 */
public class HostProbeChecker {

    private static final String TAG = "HostProbeChecker";

    private final List<HostProbe> probes = new ArrayList<>();

    public HostProbeChecker() {
        probes.add(new SocketTestPlugin());
    }

    /**
     * Blocks while probing. False when no active probe reaches host.
     */
    public boolean check(String host) {
        for (HostProbe probe : probes) {
            if (!probe.isActivated()) {
                continue;
            }
            boolean available = probe.probe(host);
            LogHelper.i(TAG, "probe:" + probe.getName() + " host:" + host + " available:" + available);
            if (available) {
                return true;
            }
        }
        return false;
    }
}
