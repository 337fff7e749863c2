package com.lanrato.riversdk.core.monitor.flow;

import java.util.UUID;

/**
 * One run of a tracked flow (a purchase from its start, ...): the id every event of the run
 * carries as "flowId".
 */
public class FlowTrack {

    private final String flowId = UUID.randomUUID().toString();

    public String getFlowId() {
        return flowId;
    }
}
