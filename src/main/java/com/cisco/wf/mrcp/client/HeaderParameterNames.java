/*
 * Groups the MRCP header field names as lowercase string constants, split into generic, recognizer
 * and synthesizer sets. Code that builds or reads headers can use these names instead of repeating
 * the literal text, so the same spelling is kept everywhere. Each value is only the field name,
 * without the colon or any value.
 */
package com.cisco.wf.mrcp.client;

/**
 * Header Parameter Names for MRCP Headers
 */
public interface HeaderParameterNames {
    // Generic headerNames used by mrcp messages
    public static final String SPEECH_LANGUAGE = "speech-language";
    /**
     * fetch-hint and audio-fetch-hint are separate names with separate constants.
     */
    public static final String FETCH_HINT = "fetch-hint";
    public static final String AUDIO_FETCH_HINT = "audio-fetch-hint";
    public static final String FETCH_TIMEOUT = "fetch-timeout";
    /**
     * failed-uri and failed-uri-cause are two distinct headers, each with its own constant.
     */
    public static final String FAILED_URI = "failed-uri";
    public static final String FAILED_URI_CAUSE = "failed-uri-cause";
    public static final String VENDOR_SPECIFIC = "vendor-specific";
    
    // RECOGNIZER headerNames
    public static final String COMPLETION_CAUSE = "completion-cause";
    /**
     * From here to new-audio-channel, the names belong to the recognizer group.
     */
    public static final String CONFIDENCE_THRESHOLD = "confidence-threshold";
    public static final String SENSITIVITY_LEVEL = "sensitivity-level";
    public static final String SPEED_VS_ACCURACY = "speed-vs-accuracy";
    public static final String N_BEST_LIST_LENGTH = "n-best-list-length";
    public static final String NO_INPUT_TIMEOUT = "no-input-timeout";
    public static final String RECOGNITION_TIMEOUT = "recognition-timeout";
    public static final String WAVEFORM_URL = "waveform-url";
    public static final String RECOGNIZER_CONTEXT_BLOCK = "recognizer-context-block";
    /**
     * The value is recognizer-start-timers, which is not the same text as the
     * RECOGNITION-START-TIMERS method name in MrcpRequest.
     */
    public static final String RECOGNIZER_START_TIMERS = "recognizer-start-timers";
    public static final String SPEECH_COMPLETE_TIMEOUT = "speech-complete-timeout";

    public static final String SPEECH_INCOMPETE_TIMEOUT = "speech-incomplete-timeout";
    public static final String DTMF_INTERDIGIT_TIMEOUT = "dtmf-interdigit-timeout";
    public static final String DTMF_TERM_TIMEOUT = "dtmf-term-timeout";
    public static final String DTMF_TERM_CHAR = "dtmf-term-char";    
    public static final String SAVE_WAVEFORM = "save-waveform";
    public static final String NEW_AUDIO_CHANNEL = "new-audio-channel";
    
    // SYNTHESIZER  headerNames
    public static final String KILL_ON_BARGE_IN = "kill-on-barge-in";
    /**
     * From here to speak-length, the names belong to the synthesizer group, starting with
     * kill-on-barge-in.
     */
    public static final String SPEAKER_PROFILE = "speaker-profile";
    public static final String VOICE_PARAMETER = "voice-parameter";
    public static final String PROSODY_PARAMETER = "prosody-parameter";
    public static final String SPEECH_MARKER = "speech-marker";
    public static final String SPEAK_RESTART = "speak-restart";
    public static final String SPEAK_LENGTH = "speak-length";    
}
