/*
 * Carries the outcome of a session describe: a result code and description exposed through the
 * SdpResult getters, plus the server RTP and RTCP ports and the DTMF payload type when they are
 * known.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.wf.mrcp.client.SdpResult;

/**
 * class used to store the SDP result
 * 
 *
 */
public class SessionDescribeResult implements SdpResult {
    private long serverRtpPort;
    private long serverRtcpPort;
    private int dtmfPayloadType;

    private int code;
    private String desc;
    
    public SessionDescribeResult(long serverRtpPort,
                                 long serverRtcpPort,
                                 int dtmfPayloadType,
                                 int code,
                                 String desc) {
        this.serverRtpPort = serverRtpPort;
        this.serverRtcpPort = serverRtcpPort;
        this.dtmfPayloadType = dtmfPayloadType;
        this.code = code;
        this.desc = desc;
    }
    
    /**
     * For results that carry only a code and description; the ports and DTMF payload type keep
     * Java's default of zero.
     */
    public SessionDescribeResult(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
    
    public int getCode() {
        return code;
    }

    /**
     * Returns the description passed to the constructor as the result data.
     */
    public String getData() {
        return desc;
    }

    public void setServerRtpPort(long serverRtpPort) {
        this.serverRtpPort = serverRtpPort;
    }

    public long getServerRtpPort() {
        return serverRtpPort;
    }

    /**
     * Unlike the RTP setter, this one is protected, so only this package and subclasses can change
     * the RTCP port after construction.
     */
    protected void setServerRtcpPort(long serverRtcpPort) {
        this.serverRtcpPort = serverRtcpPort;
    }

    public long getServerRtcpPort() {
        return serverRtcpPort;
    }
    
    public void setDtmfPayloadType(int type) {
        dtmfPayloadType = type;
    }
    
    public int getDtmfPayloadType() {
        return dtmfPayloadType;
    }

}
