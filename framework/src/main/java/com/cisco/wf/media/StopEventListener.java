package com.cisco.wf.media;

import java.util.EventListener;

/**
 * Listener for the end of an outgoing media stream.
 */
public interface StopEventListener extends EventListener {
}
