/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Connection;

public class CallConnectionDisconnectedEvent extends CallConnectionEvent {
    /** Who ended the connection: this side or the far end. */
    public static final int LOCAL = 1, REMOTE = 2;
    private final int disconnectType;

    public CallConnectionDisconnectedEvent(Connection c, int cause, int disconnectType) {
        super(c, 2, cause);
        this.disconnectType = disconnectType;
    }
    public int getDisconnectType() { return disconnectType; }
}
