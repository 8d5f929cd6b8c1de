/*
 * Log mnemonic keys shared by the IVR steps: each constant is a string equal to its own name, and
 * the interface extends LogMnemonics, so anything using it sees both sets of keys.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.log.LogMnemonics;

/**
 * Holds only constants; implementing or referencing it adds these keys alongside the inherited
 * LogMnemonics ones.
 */
public interface Mnemonics extends LogMnemonics
{
    public static final String REDIRECT_VAR_NULL = "REDIRECT_VAR_NULL";
    public static final String LDAP_REPOS_ERROR = "LDAP_REPOS_ERROR";

    public static final String WRONG_DATE_FORMAT = "WRONG_DATE_FORMAT";
    public static final String WRONG_TIME_FORMAT = "WRONG_TIME_FORMAT";

    public static final String SESSION_HANDLED = "SESSION_HANDLED";

    public static final String SPOKEN_NAME_UPLOAD_ERROR = "SPOKEN_NAME_UPLOAD_ERROR";

    public static final String RECORDING_GENERAL_EX = "RECORDING_GENERAL_EX";

    public static final String RECORDING_PREPROCESS_EX = "RECORDING_PREPROCESS_EX";

    public static final String RECORDING_EXECUTE_EX = "RECORDING_EXECUTE_EX";

    public static final String RECORDING_CUSTOMIZER_EX = "RECORDING_CUSTOMIZER_EX";

    public static final String INVALID_ENCODE_FORMAT = "INVALID_ENCODE_FORMAT";

    public static final String INVALID_ENCODETYPE  = "INVALID_ENCODETYPE";

    public static final String INVALID_DECODETYPE  = "INVALID_DECODETYPE";

    public static final String STEPS_CONTACT = "STEPS_CONTACT";

    public static final String STEPS_CALL_CONTACT = "STEPS_CALL_CONTACT";

    public static final String STEPS_DB = "STEPS_DB";

    public static final String STEPS_CALENDAR = "STEPS_CALENDAR";

}
