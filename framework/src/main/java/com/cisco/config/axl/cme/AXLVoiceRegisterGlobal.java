package com.cisco.config.axl.cme;

import org.w3c.dom.Element;

import com.cisco.config.axl.AXLClient;

/**
 * The router's voice register global settings; mode "cme" when the router runs as call manager
 * express.
 */
public class AXLVoiceRegisterGlobal {

    private final String mode;

    AXLVoiceRegisterGlobal(Element e) {
        mode = AXLClient.text(e, "mode");
    }

    public String getMode() {
        return mode;
    }
}
