package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Agent;

import java.util.Hashtable;

//
// An RsrcEvent that was Deleted.
//
public class RsrcsDeletedEvent extends RsrcEvent {
    //
    // Constructs an RsrcsDeletedEvent with the specified
    // source.
    //
    // @param agents the <code>Agent</code>s that were deleted.
    //
    public RsrcsDeletedEvent(Agent[] agents, Hashtable keys) {
        // Dispatch calls rsrcsDeleted by class, whatever id is passed. Agents are read back
        // through getAgents.
        super(agents, RSRCS_MODIFIED, keys);
		setAgents(agents);
    }
}
