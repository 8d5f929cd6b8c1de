package com.cisco.config.axl.cme;

import com.cisco.config.axl.AXLClient;
import com.cisco.config.axl.AXLException;

/**
 * Reads the router's global settings; answering at all shows the router is reachable.
 */
public class CMEGlobalSOAPAdmin {

    private static final CMEGlobalSOAPAdmin handle = new CMEGlobalSOAPAdmin();

    public static CMEGlobalSOAPAdmin getHandle() {
        return handle;
    }

    /** The global settings as the router gives them. */
    public org.w3c.dom.Element getGlobal() throws AXLException {
        return AXLClient.call("getGlobal", null, null);
    }
}
