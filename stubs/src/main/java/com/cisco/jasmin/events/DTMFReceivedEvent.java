/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.MediaTerminal;

public class DTMFReceivedEvent {
    private final MediaTerminal mt;
    private final String dtmf;

    public DTMFReceivedEvent(MediaTerminal mt, String dtmf) { this.mt = mt; this.dtmf = dtmf; }
    public MediaTerminal getMediaTerminal() { return mt; }
    public String getDTMF() { return dtmf; }
    public String toString() { return "DTMFReceivedEvent[" + dtmf + "]"; }
}
