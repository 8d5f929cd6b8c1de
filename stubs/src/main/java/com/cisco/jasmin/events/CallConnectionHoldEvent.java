/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Connection;

public class CallConnectionHoldEvent extends CallConnectionEvent {
    public CallConnectionHoldEvent(Connection c, int cause) { super(c, 4, cause); }
}
