/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a transport (UDP or TCP). */
package com.dynamicsoft.DsLibs.DsSipObject;

public final class DsSipTransportType {
    public static final DsSipTransportType T_UDP = new DsSipTransportType(1), T_TCP = new DsSipTransportType(2);
    private final int type;

    private DsSipTransportType(int type) { this.type = type; }
    public int getAsInt() { return type; }
    public static String getTypeAsString(int type) { return type == 2 ? "tcp" : "udp"; }
    public String toString() { return getTypeAsString(type); }
}
