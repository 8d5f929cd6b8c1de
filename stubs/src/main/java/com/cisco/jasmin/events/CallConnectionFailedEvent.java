/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Connection;

public class CallConnectionFailedEvent extends CallConnectionEvent {
    public CallConnectionFailedEvent(Connection c, int cause) { super(c, 3, cause); }
}
