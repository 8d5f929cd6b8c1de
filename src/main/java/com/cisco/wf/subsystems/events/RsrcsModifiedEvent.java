package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Agent;

import java.util.Hashtable;

//
// An RsrcEvent that was modified.
//
public class RsrcsModifiedEvent extends RsrcEvent {
    //
    // Constructs an RsrcsModifiedEvent with the specified
    // source.
    //
    // @param agents the <code>Agent</code>s that were modified.
    //
    public RsrcsModifiedEvent(Agent[] agents, Hashtable keys) {
        // Dispatch calls rsrcsModified by class, not by id. The agents are read back through
        // getAgents.
        super(agents, RSRCS_MODIFIED, keys);
		setAgents(agents);
    }
}
