/* Stand-in for the outside SIP UA library: the SIP session interface (com.cisco.sip) that the
 * bridge-transfer and MRCPv2 clients implement over com.cisco.jasmin. */
package com.cisco.sip;

public interface SipInterface {
    void setUniqueId(String id);
    String getUniqueId();
    void setupSession(String to, String sdp, String sessionxmlBody, int codec, int destPort) throws Exception;
    void disconnect();
    int getRtpPort();
    int getPayLoadType();
    boolean isInitialized();
}
