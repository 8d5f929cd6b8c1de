package com.cisco.call;

import java.util.List;

/**
 * What a change of call data carries to the listeners: the resource that made it, the agent's
 * wrap-up data, and whether the change is a set of call data to report.
 */
public class CallDataInfo {
    private final Object resource;
    private final List<String> agentMultiWrapupData;
    private final boolean bSetCallData;

    public CallDataInfo(Object resource, List<String> agentMultiWrapupData, boolean bSetCallData) {
        this.resource = resource;
        this.agentMultiWrapupData = agentMultiWrapupData;
        this.bSetCallData = bSetCallData;
    }

    public Object getResource() {
        return resource;
    }

    public List<String> getAgentMultiWrapupData() {
        return agentMultiWrapupData;
    }

    public boolean getBsetCallData() {
        return bSetCallData;
    }
}
