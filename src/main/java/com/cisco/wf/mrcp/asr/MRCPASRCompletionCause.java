/*
 * Defines the fixed set of speech recognition completion causes, each a shared instance carrying a
 * numeric code, a short cause name and a description. getInstance turns a code received from a
 * recognizer into its shared instance. validateASRCauseCode turns failure codes into a
 * PromptException named after the cause. Because the constructor is private, the static fields are
 * the only instances, so the same code always yields the same object.
 */
package com.cisco.wf.mrcp.asr;

import com.cisco.prompt.PromptException;
import com.cisco.wf.mrcp.MRCPCompletionCause;

 /**
 * MRCP Recognition Completion Cause class.
 *
 */

public class MRCPASRCompletionCause extends MRCPCompletionCause
{
    /**
     * RECOGNIZE completed with a match or DEFINE-GRAMMAR succeeded in
     * downloading and compiling the grammar.
     */
    public static final int SUCCESS_CODE = 0;
    /**
     * Each *_CODE field is a compile-time constant so it can serve as a case label in the switches
     * below. Two causes sharing a value would stop those switches from compiling.
     */
    public static final MRCPASRCompletionCause SUCCESS =
	new MRCPASRCompletionCause(SUCCESS_CODE,
                                   "success",
                                    "RECOGNIZE completed with a match or DEFINE-GRAMMAR succeeded in downloading and compiling the grammar");

    /**
     * RECOGNIZE completed, but no match was found.
     */
    public static final int NO_MATCH_CODE = 1;
    public static final MRCPASRCompletionCause NO_MATCH = new MRCPASRCompletionCause(NO_MATCH_CODE, "no-match","RECOGNIZE completed, but no match was found");

    /**
     * RECOGNIZE completed without a match due to a no-input-timeout.
     */
    public static final int NO_INPUT_TIMEOUT_CODE = 2;
    public static final MRCPASRCompletionCause NO_INPUT_TIMEOUT =
	new MRCPASRCompletionCause(NO_INPUT_TIMEOUT_CODE, "no-input-timeout",
                                   "RECOGNIZE completed without a match due to a no-input-timeout");

    /**
     * RECOGNIZE completed without a match due to a
     * recognition-timeout.
     */
    public static final int RECOGNITION_TIMEOUT_CODE = 3;
    public static final MRCPASRCompletionCause RECOGNITION_TIMEOUT =
	new MRCPASRCompletionCause(RECOGNITION_TIMEOUT_CODE, "recognition-timeout",
                                   "RECOGNIZE completed without a match due to a recognition-timeout");

    /**
     * RECOGNIZE failed due to grammar load failure.
     */
    public static final int GRAM_LOAD_FAILURE_CODE = 4;
    public static final MRCPASRCompletionCause GRAM_LOAD_FAILURE =
	new MRCPASRCompletionCause(GRAM_LOAD_FAILURE_CODE, "grammar-load-failure",
                                   "RECOGNIZE failed due to grammar load failure.");

    /**
     * RECOGNIZE failed due to grammar compilation failure.
     */
    public static final int GRAM_COMP_FAILURE_CODE = 5;
    public static final MRCPASRCompletionCause GRAM_COMP_FAILURE =
	new MRCPASRCompletionCause(GRAM_COMP_FAILURE_CODE, "grammar-compilation-failure",
                                   "RECOGNIZE failed due to grammar compilation failure.");

    /**
     * RECOGNIZE request terminated prematurely due to a recognizer
     * error.
     */
    public static final int ERROR_CODE = 6;
    public static final MRCPASRCompletionCause ERROR =
	new MRCPASRCompletionCause(ERROR_CODE, "error",
                                   "RECOGNIZE request terminated prematurely due to a recognizer error.");

    /**
     * RECOGNIZE request terminated because speech was too early.
     */
    public static final int SPEECH_TOO_EARLY_CODE = 7;
    public static final MRCPASRCompletionCause SPEECH_TOO_EARLY =
	new MRCPASRCompletionCause(SPEECH_TOO_EARLY_CODE, "speech-too-early",
                                   "RECOGNIZE request terminated because speech was too early.");

    /**
     * RECOGNIZE request terminated because speech was too long.
     */
    public static final int TOO_MUCH_SPEECH_TIMEOUT_CODE = 8;
    public static final MRCPASRCompletionCause TOO_MUCH_SPEECH_TIMEOUT =
	new MRCPASRCompletionCause(TOO_MUCH_SPEECH_TIMEOUT_CODE, "too-much-speech-timeout",
                                   "RECOGNIZE request terminated because speech was too long.");

