/*
 * Fetches the router's presence server settings through one shared instance: getHandle returns it,
 * and getPresenceServer sends one named request and wraps the reply.
 */
package com.cisco.config.axl.cme;

import com.cisco.config.axl.AXLClient;
import com.cisco.config.axl.AXLException;

/**
 * Reads the router's presence service settings.
 */
public class CMEPresenceServerSOAPAdmin {

    private static final CMEPresenceServerSOAPAdmin handle = new CMEPresenceServerSOAPAdmin();

    public static CMEPresenceServerSOAPAdmin getHandle() {
        return handle;
    }

    /**
     * Passes no key and no value, so the request names no particular record.
     */
    public AXLPresenceServerInfo getPresenceServer() throws AXLException {
        return new AXLPresenceServerInfo(AXLClient.call("getPresenceServer", null, null));
    }
}
