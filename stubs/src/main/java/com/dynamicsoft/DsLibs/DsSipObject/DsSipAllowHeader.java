/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Allow header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipAllowHeader extends DsSipHeader {
    public DsSipAllowHeader(byte[] value) { super("Allow", new DsByteString(value)); }
}
