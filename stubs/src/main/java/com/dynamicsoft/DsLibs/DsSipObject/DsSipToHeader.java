/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the To header (a name-address). */
package com.dynamicsoft.DsLibs.DsSipObject;

import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;

public class DsSipToHeader extends DsSipHeader {
    private final DsSipNameAddress address;

    public DsSipToHeader(byte[] value) throws DsSipParserException {
        super("To", new DsByteString(value));
        address = new DsSipNameAddress(new String(value, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
    public DsSipNameAddress getNameAddress() { return address; }
    public String getHeaderValue() { return address.toString(); }
}
