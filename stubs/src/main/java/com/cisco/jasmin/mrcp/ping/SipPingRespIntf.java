/* Stand-in for the outside SIP UA library (com.cisco.jasmin): callback of a SIP OPTIONS ping. */
package com.cisco.jasmin.mrcp.ping;

public interface SipPingRespIntf {
    void onPingResponse(boolean result, String reasonString);
}
