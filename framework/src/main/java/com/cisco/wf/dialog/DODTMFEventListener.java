package com.cisco.wf.dialog;

import java.util.EventListener;

/**
 * Receives the DTMF digits that reach a media dialog channel.
 */
public interface DODTMFEventListener extends EventListener {

    void handleDTMFEvent(String digits);
}
