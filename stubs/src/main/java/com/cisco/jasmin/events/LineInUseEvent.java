/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Line;

/** The source is the reason text. */
public class LineInUseEvent extends java.util.EventObject {
    private final Line line;

    public LineInUseEvent(Line line, String reason) { super(reason); this.line = line; }
    public Line getLine() { return line; }
    public String toString() { return "LineInUseEvent[" + line.getDN() + "," + getSource() + "]"; }
}
