package com.cisco.wf.mrcp.client;

/**
 * The SdpResult interface provides access to session information.
 */
public interface SdpResult {
	
	 /**
     * Gets the RTP port from the SDP information received from the server
     * @return RTP port used by the server
     */
    public long getServerRtpPort();

    /**
     * Gets the RTCP port from the SDP information received from the server
     * @return RTCP port used by the server
     */
    public long getServerRtcpPort();

    /**
     * Gets the DTMF payload type from the SDP information received from the server
     * @return DTMF payload type used by the server
     */
    public int getDtmfPayloadType();
    
    /**
     * Gets the numerical part of the status code of the response
     * (e.g. [2xx]).
     * 
     * @return status code ([2xx] - [5xx]) as int value.
     */
    public int getCode();
	
    /**
     * Returns the whole status code and reason phrase
     * 
     * @return data
     */
    public String getData();
    
}
