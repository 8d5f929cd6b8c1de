package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Hashtable;

//
// An RsrcEvent that was Modified.
//
public class RsrcModifiedEvent extends RsrcEvent {
    //
    // Constructs an RsrcModifiedEvent with the specified
    // source.
    //
    // @param src the <code>Resource</code> that was modified.
    //
    public RsrcModifiedEvent(Resource src, Hashtable keys) {
        super(src, RSRC_MODIFIED, keys);
    }
}
