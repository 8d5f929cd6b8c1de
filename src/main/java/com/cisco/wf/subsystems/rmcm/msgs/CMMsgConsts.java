/*
 * Defines the integer ids of the contact manager queue messages as offsets from MSG_FIRST. The ids
 * run consecutively from 16 for MSG_QUEUE_REQ up to 45 for MSG_FIRE_PARTY_DISCONNECTED_EVENT_REQ,
 * and MSG_LAST marks the top of that range.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * constants used in message subclasses
 */
public interface CMMsgConsts {

    /**
     * Base offset only; no constant here equals it, since the first id is MSG_FIRST + 1 = 16.
     */
    public static final int MSG_FIRST           =  15;

    /**
     * Message classes in this package pass the resulting numbers as literals, for example 23 for a
     * held event (MSG_FIRST + 8) and 43 for a failed call (MSG_FIRST + 28). Changing MSG_FIRST or
     * reordering these offsets would make the constants disagree with those messages.
     */
    public static final int MSG_QUEUE_REQ               = MSG_FIRST + 1;
    public static final int MSG_DEQUEUE_REQ             = MSG_FIRST + 2;
    public static final int MSG_FIRE_PRESENTED_EVENT_REQ        = MSG_FIRST + 3;
    public static final int MSG_FIRE_NOT_ANSWERED_EVENT_REQ     = MSG_FIRST + 4;
    public static final int MSG_FIRE_CONNECTED_EVENT_REQ        = MSG_FIRST + 5;
    public static final int MSG_FIRE_DISCONNECTED_EVENT_REQ     = MSG_FIRST + 6;
    public static final int MSG_FIRE_RSRC_DISCONNECTED_EVENT_REQ = MSG_FIRST + 7;
    public static final int MSG_FIRE_HELD_EVENT_REQ             = MSG_FIRST + 8;
    public static final int MSG_FIRE_TALKING_EVENT_REQ          = MSG_FIRST + 9;
    public static final int MSG_SET_PRIORITY_REQ                = MSG_FIRST + 10;
    public static final int MSG_OFFER_RSRC_REQ                  = MSG_FIRST + 11;
    public static final int MSG_FIRE_TRANSFORMED_EVENT_REQ   = MSG_FIRST + 12;
    public static final int MSG_FIRE_SERVICE_INITIATED_EVENT_REQ = MSG_FIRST + 13;
    public static final int MSG_FIRE_TRANSFERRED_EVENT_REQ      = MSG_FIRST + 14;
    public static final int MSG_FIRE_CONFERENCED_EVENT_REQ      = MSG_FIRST + 15;
    public static final int MSG_FIRE_RSRC_RTP_STARTED_EVENT_REQ = MSG_FIRST + 16;
    public static final int MSG_FIRE_RSRC_RTP_STOPPED_EVENT_REQ = MSG_FIRST + 17;
    public static final int MSG_FIRE_CREATED_EVENT_REQ = MSG_FIRST + 18;
    public static final int MSG_FIRE_TRANSFORMED_DISCONNECTED_EVENT_REQ = MSG_FIRST + 19;
    public static final int MSG_TRANSFORMED_QUEUE_REQ = MSG_FIRST + 20;
    public static final int MSG_TRANSFORMED_RSRC_DISCONNECTED_EVENT_REQ = MSG_FIRST + 21;
    public static final int MSG_FIRE_TRANSFORMED_CONNECTED_EVENT_REQ = MSG_FIRST + 22;
    public static final int MSG_FIRE_REJECTED_EVENT_REQ     = MSG_FIRST + 23;
    public static final int MSG_FIRE_ENDED_EVENT_REQ = MSG_FIRST + 24;
    public static final int MSG_FIRE_ORIGINATED_EVENT_REQ = MSG_FIRST + 25;
    public static final int MSG_FIRE_DATA_CHANGED_EVENT_REQ = MSG_FIRST + 26;
    public static final int MSG_FIRE_BAD_CALL_EVENT_REQ = MSG_FIRST + 27;
    public static final int MSG_FIRE_CALL_FAILED_EVENT_REQ = MSG_FIRST + 28;
    public static final int MSG_FIRE_SESSION_CHANGED_EVENT_REQ = MSG_FIRST + 29;
    public static final int MSG_FIRE_PARTY_DISCONNECTED_EVENT_REQ = MSG_FIRST + 30;
    
    /**
     * A new id added after MSG_FIRST + 30 must also be assigned here; otherwise MSG_LAST stays at
     * 45 and no longer names the highest id.
     */
    public static final int MSG_LAST                = MSG_FIRE_PARTY_DISCONNECTED_EVENT_REQ; // ensure this is the last message type ID!!

}
