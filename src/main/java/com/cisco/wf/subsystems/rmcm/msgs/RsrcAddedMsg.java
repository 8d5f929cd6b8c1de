package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.iaq.AgentData;

import java.util.Hashtable;

/**
 * Message to signify that a new resource has been
 * added to the system.
 * 
 */
public class RsrcAddedMsg extends ConfigMsg {
    private String rsrcId = null;
    private AgentData agentData = null;
    private Object lockObj = null;

    public RsrcAddedMsg( String rsrcId, AgentData agentData, Object lockObj, Hashtable routeSources ) {
        // The resource id goes to the base class and is also kept here; the description reads this
        // local copy.
        super(69, rsrcId, routeSources);
        this.rsrcId = rsrcId;
        this.agentData = agentData;
        // Passed in by the sender and only returned by getLockObj; this class never locks on it.
        this.lockObj = lockObj;
    }
    
    /**
     * Method returns the agent data
     * 
     * @return AgentData - agent data
     */
    public AgentData getAgentData() {
        return this.agentData;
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
        return "RsrcAddedMsg (Rsrc Id:" + rsrcId + ")";
    }
}
