package com.cisco.wf.mrcp;

/**
 * Classes implement this interface only to use these names unqualified, as MRCPFormatter and
 * MRCPMonitorEvent do.
 */
public interface Constants
{
    public static final String TRACE_FACILITY_NAME = "MIVR";
    public static final String TRACE_SUB_FACILITY_NAME = "SS_MRCP_TTS";

    // Standard MRCP parameters mapped between the JTAPI 1.3/JSR-113 and the
    // IETF parameters. Comments name the matching dialog parameter.
    public static final String MRCP_CONFIDENCE_THRESHOLD = "Confidence-Threshold";  // confidence.level
    public static final String MRCP_SENSITIVITY = "Sensitivity-Level";  // sensitivity
    public static final String MRCP_SPEED_VS_ACCURACY = "Speed-Vs-Accuracy";  // speed.vs.accuracy
    public static final String MRCP_COMPLETE_TIMEOUT = "Speech-Complete-Timeout";  // complete.timeout
    public static final String MRCP_RECOGNITION_TIMEOUT = "Recognition-Timeout";  // max.speech.timeout
    public static final String MRCP_INCOMPLETE_TIMEOUT = "Speech-Incomplete-Timeout";  // incomplete.timeout
    public static final String MRCP_INTERDIGIT_TIMEOUT = "DTMF-Interdigit-Timeout";  // interdigit.timeout
    public static final String MRCP_TERM_TIMEOUT = "DTMF-Term-Timeout";  // term.timeout
    public static final String MRCP_TERM_CHAR = "DTMF-Term-Char";  // term.char
    public static final String MRCP_NO_INPUT_TIMEOUT = "No-Input-Timeout";  // no.input.timeout
    /**
     * The three grammar cache parameters all map to this one header name, and MRCPFormatter merges
     * their values into a single comma-separated list.
     */
    public static final String MRCP_CACHE_CONTROL = "Cache-Control";  // grammar.max.age, grammar.max.stale,
    // grammar.min.fresh
    public static final String MRCP_FETCH_TIMEOUT = "Fetch-Timeout";  // fetch.timeout
    public static final String MRCP_N_BEST_LENGTH = "N-Best-List-Length";  // nbest.limit

    /**
     * MRCPFormatter puts every dialog parameter it does not recognise here as name="value" entries
     * separated by ';'.
     */
    public static final String MRCP_VENDOR_SPECIFIC = "Vendor-Specific-Parameters";  // Use for Vendor-specific
    // values like server URL,
    // custom headers, etc
    public static final String MRCP_CONTENT_BASE = "Content-Base";

    // NASR specific constants, but could possibly be used by other MRCP
    // implementations
    public static final String MRCP_LOGGING_TAG = "Logging-Tag";

    // Supported Cache Control parameters
    public static final String MRCP_MAXAGE = "max-age";  // grammar.max.age
    /**
     * These directive names are already lower case, so they can be used directly as keys in the
     * formatter's lower-case lookup tables.
     */
    public static final String MRCP_MAXSTALE = "max-stale";  // grammar.max.stale

    public static final String MRCP_MINFRESH = "min-fresh";  // grammar.min.fresh

    // The service valid flag is used by the MRCPSubSystem to notify the
    // calling subsystem about the current state of the MRCP servers
    public static final int NULL_STATE = -1;
    /**
     * Callers compare these ints directly, so each value must stay distinct and unchanged.
     * NULL_STATE is the only negative value.
     */
    public static final int DISPOSED_STATE = 0;
    public static final int OUTOFSERVICE_STATE = 1;
    public static final int PARTIALSERVICE_STATE = 2;
    public static final int INSERVICE_STATE = 3;

    // Defines for server status
    public static final int SERVER_REACHABLE = 1;
    public static final int SERVER_UNREACHABLE = 2;

    // Defines for MRCP protocol in use
    public static final int MRCPV1 = 1;
    public static final int MRCPV2 = 2;

    // The following line types are supported by MRCP v2 for media-specific
    // headers.
    public static final int ASR = 1;
    public static final String ASR_LINE = "asr";

    public static final int TTS = 2;
    public static final String TTS_LINE = "tts";

    public static final String LOCAL_MRCP_LINE = "voiceBrowser";

    // Counter Types for AlarmCounters
    public static final String COUNTER_TYPE_CONCURRENT = "concurrent";
    public static final String COUNTER_TYPE_AGGREGATE_SUCCESS = "ag_succ";
    public static final String COUNTER_TYPE_AGGREGATE_FAIL = "ag_fail";

    //Event Success code
    public static final int EVENT_SUCCESS_CODE = 200;

    // MRCV2 Constants (mostly default values)
    public static final String ONE = "1";
    public static final String FLOAT_VALUE = "0.5";
    public static final String FIVE_THOUSAND_MILLISECONDS = "5000";
    public static final String THREE_THOUSAND_MILLISECONDS = "3000";
    public static final String HASH = "#";
    public static final String ZERO = "0";
    public static final String FALSE = "false";
    public static final String EN_US = "en-US";
    public static final String LOGGING_TAG_VALUE = "46000000002";
    public static final String ISO_VALUE = "ISO-8859-1";
    public static final String AUDIO_BASIC = "audio/basic";
    public static final String TEXT_URI = "text/uri-list";
}
