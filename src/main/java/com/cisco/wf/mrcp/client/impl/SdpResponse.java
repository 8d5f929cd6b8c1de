/*
 * Holds the values of one SDP response message, each set and read through plain accessors, with
 * empty strings and negative numbers standing for fields not yet set. The server RTP and RTCP
 * ports are not stored on their own. They are derived on demand from the serverPorts string, which
 * may hold a single port or a dash-separated pair.
 */
package com.cisco.wf.mrcp.client.impl;

/**
 * class to represent the SDP response message
 *
 */
public class SdpResponse {

    protected String sProtocolVersion = "";
    protected int retCode;
    protected String transportStr = "";
    protected String serverPorts = "";
    protected String clientPorts = "";
    protected String destination = "";
    protected String content = "";
    protected String contentType = "";
    /**
     * Stays -9999 until setContentLength is called, so a caller can tell an unset length from a
     * real zero.
     */
    protected int contentLength = -9999;
    protected String sessionId = "";

    protected long cSeq;
    /**
     * Stays -1 until setDtmfType is called.
     */
    protected int dtmfType = -1;


    public SdpResponse() {
        transportStr = "";
        sessionId = "";
    }

    public void setProtocolVersion(String val) {
        sProtocolVersion = val;
    }

    public void setRetCode(int val) {
        retCode = val;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setTransportStr(String val) {
        transportStr = val;
    }

    public void setServerPorts(String val) {
        serverPorts = val;
    }

    /**
     * Returns -9998 when serverPorts is empty. Otherwise it returns the number before the dash,
     * e.g. "5000-5001" gives 5000, or the whole value when there is no dash, e.g. "6000" gives
     * 6000. A non-numeric value throws NumberFormatException from Integer.valueOf.
     */
    public long getServerRtpPort() {
        if (serverPorts.equals("")) {
            return -9998;
        }

        int dashIndex = serverPorts.indexOf("-");
        if (dashIndex != -1) {
            return Integer.valueOf(serverPorts.substring(0, dashIndex)).longValue();
        } else {
            return Integer.valueOf(serverPorts).longValue();
        }
    
    }

    /**
     * Returns -9998 when serverPorts is empty. With a dash it takes the number after it, e.g.
     * "5000-5001" gives 5001; without one it uses the next port, e.g. "6000" gives 6001.
     * Non-numeric input throws NumberFormatException.
     */
    public long getServerRtcpPort() {
        if (serverPorts.equals("")) {
            return -9998;
        }
        
        int dashIndex = serverPorts.indexOf("-");
        if (dashIndex != -1) {
            return Integer.valueOf(serverPorts.substring(dashIndex + 1)).longValue();
        } else {
            return Integer.valueOf(Integer.parseInt(serverPorts) + 1).longValue();
        }
    }

    public void setDestination(String val) {
        destination = val;
    }

    public void setClientPorts(String val) {
        clientPorts = val;
    }

    public String getTransportStr() {
        return transportStr;
    }

    public String getServerPorts() {
        return serverPorts;
    }

    public String getDestination() {
        return destination;
    }

    public String getClientPorts() {
        return clientPorts;
    }

    public void setCSeq(long cSeq) {
        this.cSeq = cSeq;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setSessionId(String x) {
        sessionId = x;
    }

    public String getSessionId() {
        return sessionId;
    }
    
        public void setDtmfType(int type) {
        this.dtmfType = type;
    }
    
    public int getDtmfType() {
        return dtmfType;
    }

    public String toStringMsg() {
        String mrcpMsg = "";
        String sdpMsg = "";


        return (sdpMsg + mrcpMsg);
    }

    private String constructMrcpMsg() {
        String msg = "";

        return msg;
    }
}
