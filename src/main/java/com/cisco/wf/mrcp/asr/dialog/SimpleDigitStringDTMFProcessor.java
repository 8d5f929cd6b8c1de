/*
 * Collects a DTMF digit string from a DtmfBuffer, one digit per read, waiting up to the initial
 * timeout for the first digit and the interdigit timeout for each later one. Configuration is
 * copied from a SimpleDigitStringParam in the constructor; only the speech-mode flag is read live,
 * once per digit. processDTMF runs collectDTMF, then clears the collected string and/or flushes
 * the buffer depending on the end reason and the clear-on-retry flag, and wraps the string and
 * reason code in a DORecResult. The collected string lives in a field, so digits carry over
 * between calls unless cleared.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.dialog.DtmfBuffer;

public class SimpleDigitStringDTMFProcessor implements DTMFProcessor {

    /**
     * An instance of <code> SimpleDigitStringDTMFProcessor </code> encapsulates the logic of the
     * common 'digit string' DTMF recognizer.
     * <p/>
     * Common used objects such as the dtmf buffer, initial, interdigit timeout and dtmf filter are set in the constructor.
     */

    private DtmfBuffer dtmfBuffer;
    /**
     * Starts as the digits supplied by the parameters, grows as collectDTMF appends accepted
     * digits, and is what both the result and getDtmfExtn report.
     */
    private String dtmfExtn = "";
    private boolean clearDTMFBuffer;
    private int maxDigitStringLength;
    private Character termKey;
    private Character cancelKey;
    private String dtmfFilter;
    private long initialTimeout;
    private long interdigitTimeout;
    /* Maximum number of DTMF digits */
    public static int MAX_NUM_DTMF = 12;

    protected Log log;
    /**
     * Kept so getSpeechModeStatus is read on every digit, letting a change of speech mode during
     * collection take effect.
     */
    SimpleDigitStringParam sDParams;

    public SimpleDigitStringDTMFProcessor(SimpleDigitStringParam simpleDigitStringParameters, Log traceLog) {

        this.dtmfBuffer = simpleDigitStringParameters.getDTMFBuffer();
        this.dtmfExtn = simpleDigitStringParameters.getDTMFextn();
        this.clearDTMFBuffer = simpleDigitStringParameters.getClearDigitsOnRetry();
        this.maxDigitStringLength = simpleDigitStringParameters.getMaxDigits();
        // Boxed so equals can compare it by value with the Character each buffer read returns.
        this.termKey = new Character(simpleDigitStringParameters.getTerminatingKey());
        this.cancelKey = new Character(simpleDigitStringParameters.getCancelKey());
        this.dtmfFilter = simpleDigitStringParameters.getDigitFilter();
        this.initialTimeout = simpleDigitStringParameters.getInitialTimeout();
        this.interdigitTimeout = simpleDigitStringParameters.getInterdigitTimeout();
        sDParams = simpleDigitStringParameters;

        log = traceLog;
    }


    public DORecResult processDTMF() throws MRCPInvalidDTMFConfigException, OperationAbortedException, ApplicationException {
        int DTMFresult = collectDTMF();
        // 1 = terminating key, 5 = cancel key, 4 = timeout, 2 = maximum length reached
        if ((DTMFresult != DORecResult.DTMF_DONE_BY_TERMINATION_KEY) && (DTMFresult != DORecResult.DTMF_TERM_BY_CANCEL_KEY) &&
                (DTMFresult != DORecResult.DTMF_TERM_BY_TIMEOUT) && (DTMFresult != DORecResult.DTMF_DONE_BY_REACHING_MAX_LENGTH)
                ) {
            // Reached for mixed-with-voice, error-key or empty results; only with clear-on-retry
            // are both the string and the pending buffer digits dropped.
            if (clearDTMFBuffer) {
                dtmfExtn = "";
                dtmfBuffer.flush();
            }
        }
        //clear dtmfb buffer and digits string if cancel key is entered
        if (DTMFresult == DORecResult.DTMF_TERM_BY_CANCEL_KEY) {
            // Cancel clears both whatever the clear-on-retry flag says.
            dtmfExtn = "";
            dtmfBuffer.flush();
        }
        if (DTMFresult == DORecResult.DTMF_TERM_BY_TIMEOUT && clearDTMFBuffer) {

            // On timeout only the buffer is flushed; the digits collected so far stay in the
            // result. Termination and max-length results clear nothing.
            dtmfBuffer.flush();
        }

        // The string is read after the clearing above, so a cancel yields an empty string with its
        // code.
        DORecResult doRecResult = new DORecResult(dtmfExtn, DTMFresult);

        return (doRecResult);
    }

    private int collectDTMF() throws MRCPInvalidDTMFConfigException, OperationAbortedException, ApplicationException {
        Character digit;
        int DTMFResult = DORecResult.DTMF_EMPTY_RESULT;

        // With clear-on-retry, digits left from an earlier attempt are dropped before this attempt
        // counts toward the maximum.
        if (dtmfExtn.length() > 0 && clearDTMFBuffer) {
            dtmfExtn = "";
        }

        if (dtmfExtn.length() > 0 && clearDTMFBuffer) {
            dtmfExtn = "";
        }

        if (validateDTMFProcessorConfig()) {
            // One-based count of the digit about to be read, including carried digits. With "12"
            // carried and a maximum of 4, the second new digit ends collection as "1234" with code
            // 2. If the carried digits already reach the maximum, the next allowed digit ends it.
            int numOfDTMFDigits = 1 + dtmfExtn.length();
            // The counter only tells the first read from later ones; the loop ends only through a
            // break or an exception from the buffer.
            for (int i = 0; ; i++) {

                if (i == 0) {
                    digit = dtmfBuffer.getDtmfDigit(initialTimeout);
                } else {
                    digit = dtmfBuffer.getDtmfDigit(interdigitTimeout);
                }
                // stop collecting when speech input is in progress and the digit is not the cancel key
                if ((sDParams.getSpeechModeStatus() == true) && !(digit.equals(this.cancelKey))) {

                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("SimpleDigitStringDTMFProcessor.collectDTMF(): A non-Canel key entered during Voice Input");
                    }

                    // This test runs before the timeout test, so an expired wait while speech mode
                    // is on is reported as mixed with voice, not as a timeout.
                    DTMFResult = DORecResult.DTMF_MIXED_WITH_VOICE;
                    break;
                }
                if (digit.equals(DtmfBuffer.TIMEOUT_EXPIRED)) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("SimpleDigitStringDTMFProcessor.collectDTMF(): DTMF input terminated by Timeout");
                    }

                    DTMFResult = DORecResult.DTMF_TERM_BY_TIMEOUT;
                    break;
                }

                if (digit.equals(this.termKey)) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("SimpleDigitStringDTMFProcessor.collectDTMF(): DTMF input terminated by Terminating Key.");
                    }

                    // Terminating and cancel keys are tested before the filter, so they end
                    // collection even when absent from it, and are never appended.
                    DTMFResult = DORecResult.DTMF_DONE_BY_TERMINATION_KEY;
                    break;
                }

                if (digit.equals(this.cancelKey)) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("SimpleDigitStringDTMFProcessor.collectDTMF(): DTMF input terminated by Cancel Key.");
                    }

                    DTMFResult = DORecResult.DTMF_TERM_BY_CANCEL_KEY;
                    break;
                }

                if (!(isDigitAllowed(digit))) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("SimpleDigitStringDTMFProcessor.collectDTMF(): DTMF input terminated by invalid Key.");
                    }

                    // isDigitAllowed also accepts the two keys, but they were handled above, so
                    // here only the filter decides; a rejected digit is not appended.
                    DTMFResult = DORecResult.DTMF_TERM_BY_ERROR_KEY;
                    break;
                }

                // Check if the maximum digits were received.
                if (numOfDTMFDigits >= this.maxDigitStringLength) {
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("SimpleDigitStringDTMFProcessor.collectDTMF(): DTMF input completed by Reaching Maximun Length.");
                    }

                    DTMFResult = DORecResult.DTMF_DONE_BY_REACHING_MAX_LENGTH;
                    numOfDTMFDigits++;
                    // The digit that reaches the limit is appended before ending, so a maximum of
                    // 1 ends on the first allowed digit with that digit in the result.
                    dtmfExtn = dtmfExtn + digit;//add the last digit
                    break;
                }

                numOfDTMFDigits++;
                dtmfExtn = dtmfExtn + digit; //append digit to dtmfExtn
            }

        } else {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("Error: SimpleDigitStringDTMFProcessor.collectDTMF(): Invalid DTMF processor.");
            }
            // Thrown before any digit is read, after clear-on-retry may already have emptied the
            // string.
            throw new MRCPInvalidDTMFConfigException("Error: SimpleDigitStringDTMFProcessor.collectDTMF(): Invalid DTMF processor.");
        }

        return DTMFResult;
    }


    public boolean isDigitAllowed(Character ch) {

        // The filter test looks up the digit's character code in the filter string, so any
        // character listed there passes.
        if ((this.termKey.equals(ch)) || (this.cancelKey.equals(ch)) || (dtmfFilter.indexOf((int) ch.charValue()) != -1)) {

            return true;

        } else
            return false;
    }

    private boolean validateDTMFProcessorConfig() {
        // Needs a buffer, a positive maximum length and a filter; the timeouts are not checked.
        if (this.dtmfBuffer != null && this.maxDigitStringLength > 0 && this.termKey != null && this.cancelKey != null && this.dtmfFilter != null) {
            return true;
        } else
            return false;
    }


    /**
     * Reflects any clearing done by the last processDTMF call.
     */
    public String getDtmfExtn() {
        return dtmfExtn;
    }

}
