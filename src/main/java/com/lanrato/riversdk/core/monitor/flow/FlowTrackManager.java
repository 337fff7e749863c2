package com.lanrato.riversdk.core.monitor.flow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The current run of each tracked flow, by key ("purchase"). Starting a flow replaces the run
 * before it.
 */
public class FlowTrackManager {

    private static final Map<String, FlowTrack> FLOW_TRACKS = new ConcurrentHashMap<>();

    /**
     * Starts a new run of the flow and returns it.
     */
    public static FlowTrack startFlowTrack(String key) {
        FlowTrack flowTrack = new FlowTrack();
        FLOW_TRACKS.put(key, flowTrack);
        return flowTrack;
    }

    /**
     * The current run of the flow, or null when none was started.
     */
    public static FlowTrack getFlowTrack(String key) {
        return FLOW_TRACKS.get(key);
    }
}
