package com.cisco.config.axl.cme;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.cisco.config.axl.AXLClient;
import com.cisco.config.axl.AXLException;

/**
 * Reads the router's ephone directory numbers.
 */
public class CMEEPhoneDNSOAPAdmin {

    private static final CMEEPhoneDNSOAPAdmin handle = new CMEEPhoneDNSOAPAdmin();

    public static CMEEPhoneDNSOAPAdmin getHandle() {
        return handle;
    }

    /** Every ephone directory number with the extension (one per ephoneDN element of the answer). */
    public List getEPhoneDNByExtn(String extension) throws AXLException {
        NodeList dns = AXLClient.call("getEPhoneDN", "number", extension).getElementsByTagName("ephoneDN");
        List<AXLEPhoneDN> list = new ArrayList<>();
        for (int i = 0; i < dns.getLength(); i++) {
            list.add(new AXLEPhoneDN((Element) dns.item(i)));
        }
        return list;
    }
}
