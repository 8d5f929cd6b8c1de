package com.cisco.expression;

/**
 * An expression failed to parse, to pass its validator or to evaluate.
 */
public class ExpressionException extends com.cisco.wfapi.WFExecutionException {
    private static final long serialVersionUID = 1L;

    public ExpressionException(String message) {
        super(message);
    }

    public ExpressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
