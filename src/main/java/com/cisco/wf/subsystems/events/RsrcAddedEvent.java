package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Hashtable;

//
// An RsrcEvent that was Added.
//
public class RsrcAddedEvent extends RsrcEvent {
    //
    // Constructs an RsrcAddedEvent with the specified
    // source.
    //
    // @param src the <code>Resource</code> that was added.
    //
    public RsrcAddedEvent(Resource src, Hashtable keys) {
        // The id is fixed to RSRC_ADDED. The superclass copies id, name, ESD ids and numeric id
        // from src.
        super(src, RSRC_ADDED, keys);
    }
}
