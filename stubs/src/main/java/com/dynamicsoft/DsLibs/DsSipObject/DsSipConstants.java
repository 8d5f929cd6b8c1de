/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: method and header ids. */
package com.dynamicsoft.DsLibs.DsSipObject;

public class DsSipConstants {
    public static final DsByteString BS_REFER = new DsByteString("REFER");
    private static final String[] METHODS = {"", "INVITE", "ACK", "CANCEL", "BYE", "OPTIONS", "REGISTER", "PRACK", "SUBSCRIBE",
        "NOTIFY", "MESSAGE", "INFO", "REFER", "PUBLISH", "UPDATE"};
    /** Header ids in use: 9 User-Agent, 18 Event. */
    public static final int USER_AGENT = 9, EVENT = 18;

    public static int getMethodID(String method) {
        for (int i = 1; i < METHODS.length; i++) if (METHODS[i].equalsIgnoreCase(method)) return i;
        return 0;
    }

    public static String getHeaderName(int id) {
        switch (id) { case USER_AGENT: return "User-Agent"; case EVENT: return "Event"; }
        throw new IllegalArgumentException("unknown header id " + id);
    }
}
