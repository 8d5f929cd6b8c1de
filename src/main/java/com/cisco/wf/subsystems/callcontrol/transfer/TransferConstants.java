/*
 * Shared values for outbound transfers: the line that calls originate from, SDP payload numbers
 * and encoding names, the 8000 Hz clock rate, default timeouts in milliseconds, and integer codes
 * with string names for transfer outcomes.
 */
package com.cisco.wf.subsystems.callcontrol.transfer;

public class TransferConstants {
	public static final String LOCAL_TRANSFER_LINE = "vb_transfer";
	/**
	 * Static RTP payload type numbers that OutBoundSipClient writes into the SDP m= and a=rtpmap
	 * lines.
	 */
	public static final int SDP_G711_ULAW = 0;
	public static final int SDP_G711_ALAW = 8;
	public static final int SDP_G729 = 18;
	public static final String PCM_ALAW = "pcma";
	public static final String PCM_ULAW = "pcmu";
	public static final String PCM_G729 = "G729";
	public static final String SDP_DYNAMIC_PAYLOAD = "96";
	public static final int SAMPLING_RATE = 8000;
	/**
	 * 60 seconds; a maximum transfer time of 0 means no limit, because OutBoundSipClient arms no
	 * timer for zero.
	 */
	public static final int DEFAULT_TRANSFER_CONNECTION_TIMEOUT = 60 * 1000;
	public static final int DEFAULT_TRANSFER_MAX_TRANSFER_TIME = 0;

	// Transfer Event
	public static final int TRANSFER_SUCCESSFUL = 0;
	public static final int TRANSFER_BUSY = 1;
	public static final int TRANSFER_RESOURCE_INVALID = 2;
	public static final int TRANSFER_UNSUCCESSFUL = 3;
	public static final int TRANSFER_DISCONNECT = 4;
	public static final int TRANSFER_NEAR_END_DISCONNECT = 5;
	public static final int TRANSFER_MAXTIME_DISCONNECT= 6;
	public static final int TRANSFER_FAR_END_DISCONNECT = 7;
	public static final int TRANSFER_CALLER_DISCONNECT = 8;
	public static final int TRANSFER_UNKNOWN = 9;
	public static final int TRANSFER_CONNECTED = 10;

	// Transfer Event names
	public static final String TRANSFER_SUCCESSFUL_STR = "success";
	public static final String TRANSFER_BUSY_STR = "busy";
	public static final String TRANSFER_RESOURCE_INVALID_STR = "invalid";
	public static final String TRANSFER_UNSUCCESSFUL_STR = "noanswer";
	public static final String TRANSFER_DISCONNECT_STR = "dropped";
	public static final String TRANSFER_NEAR_END_DISCONNECT_STR = "near_end_disconnect";
	public static final String TRANSFER_MAXTIME_DISCONNECT_STR= "maxtime_disconnect";
	public static final String TRANSFER_FAR_END_DISCONNECT_STR = "far_end_disconnect";
	public static final String TRANSFER_CALLER_DISCONNECT_STR ="caller_disconnect";
	public static final String TRANSFER_UNKNOWN_STR = "unknown";

}
