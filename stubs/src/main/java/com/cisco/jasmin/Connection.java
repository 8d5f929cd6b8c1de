/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

import java.util.Map;

public interface Connection {
    /** Transfer modes: commit when the target answers, when it rings, or at once (blind). */
    int TRANSFER_ON_ANSWER = 1, TRANSFER_ON_RINGING = 2, TRANSFER_BLIND = 3;

    int getState();
    Line getLine();
    Call getCall();
    MediaTerminal getMediaTerminal();
    void accept();
    void answer();
    void reject(int sipCode, int cause);
    void hold();
    void unhold();
    void sndInfo(String payload);
    void transfer(String dest, int mode, boolean dropOnCommit, Map<String, String> headers);
    void cancelTransfer();
    void disconnect(int cause, Map<String, String> headers);

    final class State {
        public static final int ACTIVE = 330, OFFERED = 331, INITIATED = 332, HELD = 333, DISCONNECTED = 334,
                FAILED = 335, IDLE = 336, ALERTING = 337;
        private static final String[] N = {"ACTIVE", "OFFERED", "INITIATED", "HELD", "DISCONNECTED", "FAILED", "IDLE", "ALERTING"};
        public static String toString(int s) { return s >= 330 && s <= 337 ? N[s - 330] : "UNKNOWN(" + s + ")"; }
    }
}
