/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Server header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipServerHeader extends DsSipHeader {
    public DsSipServerHeader(byte[] value) { super("Server", new DsByteString(value)); }
}
