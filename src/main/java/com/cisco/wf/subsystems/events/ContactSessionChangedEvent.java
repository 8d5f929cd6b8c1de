package com.cisco.wf.subsystems.events;

import com.cisco.session.Session;
import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * Reports that a contact moved from one session to another, with both sequence numbers.
 */
public class ContactSessionChangedEvent extends ContactEvent {
    /**
     * The -1 and null defaults are always overwritten by the one constructor; nulls passed in are
     * kept.
     */
    protected Session newSession     = null;
    protected Session oldSession     = null;
    protected int     newSeqNum = -1;
    protected int     oldSeqNum = -1;

    /**
     * @param contact     source of this event.
     * @param newSession  new session associated with this contact.
     * @param oldSession  old session associated with this contact.
     * @param newSeqNum   new seq num
     * @param oldSeqNum   old seq num
     * @param date        time at which this event occurred
     */
    public ContactSessionChangedEvent(Contact contact,int acmiCallType,Session newSession,
                                      Session oldSession,int newSeqNum,int oldSeqNum, Date date) {
        // Event id 28. There is no form without a date and none with call event data.
        super(contact,28,acmiCallType,date);
        this.newSession   = newSession;
        this.oldSession   = oldSession;
        this.newSeqNum    = newSeqNum;
        this.oldSeqNum    = oldSeqNum;
    }

    /** @return newSession  the new session */
    public Session getNewSession() { return newSession; }

    /** @return oldSession  the old session */
    public Session getOldSession() { return oldSession; }

    /** @return newSeqNum   the new Seq Num */
    public int getNewSeqNum() { return newSeqNum; }

    /** @return oldSeqNum   the old Seq Num */
    public int getOldSeqNum() { return oldSeqNum; }
}
