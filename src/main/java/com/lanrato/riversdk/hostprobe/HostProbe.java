package com.lanrato.riversdk.hostprobe;

/**
 * One way of telling whether a host answers, used by HostProbeChecker, which skips inactive ones.
 */
public interface HostProbe {

    /**
     * True when host answered.
     */
    boolean probe(String host);

    String getName();

    boolean isActivated();
}
