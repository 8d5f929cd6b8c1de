/*
 * Defines shared constants for failure logging: numbered subsystem failure categories, names for
 * failed call operations, and names for call events.
 */
package com.cisco.wf.subsystems.callcontrol;

/*
 * Provides failure categories and call failure/event names for logging.
 */
public interface LogCTIPortGroupFailures
{
	/**
	 * These are boxed Integer codes 1 through 8. Autoboxing maps these small values to cached
	 * instances, yet comparing with equals or after unboxing avoids relying on identity.
	 */
	public static final Integer SIPSS_UNSPECIFIED_FAILURE = 1;
	public static final Integer SIPSS_CREATE_FAILURE = 2;
	public static final Integer SIPSS_DELETE_FAILURE = 3;
	public static final Integer SIPSS_UPDATE_FAILURE = 4;
	public static final Integer SIPSS_INIT_FAILURE = 5;
	public static final Integer SIPSS_LOAD_FAILURE = 6;
	public static final Integer SIPSS_ADD_FAILURE = 7;
	public static final Integer SIPSS_REFRESH_FAILURE = 8;
	
	/**
	 * Failure names are the bare operation word, with no suffix.
	 */
	public static final String CALL_REJECT_FAILURE = "REJECT";
	public static final String CALL_CREATE_FAILURE = "CREATE";
	public static final String CALL_ACCEPT_FAILURE = "ACCEPT";
	public static final String CALL_CONSULT_FAILURE = "CONSULT";
	public static final String CALL_TRANSFER_FAILURE = "TRANSFER";
	public static final String CALL_REDIRECT_FAILURE = "REDIRECT";
	public static final String CALL_TAKEBACK_XFER_FAILURE = "TAKEBACK_XFER";
	public static final String CALL_DISCONNECT_FAILURE = "DISCONNECT";
	public static final String CALL_HOLD_FAILURE = "HOLD";
	public static final String CALL_UNHOLD_FAILURE = "UNHOLD";
	public static final String SEND_DTMF_FAILURE = "SEND_DTMF";
	public static final String CALL_ANSWER_FAILURE = "ANSWER";
	/**
	 * These are event names. The values for ACTIVE_EV through DROPPED_EV keep the _EV suffix,
	 * while CONFERENCE_END and TRANSFER_END do not.
	 */
	public static final String CONFERENCE_END_EV = "CONFERENCE_END";
	public static final String TRANSFER_END_EV = "TRANSFER_END";
	public static final String ACTIVE_EV = "ACTIVE_EV";
	public static final String RTP_INPUT_STARTED_EV = "RTP_INPUT_STARTED_EV";
	public static final String RTP_OUTPUT_STARTED_EV = "RTP_OUTPUT_STARTED_EV";
	public static final String DROPPED_EV = "DROPPED_EV";
}
