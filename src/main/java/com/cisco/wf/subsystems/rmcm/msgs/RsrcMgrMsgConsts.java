/*
 * Integer codes that identify resource manager message types. Each message class passes one code
 * to its superclass constructor, for example 93 to 95 for the outbound drop and clear requests and
 * 102 for the reservation sync. The codes run from MSG_FIRST (1) to MSG_LAST (106), with 48 to 51
 * and 90 left unassigned. Every constant is a compile-time constant, so Java inlines its value
 * into the classes that use it. Changing a value therefore needs those classes recompiled.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public abstract class RsrcMgrMsgConsts 
{
    /**
     * Lower bound of the code range. It shares the value 1 with MSG_AD_REGISTER.
     */
    public static final int MSG_FIRST = 1;
    /**
     * An alias of MSG_FIRST, so both names are 1. A switch cannot list both as cases, because that
     * would be a duplicate case label and fail to compile.
     */
    public static final int MSG_AD_REGISTER = MSG_FIRST;
    public static final int MSG_AD_LOGON = 2;
    public static final int MSG_AD_LOGOFF = 3;
    public static final int MSG_AD_AVAILABLE = 4;
    public static final int MSG_AD_UNAVAILABLE = 5;
    public static final int MSG_AD_OUT_OF_SERVICE = 6;
    public static final int MSG_DEVICE_IN_SRV = 7;
    public static final int MSG_DEVICE_OUT_OF_SRV = 8;
    public static final int MSG_SESSION_OFFERED = 9;
    public static final int MSG_SESSION_ACTIVE = 10;
    public static final int MSG_SESSION_TERMINATED = 11;
    public static final int MSG_SESSION_CANCELLED = 12;
    public static final int MSG_CONN_TIMER_CANCELLED = 13;
    public static final int MSG_ALLOCATE_RSRC = 14;
    public static final int MSG_ESD_ADDED = 15;
    public static final int MSG_ESD_DELETED = 16;
    public static final int MSG_ESD_UPDATED = 17;
    public static final int MSG_CONTACT_DISCONNECTED = 18;
    /**
     * Code 19 is the type used by SessionHeldMsg.
     */
    public static final int MSG_SESSION_HELD = 19;
    public static final int MSG_CONTACT_CONF_START = 20;
    public static final int MSG_CONTACT_CONF_END = 21;
    public static final int MSG_CTI_SET_AGENT_STATE_REQ = 22;
    public static final int MSG_CTI_OPEN_REQ = 23;
    public static final int MSG_CTI_AD_OUT_OF_SERVICE_MSG = 24;
    public static final int MSG_CTI_CLOSE_REQ = 25;
    public static final int MSG_CTI_QUERY_CSD_STATISTICS_REQ = 26;
    public static final int MSG_CTI_QUERY_SUMMARY_STATISTICS_REQ = 27;
    public static final int MSG_SESSION_INITIATED = 28;
    public static final int MSG_SESSION_RTP_STARTED = 29;
    public static final int MSG_SESSION_RTP_STOPPED = 30;
    public static final int MSG_SESSION_TRANSFERRED = 31;
    public static final int MSG_SESSION_CONFERENCED = 32;
    public static final int MSG_SESSION_INVALID = 33;
    public static final int MSG_SESSION_TALKING = 34;
    public static final int MSG_AD_SYNC_STATE = 35;
    public static final int MSG_CTI_QUERY_AGENT_STATE_REQ = 36;
    public static final int MSG_CTI_QUERY_CSD_AGENT_STATISTICS_REQ = 37;
    public static final int MSG_RSRC_UPDATED = 38;
    public static final int MSG_SESSION_ANSWERED = 39;
    public static final int MSG_START_MONITOR_REQ = 40;
    public static final int MSG_STOP_MONITOR_REQ = 41;
    public static final int MSG_OUTBOUND_SESSION_ESTABLISHED = 42;
    public static final int MSG_SESSION_REDIRECTED = 43;
    public static final int MSG_SESSION_NOT_ANSWERED = 44;
    public static final int MSG_CONTACT_IMPL_ID_CHANGED = 45;
    public static final int MSG_CONTACT_REJECTED = 46;
    public static final int MSG_OUTBOUND_SESSION_OFFERED = 47;
	/**
	 * Numbering jumps from 47 to 52, leaving 48 to 51 without names. A check that compares only
	 * against MSG_FIRST and MSG_LAST still accepts those values.
	 */
	public static final int MSG_WRAPUP_TIMER_FIRED = 52;
	public static final int MSG_ABRS_UPDATED = 53;
	public static final int MSG_CTI_QUERY_QUEUE_STATISTICS_REQ = 54;
	public static final int MSG_CTI_QUERY_AGENT_QUEUE_STATISTICS_REQ = 55;
	public static final int MSG_TEAM_ADDED = 56;
	public static final int MSG_TEAM_DELETED = 57;
	public static final int MSG_TEAM_UPDATED = 58;
	public static final int MSG_APPLICATION_ADDED = 59;
	public static final int MSG_APPLICATION_DELETED = 60;
	public static final int MSG_APPLICATION_UPDATED = 61;
	public static final int MSG_CTIPORTGROUP_ADDED = 62;
	public static final int MSG_CTIPORTGROUP_DELETED = 63;
	public static final int MSG_CTIPORTGROUP_UPDATED = 64;
	public static final int MSG_ROUTEPOINT_ADDED = 65;
	public static final int MSG_ROUTEPOINT_DELETED = 66;
	public static final int MSG_ROUTEPOINT_UPDATED = 67;
	public static final int MSG_CTI_QUERY_DEVICE_INFO_REQ = 68;
	public static final int MSG_RSRC_ADDED = 69;
	public static final int MSG_RSRC_DELETED = 70;
	public static final int MSG_AGENT_UNAVAILABLE_RNA_UPDATED = 71;
	public static final int MSG_TCP_PORT_UPDATED = 72;
	public static final int MSG_SEPARATOR_UPDATED = 73;
	public static final int MSG_SESSION_CONFERENCE_END = 74;
	public static final int MSG_SESSION_FAILED = 75;
	public static final int MSG_ESDS_UPDATED = 76;
    public static final int MSG_SESSION_ID_CHANGED = 77;
    public static final int MSG_SESSION_TRANSFER_END = 78;
    public static final int MSG_RSRCS_UPDATED = 79;
    public static final int MSG_RSRCS_ADDED = 80;
    public static final int MSG_RSRCS_DELETED = 81;
    public static final int MSG_SESSION_CHANGED = 82;
    /**
     * Request and response codes here sit in consecutive pairs: 83/84 and 85/86, and later 88/89
     * and 98/99.
     */
    public static final int MSG_ALLOCATE_OUTBOUND_RSRCS_REQ = 83;
    public static final int MSG_ALLOCATE_OUTBOUND_RSRCS_RESP = 84;
    public static final int MSG_ALLOCATE_OUTBOUND_RSRC_REQ = 85;
    public static final int MSG_ALLOCATE_OUTBOUND_RSRC_RESP = 86;
    public static final int MSG_OUTBOUND_PLACE_CALL_REQ = 87;
    public static final int MSG_RESERVE_OUTBOUND_RSRCS_REQ = 88;
    public static final int MSG_RESERVE_OUTBOUND_RSRCS_RESP = 89;
    /**
     * Code 90 is skipped, which leaves another unnamed value inside the range.
     */
    public static final int MSG_ALLOCATE_RSRCS_FOR_CONTACT = 91;
    public static final int MSG_OUTBOUND_SET_AGENT_STATE_REQ = 92;
    /**
     * Codes 93, 94 and 95 are used in turn by OutboundDropRsrcFromRealCallReqMsg,
     * OutboundClearRealCallReqMsg and OutboundDropRsrcFromRealAndReservationCallReqMsg.
     */
    public static final int MSG_OUTBOUND_DROP_REALCALL_REQ = 93;
    public static final int MSG_OUTBOUND_CLEAR_REALCALL_REQ = 94;
    public static final int MSG_OUTBOUND_DROP_REAL_RESERVE_CALL_REQ = 95;
    public static final int MSG_OUTBOUND_DROP_RESERVE_CALL_REQ = 96;
    public static final int MSG_SESSION_FEATURE_CANCELLED = 97;
    public static final int MSG_ADD_OUTBOUND_CONTACT_REQ = 98;
    public static final int MSG_ADD_OUTBOUND_CONTACT_RESP = 99;
    public static final int MSG_OUTBOUND_REMOVE_CONTACT_REQ = 100;
    /**
     * Used by UserAuthJobResponse for the result of a user authentication job.
     */
    public static final int MSG_CTI_USER_AUTH_RESPONSE = 101;
    /**
     * Used by ReserveOutboundRsrcsSyncMsg.
     */
    public static final int MSG_RESERVE_OUTBOUND_RSRCS_SYNC = 102;
    public static final int MSG_AGENT_OUTBOUND_RSRC_RINGING = 103;
    public static final int MSG_AGENT_OUTBOUND_RNA = 104;
    public static final int MSG_MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL = 105;
    public static final int MSG_MEDIA_STATE_CHANGED = 106;

    /**
     * Tied to the highest code by name. Any new code above 106 needs MSG_LAST pointed at it, or it
     * falls outside the MSG_FIRST to MSG_LAST span.
     */
    public static final int MSG_LAST = MSG_MEDIA_STATE_CHANGED;
}
