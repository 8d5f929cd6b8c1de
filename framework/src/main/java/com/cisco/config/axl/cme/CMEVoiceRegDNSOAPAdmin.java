/*
 * Looks up a voice register directory number by its extension, through one shared instance
 * returned by getHandle.
 */
package com.cisco.config.axl.cme;

import com.cisco.config.axl.AXLClient;
import com.cisco.config.axl.AXLException;

/**
 * Reads the router's voice register directory numbers.
 */
public class CMEVoiceRegDNSOAPAdmin {

    private static final CMEVoiceRegDNSOAPAdmin handle = new CMEVoiceRegDNSOAPAdmin();

    public static CMEVoiceRegDNSOAPAdmin getHandle() {
        return handle;
    }

    /**
     * Sends the extension unchanged as the value of the key number, then wraps the reply.
     */
    public AXLVoiceRegisterDN getVoiceRegDNByExtn(String extension) throws AXLException {
        return new AXLVoiceRegisterDN(AXLClient.call("getVoiceRegisterDN", "number", extension));
    }
}
