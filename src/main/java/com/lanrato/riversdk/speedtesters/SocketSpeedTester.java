package com.lanrato.riversdk.speedtesters;

import com.lanrato.riversdk.core.net.utils.SocketUtils;
import com.lanrato.riversdk.speedtest.BaseSpeedTester;

/**
 * Measures the time to open a TCP connection to the address on the HTTPS port the SDK's requests
 * use.
 */
public class SocketSpeedTester extends BaseSpeedTester {

    private static final String TAG = "SocketSpeedTester";
    private static final int PORT = 443;
    private static final int TIMEOUT_MS = 2000;

    /**
     * The connect time in milliseconds, -1 when no connection is made within TIMEOUT_MS.
     */
    @Override
    public int measure(String ip, String host) {
        return SocketUtils.measureConnectTime(ip, PORT, TIMEOUT_MS);
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
