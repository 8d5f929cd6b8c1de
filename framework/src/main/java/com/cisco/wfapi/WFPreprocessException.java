/*
 * Thrown by preprocess methods such as WFJBStep.preprocess and Expression.preprocess; its four
 * constructors pass message and cause to WFException unchanged.
 */
package com.cisco.wfapi;

/**
 * A step cannot be made ready to run.
 */
public class WFPreprocessException extends WFException {
    private static final long serialVersionUID = 1L;

    public WFPreprocessException() {
    }

    public WFPreprocessException(Throwable cause) {
        super(cause);
    }

    public WFPreprocessException(String message) {
        super(message);
    }

    public WFPreprocessException(String message, Throwable cause) {
        super(message, cause);
    }
}
