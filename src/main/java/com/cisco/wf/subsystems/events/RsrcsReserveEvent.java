package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Agent;

//
// An RsrcEvent that was reserved.
//
public class RsrcsReserveEvent extends RsrcEvent {
    //
    // Constructs an RsrcsReserveEvent with the specified
    // source.
    //
    // @param agents the <code>Agent</code>s that were reserved.
    //
    public RsrcsReserveEvent(Agent[] agents) {
        // No key table is passed. Dispatch calls rsrcsReserved, and the agents come back through
        // getAgents.
        super(agents, RSRCS_RESERVED, null);
		setAgents(agents);
    }
}
