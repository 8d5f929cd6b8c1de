package com.cisco.wf.reskill;

/**
 * A reskill request that can not be carried out (for example MAX_SKILL_ERROR); it is not retried.
 */
public class ReskillException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public ReskillException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
