/*
 * Fetches the voice register global settings through one shared instance from getHandle, created
 * when the class loads.
 */
package com.cisco.config.axl.cme;

import com.cisco.config.axl.AXLClient;
import com.cisco.config.axl.AXLException;

/**
 * Reads the router's voice register global settings.
 */
public class CMEVoiceRegGlobalSOAPAdmin {

    private static final CMEVoiceRegGlobalSOAPAdmin handle = new CMEVoiceRegGlobalSOAPAdmin();

    public static CMEVoiceRegGlobalSOAPAdmin getHandle() {
        return handle;
    }

    /**
     * Sends the operation with no key or value and wraps the reply.
     */
    public AXLVoiceRegisterGlobal getVoiceRegisterGlobal() throws AXLException {
        return new AXLVoiceRegisterGlobal(AXLClient.call("getVoiceRegisterGlobal", null, null));
    }
}
