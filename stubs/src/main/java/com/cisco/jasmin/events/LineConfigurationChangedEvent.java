/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.Line;

/** The source is the reason text. */
public class LineConfigurationChangedEvent extends java.util.EventObject {
    private final Line line;

    public LineConfigurationChangedEvent(Line line, String reason) { super(reason); this.line = line; }
    public Line getLine() { return line; }
    public String toString() { return "LineConfigurationChangedEvent[" + line.getDN() + "," + getSource() + "]"; }
}
