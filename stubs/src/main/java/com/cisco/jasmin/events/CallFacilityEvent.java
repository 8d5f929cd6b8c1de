/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Connection;

/** A facility message (SIP INFO) received on a connection. */
public class CallFacilityEvent extends CallConnectionEvent {
    private final String payload;

    public CallFacilityEvent(Connection c, String payload) { super(c, 13, Cause.NORMAL); this.payload = payload; }
    public String getPayload() { return payload; }
}
