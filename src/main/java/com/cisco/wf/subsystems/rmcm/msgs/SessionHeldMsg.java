/*
 * Message of type MSG_SESSION_HELD that adds a target ID, a contact class and an initiation type
 * to the session data held by its superclass. When handled, it passes itself to its session
 * message handler's processSessionHeldMsg, and that handler reads these values through the
 * getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

public class SessionHeldMsg extends SessionMsg {
    protected String contactTargetIdStr = null;

    protected int contactClass;

    protected int initiationType;

    public SessionHeldMsg(SessionMsgHandler sessionMsgHandler,
            String contactTargetIdStr,
            String contactIdStr,
            int contactClass,
            Date serverEventTime) {
        // Delegates to the full constructor with no call event data and an initiation type of 0.
        this(sessionMsgHandler, contactTargetIdStr, contactIdStr, contactClass,
                serverEventTime, null, 0);
    }

    public SessionHeldMsg(SessionMsgHandler sessionMsgHandler,
            String contactTargetIdStr,
            String contactIdStr,
            int contactClass,
            Date serverEventTime,
            CallEventData ced,
            int initiationType) {
        super(RsrcMgrMsgConsts.MSG_SESSION_HELD, sessionMsgHandler, contactIdStr,
                serverEventTime, ced);
        this.contactTargetIdStr = contactTargetIdStr;
        this.contactClass = contactClass;
        this.initiationType = initiationType;
    }

    public String getDescription() {
        // The contact class is turned into text by RIMgr.getContactClass. The initiation type is
        // not shown.
        return "SessionHeldMsg (Rsrc:" + contactTargetIdStr + " ID:"
                + contactIdStr + " Type:" + RIMgr.getContactClass(contactClass)
                + ")";
    }

    public int getInitiationType() {
        return initiationType;
    }

    public void handleMsg() throws InvalidStateTransitionException {
        // Hands this message to the handler returned by getSessionMsgHandler, so the processing
        // happens there.
        getSessionMsgHandler().processSessionHeldMsg(this);
    }

    public String getContactTargetId() {
        return contactTargetIdStr;
    }

    public int getContactClass() {
        return contactClass;
    }
}
