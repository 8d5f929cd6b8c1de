package com.cisco.config.axl.cme;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A voice register pool of the router and the directory numbers it holds.
 */
public class AXLVoiceRegisterPool {

    private final Map<String, Integer> dnTags = new HashMap<String, Integer>();

    AXLVoiceRegisterPool(Element e) {
        NodeList dns = e.getElementsByTagName("dn");
        for (int i = 0; i < dns.getLength(); i++) {
            Element dn = (Element) dns.item(i);
            dnTags.put(dn.getTextContent(), Integer.valueOf(dn.getAttribute("tag")));
        }
    }

    /** Directory number to its tag. */
    public Map<String, Integer> getDNTagMap() {
        return dnTags;
    }
}
