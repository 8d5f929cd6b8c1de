/*
 * Listens for client events, each passed as a java.util.EventObject. The events cover recognition
 * and speak completion, start of speech, speech markers, setup and teardown success or failure,
 * request status updates, and a session that was not found. The sender decides the event source
 * and subclass.
 */
package com.cisco.wf.mrcp.client;

import java.util.EventObject;

/**
 * Event Listener Inf for the Mrcp Client
 */
public interface MrcpEventListener{
    
    public void processRecognitionComplete(EventObject evt);
    
    public void processStartOfSpeech(EventObject evt);

    public void processSpeakComplete(EventObject evt);
    
    public void processSpeechMarker(EventObject evt);

    public void processSetupOk(EventObject evt);
    
    public void processSetupFailed(EventObject evt);
    
    public void processTearDownOk(EventObject evt);
    
    public void processTearDownFailed(EventObject evt);
    
    public void processMrcpRequestStatusUpdate(EventObject evt);
    
    public void processSessionNotFound(EventObject evt);
}
