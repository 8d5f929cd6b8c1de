/*
 * Holds the call id, MRCP client and audio receiver for one text-to-speech call, plus an
 * initialized flag. It only stores and returns these references, with no checks and no link
 * between them.
 */
package com.cisco.prompt.mrcp.tts.impl;

import com.cisco.wf.mrcp.client.MrcpClient;

/**
 * This is a container class to contain all the entities used to establish 
 * a MRCP-TTS call.  
 */
public class MrcpTTSContainer {
    
    private String callId;
    private MrcpClient mrcpClient = null;
    private MrcpAudioReceiver receiver = null;
    /**
     * Starts false and changes only through setInitialized; no other field here affects it.
     */
    private boolean isInitialized = false;
    
    public String getCallId() {
        return callId;
    }
    public void setCallId(String callId) {
        this.callId = callId;
    }
    public MrcpClient getMrcpClient() {
        return mrcpClient;
    }
    public void setMrcpClient(MrcpClient mrcpClient) {
        this.mrcpClient = mrcpClient;
    }
    public MrcpAudioReceiver getReceiver() {
        return receiver;
    }
    public void setReceiver(MrcpAudioReceiver receiver) {
        this.receiver = receiver;
    }
    
    public boolean isInitialized() {
        return isInitialized;
    }
    public void setInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }
}
