package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.session.Session;
import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * Fire CONTACT_SESSION_CHANGED Event Message class.  
 */ 

public class CMFireContactSessionChangedEventReqMsg extends CMEventReqMsg {
    protected Session newSession = null;
    protected Session oldSession = null;
    /**
     * The -1 and null defaults are always overwritten by the only constructor.
     */
    protected int newSeqNum = -1;
    protected int oldSeqNum = -1;
    
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param newSession new session
     * @param oldSession old session
     * @param newSeqNum new seqnum
     * @param oldSeqNum old seqnum
     * @param eventTime Date of Event
     */
    public CMFireContactSessionChangedEventReqMsg(Contact contact, Object res, int etype, Session newSession,
                                                  Session oldSession,int newSeqNum, int oldSeqNum,
                                                  Date eventTime) {
        // Id 44 is MSG_FIRST + 29, MSG_FIRE_SESSION_CHANGED_EVENT_REQ. The connected-agents list
        // is always null for this message, and no call event data is carried.
        super(44, contact, res, etype, eventTime, null);
        this.newSession = newSession; this.oldSession = oldSession;
        this.newSeqNum = newSeqNum; this.oldSeqNum = oldSeqNum;
    }

    public Session getNewSession() { return newSession; }
    public Session getOldSession() { return oldSession; }
    public int getNewSeqNum() { return newSeqNum; }
    public int getOldSeqNum() { return oldSeqNum; }
}
