/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a name-address ("<sip:user@host>"). */
package com.dynamicsoft.DsLibs.DsSipObject;

import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;

import javax.sip.address.Address;
import javax.sip.address.SipURI;

public class DsSipNameAddress {
    final Address address;

    DsSipNameAddress(String text) throws DsSipParserException {
        try {
            address = DsSipMessage.AF.createAddress(text.trim());
        } catch (java.text.ParseException e) {
            throw new DsSipParserException("bad name-address " + text, e);
        }
    }
    public DsSipURL getURI() { return new DsSipURL((SipURI) address.getURI()); }
    public String toString() { return address.toString(); }
}
