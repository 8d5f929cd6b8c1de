/*
 * Shared constants for the MRCP ASR code: trace facility names, MRCP header names, grammar content
 * types, result labels, bit-style flag values, a default DTMF payload type and a pool size.
 */
package com.cisco.wf.mrcp.asr;

/**
 * Extending the general MRCP constants interface means any implementer sees both sets of names
 * without qualification.
 */
public interface Constants extends com.cisco.wf.mrcp.Constants
{
    public static final String TRACE_FACILITY_NAME 
	                            = "MIVR";
    public static final String TRACE_SUB_FACILITY_NAME 
	                            = "SS_MRCP_ASR";
    public static final String TRACE_SIP_STACK_SUB_FACILITY_NAME 
	                            = "SIP_STACK";
    public static final String TRACE_JASMIN_SUB_FACILITY_NAME 
	                            = "JASMIN";

    public final static String MRCP_RECOGNIZER_START_TIMERS 
	                                         = "Recognizer-Start-Timers"; 
    public final static String CONTENT_TYPE = "Content-Type";
    public final static String CONTENT_ID = "Content-Id";
    public final static String SPEECH_LANGUAGE = "Speech-Language";
    public final static String GRAMMAR_TYPE_INLINE = "application/grammar+xml";
    public final static String GRAMMAR_TYPE_EXTERNAL = "text/uri-list";
    public final static String SRGS_GRAMMAR_TYPE = "application/srgs+xml";
    public final static String TIMEOUT = "NO_SPEECH_TIMEOUT";
    public final static String REJECTED = "REJECTED";
    public final static String RECOGNITION = "RECOGNITION";
    
    /**
     * DONT_GOTO_TOP is 1 and GOTO_TOP is 1 shifted left once, giving 2, so the two can be tested
     * as separate bits.
     */
    public final static int DONT_GOTO_TOP = 0x01;
    public final static int GOTO_TOP = DONT_GOTO_TOP << 1;
    /**
     * TIMEOUT_ERROR is 1 and INVALIDRESULT_ERROR is 2. DTMFPROCESSOR_ERROR is 3, which has both of
     * those bits set, so a mask test against either flag also matches it.
     */
    public final static int TIMEOUT_ERROR = 0x01;
    public final static int INVALIDRESULT_ERROR = TIMEOUT_ERROR << 1;
    public final static int DTMFPROCESSOR_ERROR = 0x03;

    public final static String OPERATOR_SLOT = "SIOperator";
    public final static int DEFAULT_DTMF_RTP_PAYLOAD_TYPE = 96;
   
    public static final int MRCP_ASR_POOL_SIZE = 600;
 }
