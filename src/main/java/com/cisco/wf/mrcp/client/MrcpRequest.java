/*
 * An abstract MRCP request. Subclasses give the method name and a numeric request id, and turn the
 * whole message into a string through encodeMrcpMsg. The constants hold the uppercase, hyphenated
 * method name strings.
 */
package com.cisco.wf.mrcp.client;

/**
 * Base class for MRCP Request Message
 */
public abstract class MrcpRequest {
    public static final String SET_PARAMS = "SET-PARAMS";
    public static final String GET_PARAMS = "GET-PARAMS";
    public static final String DEFINE_GRAMMAR = "DEFINE-GRAMMAR";
    public static final String RECOGNIZE = "RECOGNIZE";
    public static final String GET_RESULTS = "GET-RESULT";
    public static final String RECOGNITION_START_TIMERS = "RECOGNITION-START-TIMERS";
    /**
     * START-INPUT-TIMERS and RECOGNITION-START-TIMERS are separate values.
     */
    public static final String START_INPUT_TIMERS = "START-INPUT-TIMERS";
    public static final String STOP = "STOP";
    public static final String SPEAK = "SPEAK";
    public static final String PAUSE = "PAUSE";
    public static final String RESUME = "RESUME";
    public static final String BARGE_IN_OCCURED = "BARGE-IN-OCCURED";
    public static final String CONTROL = "CONTROL";

    /**
     * Create MRCP String
     * 
     * @return String
     */
    public abstract String encodeMrcpMsg();
    
    public abstract String getMrcpMethod();
    
    /**
     * The request id is a long.
     */
    public abstract long getMrcpReqId();
}
