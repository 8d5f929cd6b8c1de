/*
 * Holds MRCPv2 header field names as string constants, so that message code spells each name in
 * one place. Only the names are defined, with no values, defaults or checks on which resource may
 * use which header.
 */
package com.cisco.wf.mrcp.client.implv2;

public class MrcpV2Headers {

    /**
     * Every MRCPv2 request, response and event carries this header, which ties the message to its
     * control channel.
     */
    public static final String CHANNEL_IDENTIFIER = "Channel-Identifier";
    public static final String ACCEPT = "Accept";
    /**
     * Accept through Content-Length are generic headers that any resource may use; the Content
     * headers describe a message body, and Content-Length gives its size.
     */
    public static final String ACTIVE_REQUEST_ID_LIST = "Active-Request-Id-List";
    public static final String PROXY_SYNC_ID = "Proxy-Sync-Id";
    public static final String ACCEPT_CHARSET = "Accept-Charset";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ID = "Content-ID";
    public static final String CONTENT_BASE = "Content-Base";
    public static final String CONTENT_ENCODING  = "Content-Encoding";
    public static final String CONTENT_LOCATION  = "Content-Location";
    public static final String CONTENT_LENGTH  = "Content-Length";
    /**
     * Fetch-Timeout and Cache-Control govern how the server fetches the URIs named in a request.
     */
    public static final String FETCH_TIMEOUT = "Fetch-Timeout";
    public static final String CACHE_CONTROL = "Cache-Control";
    /**
     * Logging-Tag, Set-Cookie and Vendor-Specific-Parameters are also generic; the last one
     * carries parameters that the protocol does not define.
     */
    public static final String LOGGING_TAG  = "Logging-Tag";
    public static final String SET_COOKIE = "Set-Cookie";
    public static final String VENDOR_SPECIFIC_PARAMETERS =
        "Vendor-Specific-Parameters";
    /**
     * From here to Speak-Length, the names mostly belong to the speech synthesizer resource.
     */
    public static final String JUMP_SIZE = "Jump-Size";
    public static final String KILL_ON_BARGE_IN  = "Kill-On-Barge-In";
    public static final String SPEAKER_PROFILE  = "Speaker-Profile";
    /**
     * Completion-Cause and Completion-Reason report why a request ended, in completion events from
     * both the synthesizer and the recognizer.
     */
    public static final String COMPLETION_CAUSE  = "Completion-Cause";
    public static final String COMPLETION_REASON = "Completion-Reason" ;
    public static final String VOICE_PARAMETER = "Voice-Parameter";
    public static final String PROSODY_PARAMETERS = "Prosody-Parameters";
    /**
     * Speech-Marker reports the markers reached while synthesis plays out.
     */
    public static final String SPEECH_MARKER = "Speech-Marker";
    /**
     * Speech-Language and the fetch hints are shared by the synthesizer and the recognizer.
     */
    public static final String SPEECH_LANGUAGE = "Speech-Language";
    public static final String FETCH_HINT = "Fetch-Hint";
    public static final String AUDIO_FETCH_HINT = "Audio-Fetch-Hint";
    /**
     * Failed-URI and Failed-URI-Cause name a URI the server could not fetch and give the reason.
     */
    public static final String FAILED_URI = "Failed-URI";
    public static final String FAILED_URI_CAUSE = "Failed-URI-Cause";
    public static final String SPEAK_RESTART = "Speak-Restart";
    public static final String SPEAK_LENGTH = "Speak-Length";
    /**
     * The lexicon headers control which pronunciation lexicons are loaded and the order in which
     * they are searched.
     */
    public static final String LOAD_LEXICON = "Load-Lexicon";
    public static final String LEXICON_SEARCH_ORDER = "Lexicon-Search-Order";
    /**
     * The recognizer resource headers run from here to Early-No-Match.
     */
    public static final String CONFIDENCE_THRESHOLD = "Confidence-Threshold";
    public static final String SPEED_VS_ACCURACY = "Speed-Vs-Accuracy";
    public static final String N_BEST_LIST_LENGTH = "N-Best-List-Length";
    public static final String INPUT_TYPE = "Input-Type";
    /**
     * These timeouts bound how long the recognizer waits for input to begin or for speech to
     * finish.
     */
    public static final String NO_INPUT_TIMEOUT = "No-Input-Timeout";
    public static final String RECOGNITION_TIMEOUT = "Recognition-Timeout";
    public static final String WAVEFORM_URI = "Waveform-URI";
    public static final String MEDIA_TYPE = "Media-Type";
    public static final String INPUT_WAVEFORM_URI = "Input-Waveform-URI";
    public static final String RECOGNIZER_CONTEXT_BLOCK =
        "Recognizer-Context-Block";
    public static final String START_INPUT_TIMERS = "Start-Input-Timers";
    public static final String SPEECH_COMPLETE_TIMEOUT =
        "Speech-Complete-Timeout";
    public static final String SPEECH_INCOMPLETE_TIMEOUT =
        "Speech-Incomplete-Timeout";
    public static final String DTMF_INTERDIGIT_TIMEOUT =
        "DTMF-Interdigit-Timeout";
    public static final String DTMF_TERM_TIMEOUT = "DTMF-Term-Timeout";
    /**
     * DTMF-Term-Char names the key that ends DTMF input.
     */
    public static final String DTMF_TERM_CHAR = "DTMF-Term-Char";
    public static final String SAVE_WAVEFORM = "Save-Waveform";
    public static final String NEW_AUDIO_CHANNEL = "New-Audio-Channel";
    public static final String VER_BUFFER_UTTERANCE = "Ver-Buffer-Utterance";
    /**
     * Recognition-Mode selects normal or hotword recognition, and the Hotword durations bound the
     * length of a hotword match.
     */
    public static final String RECOGNITION_MODE = "Recognition-Mode";
    public static final String CANCEL_IF_QUEUE = "Cancel-If-Queue";
    public static final String HOTWORD_MAX_DURATION = "Hotword-Max-Duration";
    public static final String HOTWORD_MIN_DURATION = "Hotword-Min-Duration";
    public static final String INTERPRET_TEXT = "Interpret-Text";
    public static final String DTMF_BUFFER_TIME = "DTMF-Buffer-Time";
    public static final String CLEAR_DTMF_BUFFER = "Clear-DTMF-Buffer";
    public static final String EARLY_NO_MATCH = "Early-No-Match";
    /**
     * From here to Abort-Phrase-Enrollment, the headers serve the recognizer's enrollment of
     * speaker-dependent phrases.
     */
    public static final String NUM_MIN_CONSISTENT_PRONUNCIATIONS =
        "Num-Min-Consistent-Pronunciations";
    public static final String CONSISTENCY_THRESHOLD =
        "Consistency-Threshold";

