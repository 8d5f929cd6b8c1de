/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Call;

public class CallEvent {
    private final Call call;
    private final int id;

    public CallEvent(Call call, int id) { this.call = call; this.id = id; }
    public Call getCall() { return call; }
    public int getId() { return id; }
    public int getID() { return id; }
    public String toString() { return getClass().getSimpleName() + "[call=" + call.getCallId() + "]"; }

    /** Event ids, one a class. */
    public static final class EventId {
        static final String[] NAMES = {"Active", "Disconnected", "Failed", "Hold", "Offered", "Originated", "Ringing",
            "Answered", "Conferenced", "Inactive", "Dropped", "Transferred", "Facility", "TransferComplete"};
        public static String toString(int id) { return id >= 1 && id <= NAMES.length ? NAMES[id - 1] : "UNKNOWN(" + id + ")"; }
    }
}
