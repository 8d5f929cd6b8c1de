/*
 * A handler that receives raw response text through processResponse and is linked to a session and
 * an event handler through setters; isRecognitionComplete checks one message and returns a String.
 */
package com.cisco.wf.mrcp.client;

import com.cisco.wf.mrcp.client.impl.MrcpEventHandler;
import com.cisco.wf.mrcp.client.impl.MrcpSession;

/**
 * MessageHandlerInf Interface
 */
public interface MessageHandlerInf {
    public abstract void processResponse(String response);
    public abstract void setMrcpSession(MrcpSession mrcpSession);
    public abstract void setMrcpEventHandler(MrcpEventHandler mrcpEventHandler);  
    public abstract String isRecognitionComplete(String message);
}
