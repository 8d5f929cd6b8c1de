/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Cisco-Guid header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipCiscoGuidHeader extends DsSipHeader {
    public DsSipCiscoGuidHeader(byte[] value) { super("Cisco-Guid", new DsByteString(value)); }
}
