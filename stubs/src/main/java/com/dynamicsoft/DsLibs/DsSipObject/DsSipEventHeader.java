/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Event header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipEventHeader extends DsSipHeader {
    public DsSipEventHeader(DsByteString value) { super("Event", value); }

    /** The event package, without parameters. */
    public DsByteString getPackage() { return new DsByteString(getHeaderValue().split(";")[0].trim()); }
}
