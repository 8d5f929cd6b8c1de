/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the MIME-Version header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipMIMEVersionHeader extends DsSipHeader {
    public DsSipMIMEVersionHeader(float version) { super("MIME-Version", new DsByteString(String.valueOf(version))); }
}
