/* Stand-in for the outside SIP UA library (com.cisco.jasmin): the configured SIP RAI servers, by name. */
package com.cisco.jasmin.siprai.info;

import com.cisco.jasmin.siprai.bean.SipRaiBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SipRaiServerInfo {
    private static final Map<String, SipRaiBean> servers = new ConcurrentHashMap<String, SipRaiBean>();

    public static Map<String, SipRaiBean> getSipRaiServers() { return servers; }
}
