/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the Call-ID header. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipCallIdHeader extends DsSipHeader {
    private static final java.util.concurrent.atomic.AtomicLong counter = new java.util.concurrent.atomic.AtomicLong();

    public DsSipCallIdHeader(DsByteString value) { super("Call-ID", value); }

    /** A new unique Call-ID value (at the given host, or the local host). */
    public static String reGenerate(String host) {
        String h = host;
        if (h == null) try { h = java.net.InetAddress.getLocalHost().getHostAddress(); } catch (java.io.IOException e) { h = "127.0.0.1"; }
        return Long.toHexString(System.currentTimeMillis()) + "-" + counter.incrementAndGet() + "-" + Long.toHexString(Double.doubleToLongBits(Math.random())) + "@" + h;
    }
}
