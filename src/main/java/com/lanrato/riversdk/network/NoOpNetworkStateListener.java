package com.lanrato.riversdk.network;

import com.lanrato.riversdk.core.net.NetworkStateManager;

/**
 * Network state listener that ignores both connect and disconnect events.
 */
public class NoOpNetworkStateListener implements NetworkStateManager.ConnectionListener {
    /**
     * Both callbacks are empty on purpose, for callers that need a listener but ignore
     * connectivity.
     */
    @Override
    public void onConnected() {
        // Do nothing
    }

    @Override
    public void onDisconnected() {
        // Do nothing
    }
}
