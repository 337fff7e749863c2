/*
 * Keeps three deprecated static host-switching entry points whose bodies are empty, so any call
 * returns at once and changes no host state.
 */
package com.lanrato.riversdk.hostdr;

import java.util.Collection;

/**
 * All methods are no-ops.
 */
@Deprecated
public class HostSwitcher {
    private static final String MAIN   = "main";
    private static final String OPEN    = "open";
    private static final String SPARE = "spare";
    private static final String PING_THEN_SWITCH_HOST = "pingThenSwitchHost";
    private static final String REQUEST_FAILED_THEN_SWITCH_HOST = "requestFailedThenSwitchHost";
    private static final String UPDATE_HOST = "updateHost";

    /**
     * Accepts any hostType and backupUrl, including null, since neither is read.
     */
    @Deprecated
    public static void updateHost(int hostType, String backupUrl) {
    }

    @Deprecated
    public static void switchOnFailure(String mainHost, String aviableHost, int failedCount) {
    }

    @Deprecated
    public static void switchToBackup(String aviableHost, Collection<String> availableHostsAly) {

    }
}
