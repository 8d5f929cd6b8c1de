/* Stand-in for the outside SIP UA library (com.cisco.jasmin): SIP OPTIONS ping of a server; the answer comes back through the callback. */
package com.cisco.jasmin.mrcp.ping;

import com.cisco.jasmin.impl.ds.ProviderImpl;

public class SipPingHandler {
    private static final SipPingHandler instance = new SipPingHandler();

    public static SipPingHandler getInstance() { return instance; }

    /** Returns false when the OPTIONS could not be sent; otherwise the callback gets the result. */
    public boolean sendOptions(String host, int port, SipPingRespIntf cb) {
        ProviderImpl p = ProviderImpl.getPingProvider();
        return p != null && p.sendOptions(host, port, null, cb);
    }
}
