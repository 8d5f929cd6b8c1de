/* Stand-in for the outside SIP UA library (com.cisco.jasmin): SIP RAI, an OPTIONS carrying the system resources to a server. */
package com.cisco.jasmin.impl.ds;

import com.cisco.jasmin.mrcp.ping.SipPingRespIntf;
import com.cisco.jasmin.siprai.bean.SystemInfoBean;
import com.cisco.jasmin.siprai.info.SystemUsageInfo;

public class SipRaiMessageHandler {
    private static final SipRaiMessageHandler instance = new SipRaiMessageHandler();

    public static SipRaiMessageHandler getInstance() { return instance; }

    /** Sends the resources and waits up to 5 s for a 2xx answer. */
    public boolean sendOptions(String server, int port) {
        ProviderImpl p = ProviderImpl.getPingProvider();
        SystemInfoBean info = SystemUsageInfo.getSystemInfoBean();
        final boolean[] result = new boolean[2];
        SipPingRespIntf cb = new SipPingRespIntf() {
            public void onPingResponse(boolean ok, String reason) {
                synchronized (result) { result[0] = ok; result[1] = true; result.notifyAll(); }
            }
        };
        if (p == null || !p.sendOptions(server, port, info == null ? null : info.toString(), cb)) return false;
        synchronized (result) {
            long end = System.currentTimeMillis() + 5000;
            while (!result[1] && System.currentTimeMillis() < end) {
                try { result.wait(500); } catch (InterruptedException e) { return false; }
            }
            return result[0];
        }
    }
}
