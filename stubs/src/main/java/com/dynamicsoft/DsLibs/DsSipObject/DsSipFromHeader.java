/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the From header (a name-address). */
package com.dynamicsoft.DsLibs.DsSipObject;

import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;

public class DsSipFromHeader extends DsSipHeader {
    private final DsSipNameAddress address;

    public DsSipFromHeader(byte[] value) throws DsSipParserException {
        super("From", new DsByteString(value));
        address = new DsSipNameAddress(new String(value, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
    public DsSipNameAddress getNameAddress() { return address; }
    public String getHeaderValue() { return address.toString(); }
}
