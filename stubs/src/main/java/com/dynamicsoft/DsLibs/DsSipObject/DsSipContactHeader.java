/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Contact header (a name-address). */
package com.dynamicsoft.DsLibs.DsSipObject;

import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;

public class DsSipContactHeader extends DsSipHeader {
    private final DsSipNameAddress address;

    public DsSipContactHeader(byte[] value) throws DsSipParserException {
        super("Contact", new DsByteString(value));
        address = new DsSipNameAddress(new String(value, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
    public DsSipNameAddress getNameAddress() { return address; }
    public String getHeaderValue() { return address.toString(); }
}
