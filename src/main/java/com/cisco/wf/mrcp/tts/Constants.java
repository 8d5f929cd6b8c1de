/*
 * Holds the TTS MRCP constants: trace facility names, header and prompt MIME type strings, gender
 * codes and a port limit. These sit alongside the constants inherited from the parent MRCP
 * Constants interface.
 */
package com.cisco.wf.mrcp.tts;

/**
 * Constants for TTS MRCP constants
 * 
 * 
 */
public interface Constants extends com.cisco.wf.mrcp.Constants {
    public static final String TRACE_FACILITY_NAME = "MIVR";
    public static final String TRACE_SUB_FACILITY_NAME = "SS_MRCP_TTS";

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ID = "Content-Id";

    public static final String PROMPT_TYPE_SSML = "application/synthesis+ssml";
    public static final String PROMPT_TYPE_PLAINTEXT = "text/plain";

    /**
     * The gender codes work as a bit set: male is 1, female 2 and neutral 4. Each combination is
     * the sum of its parts, so male plus neutral is 1+4 = 5 and all three is 7.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_MALE_FEMALE = 3;
    public static final int GENDER_NEUTRAL = 4;
    public static final int GENDER_MALE_NEUTRAL = 5;
    public static final int GENDER_FEMALE_NEUTRAL = 6;
    public static final int GENDER_ALL = 7;

    public static final int MRCP_TTS_MAXPORT = 600;
}
