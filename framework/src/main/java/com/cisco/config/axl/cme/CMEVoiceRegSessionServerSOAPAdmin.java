/*
 * Looks up one voice register session server by numeric tag, through a shared instance returned by
 * getHandle.
 */
package com.cisco.config.axl.cme;

import com.cisco.config.axl.AXLClient;
import com.cisco.config.axl.AXLException;

/**
 * Reads the router's session servers.
 */
public class CMEVoiceRegSessionServerSOAPAdmin {

    private static final CMEVoiceRegSessionServerSOAPAdmin handle = new CMEVoiceRegSessionServerSOAPAdmin();

    public static CMEVoiceRegSessionServerSOAPAdmin getHandle() {
        return handle;
    }

    /**
     * String.valueOf turns the tag into decimal text, so 12 becomes "12" under the key tag; the
     * reply is wrapped as is.
     */
    public AXLVoiceRegisterSessionServer getSessionServerByTag(int tag) throws AXLException {
        return new AXLVoiceRegisterSessionServer(AXLClient.call("getVoiceRegisterSessionServer", "tag", String.valueOf(tag)));
    }
}
