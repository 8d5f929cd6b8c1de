package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Agent;

import java.util.Hashtable;

//
// An RsrcEvent that was Added.
//
public class RsrcsAddedEvent extends RsrcEvent {
    //
    // Constructs an RsrcsAddedEvent with the specified
    // source.
    //
    // @param agents the <code>Agent</code>s that were added.
    //
    public RsrcsAddedEvent(Agent[] agents, Hashtable keys) {
        // Dispatch calls rsrcsAdded by class, whatever id is passed. Agents are read back through
        // getAgents.
        super(agents, RSRCS_MODIFIED, keys);
		setAgents(agents);
    }
}
