/*
 * Holds the MRCPv2 method names as the exact strings used for requests and compared against the
 * method the session stores for each request id.
 */
package com.cisco.wf.mrcp.client.implv2;

/**
 * This class defines the method types supported in MRCPv2
 * 
 *
 */
public class MethodTypes {
    
    //~ Static fields/initializers ---------------------------------------------

    /* MRCPv2 methods */
    public static final String SET_PARAMS = "SET-PARAMS";
    /**
     * MessageFactoryImplV2 builds requests for GET_PARAMS, SPEAK, STOP, DEFINE_GRAMMAR, RECOGNIZE
     * and START_INPUT_TIMERS.
     */
    public static final String GET_PARAMS = "GET-PARAMS";
    /**
     * SPEAK to CONTROL and DEFINE_LEXICON belong to the MRCPv2 synthesizer resource; STOP is also
     * used by the recognizer.
     */
    public static final String SPEAK = "SPEAK";
    public static final String STOP = "STOP";
    public static final String PAUSE = "PAUSE";
    public static final String RESUME = "RESUME";
    public static final String BARGE_IN_OCCURRED = "BARGE-IN-OCCURRED";
    public static final String CONTROL = "CONTROL";
    public static final String DEFINE_LEXICON = "DEFINE-LEXICON";
    /**
     * DEFINE_GRAMMAR to START_INPUT_TIMERS are recognizer methods; MessageHandlerV2 maps a
     * COMPLETE response to RECOGNIZE or DEFINE_GRAMMAR to its own completion event.
     */
    public static final String DEFINE_GRAMMAR = "DEFINE-GRAMMAR";
    public static final String RECOGNIZE = "RECOGNIZE";
    public static final String INTERPRET = "INTERPRET";
    public static final String GET_RESULT = "GET-RESULT";
    public static final String START_INPUT_TIMERS = "START-INPUT-TIMERS";
    public static final String START_PHRASE_ENROLLMENT = "START-PHRASE-ENROLLMENT";
    public static final String ENROLLMENT_ROLLBACK = "ENROLLMENT-ROLLBACK";
    public static final String END_PHRASE_ENROLLMENT = "END-PHRASE-ENROLLMENT";
    public static final String MODIFY_PHRASE = "MODIFY-PHRASE";
    public static final String DELETE_PHRASE = "DELETE-PHRASE";
    /**
     * RECORD is the recorder method; START_SESSION through GET_INTERMEDIATE_RESULT belong to
     * speaker verification.
     */
    public static final String RECORD = "RECORD";
    public static final String START_SESSION = "START-SESSION";
    public static final String END_SESSION = "END-SESSION";
    public static final String QUERY_VOICEPRINT = "QUERY-VOICEPRINT";
    public static final String DELETE_VOICEPRINT = "DELETE-VOICEPRINT";
    public static final String VERIFY = "VERIFY";
    public static final String VERIFY_FROM_BUFFER = "VERIFY-FROM-BUFFER";
    public static final String VERIFY_ROLLBACK = "VERIFY-ROLLBACK";
    public static final String CLEAR_BUFFER = "CLEAR-BUFFER";
    public static final String GET_INTERMEDIATE_RESULT = "GET-INTERMEDIATE-RESULT";
}
