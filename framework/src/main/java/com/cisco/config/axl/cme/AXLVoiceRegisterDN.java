package com.cisco.config.axl.cme;

import org.w3c.dom.Element;

import com.cisco.config.axl.AXLClient;

/**
 * A voice register directory number of the router: the number and its tag.
 */
public class AXLVoiceRegisterDN {

    private final String dn;
    private final int tag;

    AXLVoiceRegisterDN(Element e) {
        dn = AXLClient.text(e, "number");
        tag = Integer.parseInt(AXLClient.text(e, "tag"));
    }

    public String getDN() {
        return dn;
    }

    public int getDNTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "DN " + dn + " tag " + tag;
    }
}