    /**
     * Failure accessing a URI.
     */
    public static final int URI_FAILURE_CODE = 9;
    public static final MRCPASRCompletionCause URI_FAILURE =
	new MRCPASRCompletionCause(URI_FAILURE_CODE, "uri-failure",
                                   "Failure accessing a URI.");

    /**
     * Language not supported.
     */
    public static final int LANGUAGE_UNSUPPORTED_CODE = 10;
    public static final MRCPASRCompletionCause LANGUAGE_UNSUPPORTED =
	new MRCPASRCompletionCause(LANGUAGE_UNSUPPORTED_CODE, "language-unsupported",
                                   "Language not supported.");

    /**
     * Any DEFINE-GRAMMAR error other than grammar-load-failure and
     * grammar-compilation-failure.
     */
    public static final int GRAM_DEFINITION_FAILURE_CODE = 16;
    /**
     * This code is 16, so 11 to 15 are not used by this class.
     */
    public static final MRCPASRCompletionCause GRAM_DEFINITION_FAILURE =
	new MRCPASRCompletionCause(GRAM_DEFINITION_FAILURE_CODE, "grammar-definition-failure",
		                   "Any DEFINE-GRAMMAR error other than grammar-load-failure and grammar-compilation-failure");

    /**
     * Private, so callers cannot create extra causes with codes or names outside this table.
     */
    private MRCPASRCompletionCause(int causeCode, String causeName, String description) {
        super(causeCode, causeName, description);
    }

    /**
     * Codes 0 to 10 each return their shared constant, for example 3 returns RECOGNITION_TIMEOUT.
     * Every other int, such as 11 or -1, leaves the switch without returning and reaches the
     * exception below.
     */
    public static MRCPASRCompletionCause getInstance(int code) {
        switch (code) {
            case SUCCESS_CODE: return SUCCESS;
            case NO_MATCH_CODE : return NO_MATCH;
            case NO_INPUT_TIMEOUT_CODE : return NO_INPUT_TIMEOUT;
            case RECOGNITION_TIMEOUT_CODE : return RECOGNITION_TIMEOUT;
            case GRAM_LOAD_FAILURE_CODE : return GRAM_LOAD_FAILURE;
            case GRAM_COMP_FAILURE_CODE : return GRAM_COMP_FAILURE;
            case ERROR_CODE : return ERROR;
            case SPEECH_TOO_EARLY_CODE : return SPEECH_TOO_EARLY;
            case TOO_MUCH_SPEECH_TIMEOUT_CODE : return TOO_MUCH_SPEECH_TIMEOUT;
            case URI_FAILURE_CODE : return URI_FAILURE;
            case LANGUAGE_UNSUPPORTED_CODE : return LANGUAGE_UNSUPPORTED;
        }
        throw new IllegalArgumentException("Invalid MRCP completion cause code: " + code);
    }

    /**
     * Only the numeric code is compared, so NO_MATCH (code 1) is unsuccessful even though
     * recognition itself ran to completion.
     */
    public boolean isSuccessful() {
        return getCauseCode() == SUCCESS_CODE;
    }

    /**
     * Prefixes whatever the parent class renders, so the log text names this as a recognition
     * cause.
     */
    public String toString() {
        return "MRCP Recognition Completion Cause: " + super.toString();
    }

    /**
     * Failure codes 4 to 10 and 16 throw a PromptException whose message is the cause name, e.g. 5
     * throws "grammar-compilation-failure". Codes 0 to 3 (success, no-match and the two timeouts)
     * and any unlisted code return normally.
     */
    public static void validateASRCauseCode(int code) throws PromptException {
        switch (code) {
            case GRAM_LOAD_FAILURE_CODE :
                throw new PromptException(GRAM_LOAD_FAILURE.getCauseName());
            case GRAM_COMP_FAILURE_CODE :
                throw new PromptException(GRAM_COMP_FAILURE.getCauseName());
            case ERROR_CODE :
                throw new PromptException(ERROR.getCauseName());
            case SPEECH_TOO_EARLY_CODE :
                throw new PromptException(SPEECH_TOO_EARLY.getCauseName());
            case TOO_MUCH_SPEECH_TIMEOUT_CODE :
                throw new PromptException(TOO_MUCH_SPEECH_TIMEOUT.getCauseName());
            case URI_FAILURE_CODE :
                throw new PromptException(URI_FAILURE.getCauseName());
            case LANGUAGE_UNSUPPORTED_CODE :
                throw new PromptException(LANGUAGE_UNSUPPORTED.getCauseName());
            case GRAM_DEFINITION_FAILURE_CODE :
                throw new PromptException(GRAM_DEFINITION_FAILURE.getCauseName());
        }
    }
}
