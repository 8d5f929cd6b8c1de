/*
 * Abstract, so it cannot be instantiated; its members are static integer message type codes
 * numbered from 1 to 20.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * Message type constants
 */
public abstract class MessageConstants 
{
	/**
	 * MSG_FIRST shares the value 1 with MSG_CALL_DROPPED and is also used as a base for offsets,
	 * as in OutboundRemoveContactReqMsg, whose type MSG_FIRST + 99 equals 100.
	 */
	public static final int MSG_FIRST = 1;
	public static final int MSG_CALL_DROPPED = 1;
	public static final int MSG_CALL_DTMF = 2;
	public static final int MSG_WF_STOPPED = 3;
	public static final int MSG_RSRC_ALLOCATED = 4;
	public static final int MSG_CONN_ESTABLISHED = 5;
	public static final int MSG_CONN_FAIL = 6;
	public static final int MSG_Q_QUEUED = 7;
	public static final int MSG_Q_DEQUEUED = 8;
	public static final int MSG_CALL_HELD = 9;
	public static final int MSG_CALL_ACTIVE = 10;
	public static final int MSG_CALL_RINGING = 11;
	public static final int MSG_CALL_TALKING = 12;
	public static final int MSG_WF_EXECUTION_EXC = 13;
    public static final int MSG_CALL_TRANSFER_ENDED = 14;
    public static final int MSG_CALL_CONF_ENDED = 15;
    public static final int MSG_INTERRUPT = 16;
	public static final int MSG_MEDIA_RTP_OUTPUT_STARTED = 17;
	public static final int MSG_MEDIA_RTP_INPUT_STARTED = 18;
	public static final int MSG_CALL_ENDED = 19;
	public static final int MSG_CALL_FORWARDED = 20;
}
