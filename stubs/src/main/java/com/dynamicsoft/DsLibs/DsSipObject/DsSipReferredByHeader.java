/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Referred-By header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipReferredByHeader extends DsSipHeader {
    public DsSipReferredByHeader(DsByteString value) { super("Referred-By", value); }
}
