package com.cisco.wf.mrcp.client.impl;

public interface MRCPConstants {
	/**
	 * Static RTP payload type numbers for G.711 u-law and A-law in SDP.
	 */
	public static final int SDP_G711_ULAW            = 0;
	public static final int SDP_G711_ALAW            = 8;
	public static final String PCM_ALAW = "pcma";
	public static final String PCM_ULAW = "pcmu";
	public static final String SDP_DYNAMIC_PAYLOAD = "96";

	public static final int MRCP_SUCCESS    = 0;
	public static final int MRCP_FAILURE    = -1;

	// Default wait time for a MRCP response to a request is 5 sec.
	public static final int MRCPV2_SETUP_RESP_TIMEOUT = 5000 ;
	/**
	 * Milliseconds, the same 5 s limit as setup.
	 */
	public static final int MRCPV2_TEARDOWN_RESP_TIMEOUT = 5000 ;

}
