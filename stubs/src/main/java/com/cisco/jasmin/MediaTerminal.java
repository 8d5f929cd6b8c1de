/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

/** One end of a call's media: host, RTP port, codecs and DTMF payload (from SDP for a remote end). */
public interface MediaTerminal {
    String getHost();
    void setHost(String host);
    int getPort();
    void setPort(int port);
    int[] getCodecs();
    void setCodecs(int[] codecs);
    void setPacketTime(int ms);
    int getDTMFPayloadType();
    void setDTMFPayloadType(int pt);
    void sendDTMF(String digits);
    String getTxHashKey();
    byte[] getTxMasterKey();
    byte[] getTxSaltKey();
    String getRxHashKey();
    byte[] getRxMasterKey();
    byte[] getRxSaltKey();
}
