/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Expires header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipExpiresHeader extends DsSipHeader {
    public DsSipExpiresHeader(long seconds) { super("Expires", new DsByteString(String.valueOf(seconds))); }
}
