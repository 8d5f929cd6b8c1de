package com.cisco.config.axl.cme;

import org.w3c.dom.Element;

import com.cisco.config.axl.AXLClient;

/**
 * The router's presence service: whether it is on, and whether lines may be watched and
 * subscribed to.
 */
public class AXLPresenceServerInfo {

    private final Element e;

    AXLPresenceServerInfo(Element e) {
        this.e = e;
    }

    public boolean isEnabled() {
        return Boolean.parseBoolean(AXLClient.text(e, "enabled"));
    }

    public boolean isMonitorable() {
        return Boolean.parseBoolean(AXLClient.text(e, "monitorable"));
    }

    public boolean isSubscribable() {
        return Boolean.parseBoolean(AXLClient.text(e, "subscribable"));
    }
}
