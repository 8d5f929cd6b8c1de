/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Refer-To header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipReferToHeader extends DsSipHeader {
    public DsSipReferToHeader(DsByteString value) { super("Refer-To", value); }
}
