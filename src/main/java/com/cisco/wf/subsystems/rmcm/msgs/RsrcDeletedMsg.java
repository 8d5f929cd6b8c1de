package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Hashtable;

/**
 * Message to signify that an existing resource has been
 * removed from the system.
 * 
 */
public class RsrcDeletedMsg extends ConfigMsg {
    private String rsrcId = null;
    private Object lockObj = null;

    public RsrcDeletedMsg( String rsrcId, Object lockObj, Hashtable routeSources ) {
        // The resource id goes to the base class and is also kept here for the description.
        super(70, rsrcId, routeSources);
        this.rsrcId = rsrcId;
        // Passed in by the sender and only returned by getLockObj; this class never locks on it.
        this.lockObj = lockObj;
    }
    
    /**
     * Return the locking obj used to synchronize message flow
     * 
     * @return Object lockObj
     */
    public Object getLockObj() {
        return lockObj;
    }

    public String getDescription() {
        return "RsrcDeletedMsg (Rsrc Id:" + rsrcId + ")";
    }
}
