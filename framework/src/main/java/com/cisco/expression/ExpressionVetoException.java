package com.cisco.expression;

/**
 * A vetoer refused the result of an expression.
 */
public class ExpressionVetoException extends ExpressionException {
    private static final long serialVersionUID = 1L;

    public ExpressionVetoException(String message) {
        super(message);
    }

    public ExpressionVetoException(String message, Throwable cause) {
        super(message, cause);
    }

    private Object result;

    /** Vetoed, with the nearest value the vetoer would accept. */
    public ExpressionVetoException(String message, Object result) {
        super(message);
        this.result = result;
    }

    /** The nearest acceptable value, or null. */
    public Object getResult() {
        return result;
    }
}
