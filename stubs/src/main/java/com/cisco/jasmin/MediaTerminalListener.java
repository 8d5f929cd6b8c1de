/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

import com.cisco.jasmin.events.*;

public interface MediaTerminalListener {
    void onMediaStarted(MediaStartedEvent event);
    void onMediaStopped(MediaStoppedEvent event);
    void onDtmfReceived(DTMFReceivedEvent event);
    void onDtmfSent(DTMFSentEvent event);
}
