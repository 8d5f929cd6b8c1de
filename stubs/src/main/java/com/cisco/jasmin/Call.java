/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

import com.dynamicsoft.DsLibs.DsSipMime.DsMimeBody;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipHeaderList;

public interface Call {
    /** Call types: a forwarded call, a transferred (consult) call, a direct call, an MRCP session, a bridge-transfer leg. */
    int TYPE_REDIRECTED = 1000, TYPE_CONSULT = 1001, TYPE_DIRECT = 1002, TYPE_MRCP = 1003, TYPE_TRANSFER = 1004;

    CallId getCallId();
    String getUniqueId();
    int getState();
    int getType();
    Provider getProvider();
    Connection[] getConnections();
    Line getCallingLine();
    Line getCalledLine();
    String getOriginalCallingDN();
    String getOriginalCalledDN();
    String getLastRedirectedDN();
    String getParentGlobalCallId();
    String getCcbProbeHeader();
    DsSipHeaderList getSipheaderList();
    DsMimeBody getSipMimebody();
    Connection[] place(Line from, String dest, MediaTerminal mt);
    void addCallListener(CallListener l);
    void removeCallListener(CallListener l);
    void addMediaTerminalListener(MediaTerminalListener l);
    void removeMediaTerminalListener(MediaTerminalListener l);

    final class CallId implements java.io.Serializable {
        private final String globalCallId;
        private final int localSequentialNumber;
        public CallId(String globalCallId, int localSequentialNumber) {
            this.globalCallId = globalCallId;
            this.localSequentialNumber = localSequentialNumber;
        }
        public String getGlobalCallId() { return globalCallId; }
        public int getLocalSequentialNumber() { return localSequentialNumber; }
        public boolean equals(Object o) { return o instanceof CallId && ((CallId) o).globalCallId.equals(globalCallId); }
        public int hashCode() { return globalCallId.hashCode(); }
        public String toString() { return globalCallId; }
    }

    final class State {
        public static final int IDLE = 220, ACTIVE = 221, HELD = 222, INVALID = 223;
        public static String toString(int s) {
            switch (s) { case IDLE: return "IDLE"; case ACTIVE: return "ACTIVE"; case HELD: return "HELD"; case INVALID: return "INVALID"; }
            return "UNKNOWN(" + s + ")";
        }
    }
}
