/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Line;

public class LineOutOfServiceEvent extends java.util.EventObject {
    /** Causes: unknown, unregistered by the application, registration refused, no reply, network error, provider down. */
    public static final int UNKNOWN = 200, UNREGISTERED = 201, REJECTED = 202, TIMEOUT = 203, NETWORK_ERROR = 204, PROVIDER_DOWN = 205;
    private final Line line;
    private final int cause;

    public LineOutOfServiceEvent(Line line, int cause) { super("cause " + cause); this.line = line; this.cause = cause; }
    public Line getLine() { return line; }
    public int getCause() { return cause; }
    public String toString() { return "LineOutOfServiceEvent[" + line.getDN() + "," + cause + "]"; }
}
