package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.prompt.Playable;
import com.cisco.wf.dialog.DtmfBuffer;

/**
 * An object implementing the <code> SimpleDigitStringParam </code> interface encapsulates the parameters of the common
 * 'digit string' DTMF recognizer.
 */
public interface SimpleDigitStringParam {

    /**
     * Gets the announcement containing the prompt to prompt the collect DTMF string operation.
     *
     * @return the initial prompt
     */
    Playable getInitialPrompt();

    /**
     * Gets the announcement to playback when the invalid DTMF character is detected.
     *
     * @return the error prompt
     */
    Playable getErrorPrompt();

    /**
     * Gets the announcement to playback before the operation restarts when no input is detected.
     *
     * @return the timeout prompt
     */
    Playable getTimeoutPrompt();

    /**
     * Gets the state of the barge-in enable flag.
     *
     * @return <code>true</code> if barge-in is enabled, <code>false</code> otherwise
     */
    boolean getBargeIn();

    /**
     * Gets the state of the flush buffered digits flag
     *
     * @return <code>true</code> if existing DTMF content is to be flushed from input stream, <code>false</code> otherwise
     */
    boolean getFlushBufferedDigits();

    /**
     * Gets the maximum number of allowable errors during collection before the operation fails.
     *
     * @return the maximum error count
     */
    int getMaxErrors();

    /**
     * Gets the state of the flag to determine whether error accumulated digits are cleared before the input collection is
     * retried.
     *
     * @return <code>true</code> if accumulated digits are to be cleared, <code>false</code> otherwise
     */
    boolean getClearDigitsOnRetry();

    /**
     * Gets the maximum number of digits to collect before the operation terminates.
     *
     * @return the maximum number of digits
     */
    int getMaxDigits();

    /**
     * Gets the terminating digit character.
     *
     * @return the terminating character
     */
    char getTerminatingKey();

    /**
     * Gets the cancel digit character.
     *
     * @return the cancel character
     */
    char getCancelKey();

    /**
     * Gets the digit filter string. The digits in the string are treated as the allowable input digits. Any input digit
     * that is not found within the filter is deemed to be an invalid digit.
     *
     * @return the DTMF filter string
     */
    String getDigitFilter();

    /**
     * Gets the initial timeout value used to provide the maximum period to wait for the first digit.
     *
     * @return the initial timeout value
     */
    long getInitialTimeout();

    /**
     * Gets the interdigit timeout value used to provide the maximum period to wait between digits.
     *
     * @return the interdigit timeout value
     */
    long getInterdigitTimeout();

    /**
     * Gets the input DTMF buffer reference
     *
     * @return the reference to the DTMF buffer
     */
    DtmfBuffer getDTMFBuffer();

    /**
     * Gets the digits collected so far.
     *
     * @return the collected digit string
     */
    String getDTMFextn();

    /*
    * Get the speech-in-progress flag.
    * While this flag is set, DTMF collection terminates on any key
    * other than the cancel key.
    */
    boolean getSpeechModeStatus();
}
