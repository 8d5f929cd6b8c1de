package com.cisco.uccx.rest.sm.exception;

/**
 * A request to the chat and email server that failed: the HTTP status as error code, the kind of
 * failure and the server's message.
 */
public class SmException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;
    private final String errorType;
    private final String errorMessage;

    public SmException(String errorCode, String errorType, String errorMessage, Throwable cause) {
        super(errorType + " " + errorCode + ": " + errorMessage, cause);
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
