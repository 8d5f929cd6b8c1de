package com.cisco.caffeine.stack;

import javax.sip.SipFactory;

/**
 * Name and version of the SIP stack in use, for the log.
 */
public class Version {
    public static String getProductName() {
        return "SIP stack (jain-sip)";
    }

    /** The implementation version of the jain-sip library, or "unknown" when its jar names none. */
    public static String getVersionNumberAsString() {
        String v = SipFactory.class.getPackage().getImplementationVersion();
        return v == null ? "unknown" : v;
    }
}
