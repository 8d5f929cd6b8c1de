package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents a Contact data (call or variable data) update event
 * for a contact and the device through which the event occured.
 */
public class CMFireContactDataChangedEventReqMsg extends CMEventReqMsg
{
    /**
     * The array and the map are stored by reference, so later changes by the sender are seen by
     * readers.
     */
    protected String   []callVars;
    protected HashMap expVars;
    protected String agentWorkWrapupData;

    /**
     * Constructor without exposed variables.
     */
    public CMFireContactDataChangedEventReqMsg(
            Contact contact, Object resource, int type, String []callVars,
            String agentWorkWrapupData, Date date, Vector connAgents)
    {
        // Delegates with null expVars, so getExpVars() returns null for messages built this way.
        this(contact, resource, type, callVars, null, agentWorkWrapupData,
             date, connAgents);
    }

    /**
     * Constructor.
     */
    public CMFireContactDataChangedEventReqMsg(
            Contact contact, Object resource, int type, String []callVars,
            HashMap expVars, String agentWorkWrapupData,
            Date date, Vector connAgents)
    {
        // Uses the base constructor without call event data, leaving callEventData null.
        super(41, contact, resource, type, date, connAgents);
        this.callVars = callVars;
        this.agentWorkWrapupData = agentWorkWrapupData;
        this.expVars = expVars;
    }

    /**
     * Constructor with call event data.
     */
    public CMFireContactDataChangedEventReqMsg(
            Contact contact, Object resource, int type, String []callVars,
            HashMap expVars, String agentWorkWrapupData,
            Date date, Vector connAgents, CallEventData ced)
    {
        // The only constructor here that carries call event data.
        super(41, contact, resource, type, date, connAgents, ced);
        this.callVars = callVars;
        this.agentWorkWrapupData = agentWorkWrapupData;
        this.expVars = expVars;
    }

    /**
     * Get the call variable array
     */
    public String []getCallVars() {
        return(this.callVars);
    }

    public String getAgentWorkWrapupData()
    {
        return agentWorkWrapupData;
    }

    /**
     * Get the exposed variable hashmap
     * @return expVars
     */
    public HashMap getExpVars()
    {
        return expVars;
    }
}
