/*
 * A control channel that sends raw MRCP text and ends sessions by id, and can run on its own
 * thread.
 */
package com.cisco.wf.mrcp.client;

import java.io.IOException;

/**
 * MRCP Control Channel
 */
public interface IMrcpChannel extends Runnable {
    public void send(String sMessage) throws IOException;
    public void destroySession(String sessionId);  
}
