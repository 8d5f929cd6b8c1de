/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.MediaTerminal;

public class MediaStartedEvent {
    private final MediaTerminal mt;

    public MediaStartedEvent(MediaTerminal mt) { this.mt = mt; }
    public MediaTerminal getMediaTerminal() { return mt; }
    public String toString() { return "MediaStartedEvent[" + mt + "]"; }
}
