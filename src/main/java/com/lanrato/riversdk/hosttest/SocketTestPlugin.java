/*
 * Probes a host by timing a socket connect on port 80 with a two-second limit and reports it
 * reachable when the time is positive.
 */
package com.lanrato.riversdk.hosttest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.utils.SocketUtils;
import com.lanrato.riversdk.hostprobe.HostProbe;

public class SocketTestPlugin implements HostProbe{
    private static final String TAG = "HostSocketTestPlugin";
    public static final int PORT = 80;
    public static final int TIMEOUT_MS = 2000;

    @Override
    public boolean probe(String host) {
        int rtt = SocketUtils.measureConnectTime(host, PORT, TIMEOUT_MS);
        LogHelper.i(TAG, "connectHost:" + host + " rtt:" + rtt);
        // A result of zero or below counts as unreachable, so a measurement that fails must not
        // report a positive time.
        return rtt > 0;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
