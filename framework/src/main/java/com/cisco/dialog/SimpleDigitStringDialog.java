package com.cisco.dialog;

/**
 * Collects a string of digits, ended by the terminating key, the maximum length or a timeout.
 */
public interface SimpleDigitStringDialog extends DialogObject {

    void setMaxDigits(int max);

    void setTerminatingKey(char key);

    void setCancelKey(char key);

    /** The keys accepted; others count as errors. */
    void setDigitFilter(String filter);

    void setClearDigitsOnRetry(boolean clear);

    interface Result extends DialogObject.Result {
        String getDigits();
    }

    interface MaxErrorsReached extends Result, DialogObject.MaxErrorsReached {
    }

    interface Timeout extends Result, DialogObject.Timeout {
    }
}
