package com.cisco.expression;

/**
 * A method or constructor called by an expression threw; {@link #detail} is what it threw.
 */
public class ExpressionTargetException extends ExpressionException {
    private static final long serialVersionUID = 1L;

    /** The exception thrown by the called method or constructor. */
    public Throwable detail;

    public ExpressionTargetException(String message, Throwable detail) {
        super(message + ": " + detail, detail);
        this.detail = detail;
    }
}
