package com.cisco.config.axl.cme;

import org.w3c.dom.Element;

import com.cisco.config.axl.AXLClient;

/**
 * A session server of the router: its tag, the ID a provider registers with, and the keep-alive
 * interval in seconds.
 */
public class AXLVoiceRegisterSessionServer {

    private final Element e;

    AXLVoiceRegisterSessionServer(Element e) {
        this.e = e;
    }

    public int getServerTag() {
        return Integer.parseInt(AXLClient.text(e, "tag"));
    }

    public String getRegisterID() {
        return AXLClient.text(e, "registerId");
    }

    public int getKAInterval() {
        return Integer.parseInt(AXLClient.text(e, "keepalive"));
    }
}
