/*
 * Defines the TTS completion causes as shared constants, each pairing a numeric code with a cause
 * name and a description, and turns failure codes into PromptException. Callers pass a numeric
 * code to validateCauseCode, which returns normally for success and throws for a known failure.
 */
package com.cisco.wf.mrcp;

import com.cisco.prompt.PromptException;

/**
 * Class defining various MRCPTTSCompletionCauses
 */
public class MRCPTTSCompletionCause extends MRCPCompletionCause {

    /**
     * Code 0 marks normal completion; validateCauseCode has no case for it, so it returns without
     * throwing.
     */
    public static final int NORMAL_CODE = 0;
    public static final MRCPTTSCompletionCause NROMAL =
        new MRCPTTSCompletionCause(NORMAL_CODE,"normal", "SPEAK completed normally");

    public static final int PARSE_FAILURE_CODE = 2;
    public static final MRCPTTSCompletionCause PARSE_FAILURE =
        new MRCPTTSCompletionCause(PARSE_FAILURE_CODE,"parse-failure", "SPEAK request terminated because of a failure to parse the speech markup text");

    public static final int URI_FAILURE_CODE = 3;
    public static final MRCPTTSCompletionCause URI_FAILURE =
        new MRCPTTSCompletionCause(URI_FAILURE_CODE,"uri-failure", "SPEAK request terminated because access to one of the URIs failed");

    public static final int ERROR_CODE = 4;
    public static final MRCPTTSCompletionCause ERROR =
        new MRCPTTSCompletionCause(ERROR_CODE,"error", "SPEAK request terminated prematurely due to synthesizer error");

    public static final int LANGUAGE_UNSUPPORTED_CODE = 5;
    public static final MRCPTTSCompletionCause LANGUAGE_UNSUPPORTED =
        new MRCPTTSCompletionCause(LANGUAGE_UNSUPPORTED_CODE,"language-unsupported", "Language not supported");

    public static final int LEXICON_LOAD_FAILURE_CODE = 6;
    public static final MRCPTTSCompletionCause LEXICON_LOAD_FAILURE =
        new MRCPTTSCompletionCause(LEXICON_LOAD_FAILURE_CODE,"lexicon-load-failure", "Lexicon loading failed");

    /**
     * Being protected, instances come only from the constants here or from subclasses, so each
     * code maps to a single shared object.
     */
    protected MRCPTTSCompletionCause(int causeCode,String causeName,String desc) {
        super(causeCode,causeName,desc);
    }

    /*-------------------------------------------------------------------------
     * Throw a PromptException if the cause code is one of the failure codes
     *-------------------------------------------------------------------------*/
    public static void validateCauseCode(int code) throws PromptException
    {
        // Only the five listed codes throw, each with that cause's short name as the message; for
        // example code 3 throws a PromptException reading "uri-failure". Code 0 and any unlisted
        // value, such as 1 or 7, fall out of the switch and return normally.
        switch(code) {
            case PARSE_FAILURE_CODE        : throw new PromptException(PARSE_FAILURE.getCauseName());

            case URI_FAILURE_CODE          : throw new PromptException(URI_FAILURE.getCauseName());

            case ERROR_CODE                : throw new PromptException(ERROR.getCauseName());

            case LANGUAGE_UNSUPPORTED_CODE : throw new PromptException(LANGUAGE_UNSUPPORTED.getCauseName());

            case LEXICON_LOAD_FAILURE_CODE : throw new PromptException(LEXICON_LOAD_FAILURE.getCauseName());
        }
    }
}
