/*
 * Carries a held-session event for one contact on a target resource and routes it to the
 * SessionMsgHandler given at construction. handleMsg hands the message back to
 * processSessionHeldMsg, and the handler then reads the target, the contact class and the
 * inherited contact id, date and call event data through the getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

public class SessionHeldMsg extends SessionMsg
{
    protected String contactTargetIdStr = null; //Target Config Resource Id
    protected int contactClass;

    /**
     * Shorter form for callers without call event data. It delegates with a null CallEventData, so
     * getCallObjectData returns null unless setCallObjectData is called later.
     */
    public SessionHeldMsg(SessionMsgHandler sessionMsgHandler,
                          String contactTargetIdStr, String contactIdStr,
                          int contactClass, Date dt)
    {
        this(sessionMsgHandler, contactTargetIdStr, contactIdStr, contactClass, dt, null);
    }

    public SessionHeldMsg(SessionMsgHandler sessionMsgHandler,
                          String contactTargetIdStr, String contactIdStr,
                          int contactClass, Date dt, CallEventData ced)
    {
        super(19, sessionMsgHandler, contactIdStr, dt, ced);
        this.contactTargetIdStr = contactTargetIdStr;
        this.contactClass = contactClass;
    }

    public String getDescription()
    {
        return "SessionHeldMsg (Rsrc:" + contactTargetIdStr +
                            " ID:" + contactIdStr +
                          " Type:" + RIMgr.getContactClass(contactClass) +
                            ")";
    }

    public void handleMsg() throws InvalidStateTransitionException
    {
        getSessionMsgHandler().processSessionHeldMsg(this);
    }

    public String getContactTargetId()
    {
        return contactTargetIdStr;
    }
    public int getContactClass()
    {
        return contactClass;
    }

}