    public static final String CLASH_THRESHOLD = "Clash-Threshold";
    public static final String PERSONAL_GRAMMAR_URI = "Personal-Grammar-URI";
    public static final String ENROLL_UTTERANCE = "Enroll-Utterance";
    public static final String PHRASE_ID = "Phrase-Id";
    public static final String PHRASE_NL = "Phrase-NL";
    public static final String WEIGHT = "Weight";
    public static final String SAVE_BEST_WAVEFORM = "Save-Best-Waveform";
    public static final String NEW_PHRASE_ID = "New-Phrase-Id";
    public static final String CONFUSABLE_PHRASES_URI =
        "Confusable-Phrases-URI";
    public static final String ABORT_PHRASE_ENROLLMENT =
        "Abort-Phrase-Enrollment";
    /**
     * Sensitivity-Level through Capture-On-Speech are used by the recorder resource.
     */
    public static final String SENSITIVITY_LEVEL = "Sensitivity-Level";
    public static final String RECORD_URI = "Record-URI";
    public static final String MAX_TIME = "Max-Time";
    public static final String TRIM_LENGTH = "Trim-Length";
    public static final String FINAL_SILENCE = "Final-Silence";
    public static final String CAPTURE_ON_SPEECH = "Capture-On-Speech";
    /**
     * The remaining names belong to the speaker verification resource, from where voiceprints are
     * stored to aborting a verification.
     */
    public static final String REPOSITORY_URI = "Repository-URI";
    public static final String VOICEPRINT_IDENTIFIER =
        "Voiceprint-Identifier";
    public static final String VERIFICATION_MODE = "Verification-Mode";
    public static final String ADAPT_MODEL = "Adapt-Model";
    public static final String ABORT_MODEL = "Abort-Model";
    public static final String MIN_VERIFICATION_SCORE =
        "Min-Verification-Score";
    public static final String NUM_MIN_VERIFICATION_PHRASES =
        "Num-Min-Verification-Phrases";
    public static final String NUM_MAX_VERIFICATION_PHRASES =
        "Num-Max-Verification-Phrases";
    public static final String VOICEPRINT_EXISTS = "Voiceprint-Exists";
    public static final String ABORT_VERIFICATION = "Abort-Verification";

}
