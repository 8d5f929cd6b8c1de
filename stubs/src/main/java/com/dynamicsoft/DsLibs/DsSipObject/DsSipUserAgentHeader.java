/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the User-Agent header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipUserAgentHeader extends DsSipHeader {
    public DsSipUserAgentHeader(byte[] value) { super("User-Agent", new DsByteString(value)); }
}
