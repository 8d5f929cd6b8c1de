package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Hashtable;

//
// An RsrcEvent that was Deleted.
//
public class RsrcDeletedEvent extends RsrcEvent {
    //
    // Constructs an RsrcDeletedEvent with the specified
    // source.
    //
    // @param src the <code>Resource</code> that was deleted.
    //
    public RsrcDeletedEvent(Resource src, Hashtable keys) {
        // The id is fixed to RSRC_DELETED. The superclass copies id, name, ESD ids and numeric id
        // from src.
        super(src, RSRC_DELETED, keys);
    }
}
