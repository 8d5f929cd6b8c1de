/* Stand-in for the outside SIP UA library (com.cisco.jasmin): event delivered to listeners. */
package com.cisco.jasmin.events;

import com.cisco.jasmin.MediaTerminal;

public class MediaStoppedEvent {
    private final MediaTerminal mt;
    private final boolean remoteDisconnect;

    public MediaStoppedEvent(MediaTerminal mt, boolean remoteDisconnect) { this.mt = mt; this.remoteDisconnect = remoteDisconnect; }
    public MediaTerminal getMediaTerminal() { return mt; }
    public boolean isRemoteDisconnect() { return remoteDisconnect; }
    public String toString() { return "MediaStoppedEvent[" + mt + ",remote=" + remoteDisconnect + "]"; }
}
