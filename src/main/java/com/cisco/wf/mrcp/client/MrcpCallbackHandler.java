/*
 * Receives a session's outcomes: setup, start of speech, speech markers, and the completion
 * results of recognize, parameter, grammar and speak requests. aborted() is also called here.
 */
package com.cisco.wf.mrcp.client;

public interface MrcpCallbackHandler {

    void sessionSetupCompleted(SdpResult result);

    void startOfSpeechDetected();

    void recognitionCompleteDetected(MrcpResult result);

    void getParamsCompleteDetected(MrcpResult result);

    void setParamsCompleteDetected(MrcpResult result);

    void defineGrammarCompleteDetected(MrcpResult result);

    void speechMarkerDetected(String markerValue);

    void speakCompleteDetected(MrcpResult result);

    long getId();

    void aborted();
}
