package com.cisco.wfapi.expression;

import com.cisco.wfapi.WFExecutionException;

/**
 * An expression of the older step API failed to check or to evaluate.
 */
public class WFExpressionException extends WFExecutionException {
    private static final long serialVersionUID = 1L;

    public WFExpressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
