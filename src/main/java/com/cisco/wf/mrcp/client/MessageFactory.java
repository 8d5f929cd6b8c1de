/*
 * Defines a factory that returns an MrcpRequest for each MRCP method. Every method takes a
 * destination object, its address string and an encoding object; the types and use of these are
 * left to the implementation. One speakMsg overload also takes a speech language string. createMsg
 * also takes a resource name, placed before the encoding object.
 */
package com.cisco.wf.mrcp.client;

/**
 * the MessageFactory creates MrcpRequest instances for the MRCP methods
 */

public interface MessageFactory {
    
    public MrcpRequest sessionSetupMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest sessionTeardownMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest describeSessionMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest setParamsMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest getParamsMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest defineGrammarMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest recognizeMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest getResultMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest recognitionStartTimersMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest stopMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest speakMsg(Object dest, String destAddr, 
            Object encodingObject);

    /**
     * This overload adds the speech language as the last parameter, after the encoding object.
     */
    public MrcpRequest speakMsg(Object dest, String destAddr,
	    Object encodingObject, String speechLan);

    public MrcpRequest pauseMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest resumeMsg(Object dest, String destAddr, 
            Object encodingObject);
    
    public MrcpRequest bargeInOccuredMsg(Object dest, String destAddr, 
            Object encodingObject);

    public MrcpRequest controlMsg(Object dest, String destAddr,
           Object encodingObject);
    
    /**
     * createMsg is the only method here that takes a resource name.
     */
    public MrcpRequest createMsg(Object dest, String destAddr, 
            String sResource, Object encodingObject);
}
