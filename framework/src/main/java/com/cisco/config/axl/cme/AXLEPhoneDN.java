package com.cisco.config.axl.cme;

import org.w3c.dom.Element;

import com.cisco.config.axl.AXLClient;

/**
 * An ephone directory number of the router: whether it is shared among phones and monitorable.
 */
public class AXLEPhoneDN {

    private final boolean shared;
    private final boolean monitorable;

    AXLEPhoneDN(Element e) {
        shared = Boolean.parseBoolean(AXLClient.text(e, "shared"));
        monitorable = Boolean.parseBoolean(AXLClient.text(e, "monitorable"));
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isMonitorable() {
        return monitorable;
    }
}
