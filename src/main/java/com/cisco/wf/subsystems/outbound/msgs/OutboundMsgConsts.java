/*
 * Defines the integer ids that tag each outbound message type. Message classes pass these to the
 * OutboundMsg superclass, and from there they reach Message. The ids run without gaps from
 * MSG_FIRST at 1 to MSG_LAST at 40. They are grouped into campaign and contact events,
 * gateway-call requests and responses, agent events, IVR contact requests, and gateway-call
 * termination. The class is abstract and holds only constants.
 */
package com.cisco.wf.subsystems.outbound.msgs;

/**
 *
 * Outbound message identifiers.
 *
 */
public abstract class OutboundMsgConsts {

    /** first message id */
    public static final int MSG_FIRST = 1;


    /**
     * Starts one past MSG_FIRST. OutboundStartCampaignMsg passes this 2, and
     * OutboundGetContactsReqMsg passes the 4 below.
     */
    public static final int MSG_START_CAMPAIGN = 2;
    public static final int MSG_STOP_CAMPAIGN = 3;
    public static final int MSG_GET_CONTACTS_REQ = 4;
    public static final int MSG_GET_CONTACTS_RESP = 5;
    public static final int MSG_GET_RT_CSQ_REQ = 6;
    public static final int MSG_GET_RT_CSQ_RESP = 7;
    public static final int MSG_RECALL_CONTACTS = 8;
    public static final int MSG_UPDATE_CONTACT = 9;	
    public static final int MSG_CONTACT_NOT_ANSWERED = 10;  
    public static final int MSG_CONTACT_CONNECTED = 11;
    public static final int MSG_CONTACT_RSRC_DISCONNECTED = 12;
    public static final int MSG_CONTACT_PRESENTED = 13;
    public static final int MSG_CONTACT_DATA_CHANGED = 14;
    public static final int MSG_CONTACT_ENDED = 15;
    public static final int MSG_CONTACT_FAILED = 16;
    public static final int MSG_CONTACT_TRANSFERRED = 17;
    public static final int MSG_ESD_DELETED = 18;
    public static final int MSG_ADD_CALLID_REQ = 19;
    public static final int MSG_CLEAN_CALLID_REQ = 20;
    public static final int MSG_CSQ_ADDED = 21;
    public static final int MSG_FAILURE = 22;
    public static final int MSG_RSRC_STATE_CHG = 23;
    public static final int MSG_CONTACT_CONFERENCED = 24;
    public static final int MSG_SAVE_CONTACT = 25;
    
    // gateway call message codes
    public static final int MSG_PLACE_GWCALL_REQ = 26;
    /**
     * Ids 26 and 27 split single and batch gateway placement: OutboundPlaceGWCallReqMsg wraps one
     * GWCall and OutboundPlaceGWCallsReqMsg wraps a list.
     */
    public static final int MSG_PLACE_GWCALLS_REQ = 27;
    public static final int MSG_TRANSFER_GWCALL_REQ = 28;
    public static final int MSG_DISCONNECT_GWCALL_REQ = 29;
    public static final int MSG_GW_PLACE_CALL_RESP = 30;
    public static final int MSG_GW_UPDATE_CALL_STATUS = 31;
    public static final int MSG_GW_TRANSFER_RESP = 32;
    public static final int MSG_GW_DISCONNECT_CALL_STATUS = 33;
    
    // agent message codes
    public static final int MSG_RELEASE_AGENT = 34;
    public static final int MSG_AGENT_RINGING = 35;
    public static final int MSG_AGENT_ANSWERED = 36;
    public static final int MSG_AGENT_RNA = 37;

    // message id for getting IVR contacts.
    public static final int MSG_GET_IVR_CONTACTS_REQ = 38;
    /**
     * MSG_LAST below aliases MSG_ASM_TERM_GWCALL_REQ. Adding an id past 40 therefore also means
     * repointing MSG_LAST to the new constant, as its comment asks.
     */
    public static final int MSG_GET_IVR_CONTACTS_RESP = 39;
    
    // message for terminating an unsuccessfully placed gateway call
    public static final int MSG_ASM_TERM_GWCALL_REQ = 40;
    
    /** use for setting last message id. set it to the last message id. */
    public static final int MSG_LAST = MSG_ASM_TERM_GWCALL_REQ;
}
