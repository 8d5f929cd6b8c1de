package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

public class CMFireContactCreatedEventReqMsg extends CMEventReqMsg
{
    /**
     * Public and mutable, so it can change after construction even though a getter exists.
     */
    public String connDevID = null;

    /**
     * @param contact       contact
     * @param contactType   type of contact, e.g., outcall
     * @param date          date when this event occurs
     * @param connAgents    agents this contact is associated with
     * @param connDevID     id of the connected device
     * @param ced           rules temp vars, etc
     */
    public CMFireContactCreatedEventReqMsg(Contact contact, int contactType,
                                           Date date, Vector connAgents, String connDevID,
                                           CallEventData ced)
    {
        // No resource object is attached, so the connected device is known only by the string
        // connDevID.
        super(33, contact,
              null /* no resource */, contactType, date, connAgents, ced);
        this.connDevID = connDevID;
    }

    public String getConnDevID()
    {
        return this.connDevID;
    }
}
