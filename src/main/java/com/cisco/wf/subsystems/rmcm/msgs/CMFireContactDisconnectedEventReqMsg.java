/*
 * Disconnect event under code 21 carrying a reject reason code and an abort reason text on top of
 * the base event. The three constructors differ only in how the timestamp and call event data are
 * supplied, and each stores both reasons the same way.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

public class CMFireContactDisconnectedEventReqMsg extends CMEventReqMsg
{
    /**
     * Package-private, so other classes in this package can read or change these directly, besides
     * through the getters.
     */
    int rejectReason;   // Rejection reason of this call
    String abortReason; // why the call was aborted
    
  /** 
    *The constructor doesn't need to take a date because Date picks up the current system 
    *time when it is created. 
    */
    public CMFireContactDisconnectedEventReqMsg(Contact contact, Object res,
                                                int type, int rejReason,
                                                String abortReason, 
                                                Vector connAgents)
    {
        // Stamps the event with the construction time, and call event data stays null because the
        // six-argument base constructor is used.
        super(21, contact, res, type, new Date(), connAgents);
        rejectReason = rejReason;
        this.abortReason = abortReason;
    }

    public CMFireContactDisconnectedEventReqMsg(Contact contact, Object resource, int type,
                                                int rejReason, String abortReason, 
                                                Date date, Vector connAgents)
    {
        super(21, contact, resource, type, date, connAgents);
        rejectReason = rejReason;
        this.abortReason = abortReason;
    }

    public CMFireContactDisconnectedEventReqMsg(Contact contact, Object resource, int type,
                                                int rejReason, String abortReason, 
                                                Date date, Vector connAgents, 
                                                CallEventData ced)
    {
        // Only this form attaches call event data; the other two leave getCallEventData returning
        // null.
        super(21, contact, resource, type, date, connAgents, ced);
        rejectReason = rejReason;
        this.abortReason = abortReason;
    }

    public int getRejectReason()
    {
        return rejectReason;
    }

    public String getAbortReason()
    {
        return abortReason;
    }
}
