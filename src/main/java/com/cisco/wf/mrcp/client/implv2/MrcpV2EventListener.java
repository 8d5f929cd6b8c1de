/*
 * Callback contract for MRCPv2 session events; each method takes a plain EventObject, which
 * MrcpV2EventHandler passes as an MrcpV2Event. That handler calls six of these methods and never
 * calls the setup, teardown, speech-marker or session-not-found ones.
 */
package com.cisco.wf.mrcp.client.implv2;

import java.util.EventObject;

public interface MrcpV2EventListener {

    public void processRecognitionComplete(EventObject event);

    public void processStartOfSpeech(EventObject event);

    public void processSpeakComplete(EventObject event);

    public void processSpeechMarker(EventObject event);

    public void processSetupOk(EventObject event);

    public void processSetupFailed(EventObject event);
    public void processTearDownOk(EventObject event);

    public void processStopOk(EventObject event);
    public void processTearDownFailed(EventObject event);
    public void processMrcpRequestStatusUpdate(EventObject event);

    public void processSessionNotFound(EventObject event);

    public void processDefineGrammaComplete(EventObject event);

}
