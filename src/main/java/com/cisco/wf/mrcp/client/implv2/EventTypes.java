/*
 * Names the MRCPv2 events in two forms: an enum used to tag events passed to the event handler,
 * and string constants matched against the event name of a parsed message.
 */
package com.cisco.wf.mrcp.client.implv2;

/**
 * This class defines the event types supported in MRCPv2
 * 
 *
 */
public class EventTypes {
    
    //~ Static fields/initializers ---------------------------------------------

    private static final long serialVersionUID = 2599554834793163251L;
    
    //~ Inner Enums ------------------------------------------------------------
    /* MRCPv2 Events */
    public enum Emrcpv2Events {
        SPEECH_MARKER,
        SPEAK_COMPLETE,
        START_OF_INPUT,
        RECOGNITION_COMPLETE,
        DEFINE_GRAMMAR_COMPLETE,
        GET_PARAMS_COMPLETE,
        INTERPRETATION_COMPLETE,
        RECORD_COMPLETE,
        VERIFICATION_COMPLETE,
        /**
         * These two, like GET_PARAMS_COMPLETE and DEFINE_GRAMMAR_COMPLETE, have no string
         * constant, because MessageHandlerV2 picks them from a response's request state and
         * method, not from an event name.
         */
        STATUS_IN_PROGRESS_CUSTOM,
        STATUS_COMPLETE_CUSTOM
    }

    public static final String SPEECH_MARKER = "SPEECH-MARKER";
    public static final String SPEAK_COMPLETE = "SPEAK-COMPLETE";
    public static final String START_OF_INPUT = "START-OF-INPUT";
    public static final String RECOGNITION_COMPLETE = "RECOGNITION-COMPLETE";
    public static final String INTERPRETATION_COMPLETE = "INTERPRETATION-COMPLETE";
    public static final String RECORD_COMPLETE = "RECORD-COMPLETE";
    public static final String VERIFICATION_COMPLETE = "VERIFICATION-COMPLETE";
}
