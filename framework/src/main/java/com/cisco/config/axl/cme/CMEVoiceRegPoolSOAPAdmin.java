/*
 * Looks up one voice register pool by its numeric tag, through a shared instance from getHandle.
 */
package com.cisco.config.axl.cme;

import com.cisco.config.axl.AXLClient;
import com.cisco.config.axl.AXLException;

/**
 * Reads the router's voice register pools.
 */
public class CMEVoiceRegPoolSOAPAdmin {

    private static final CMEVoiceRegPoolSOAPAdmin handle = new CMEVoiceRegPoolSOAPAdmin();

    public static CMEVoiceRegPoolSOAPAdmin getHandle() {
        return handle;
    }

    /**
     * The int tag goes out as decimal text, so tag 5 is sent as "5" under the key tag.
     */
    public AXLVoiceRegisterPool getVoiceRegPoolByTag(int tag) throws AXLException {
        return new AXLVoiceRegisterPool(AXLClient.call("getVoiceRegisterPool", "tag", String.valueOf(tag)));
    }
}
