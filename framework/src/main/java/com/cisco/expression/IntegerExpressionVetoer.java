/*
 * Refuses numbers outside the inclusive range [minimum, maximum] and attaches the crossed bound as
 * the nearest acceptable value; non-null results that are not numbers pass unchecked.
 */
package com.cisco.expression;

import java.io.Serializable;

/**
 * Refuses integers outside [minimum, maximum]; a null result is refused unless allowNull.
 */
public class IntegerExpressionVetoer implements ExpressionVetoer, Serializable {
    private static final long serialVersionUID = 1L;

    private int minimum;
    private int maximum;
    private final boolean allowNull;

    public IntegerExpressionVetoer(int minimum, int maximum, boolean allowNull) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.allowNull = allowNull;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public void veto(Expression expr, Object result) throws ExpressionVetoException {
        if (result == null) {
            if (!allowNull) {
                throw new ExpressionVetoException("value cannot be null");
            }
        } else if (result instanceof Number) {
            // The value is compared as a long, so a Long far beyond an int maximum is refused
            // rather than wrapped; fractions are truncated first, so 10.7 passes a maximum of 10.
            long v = ((Number) result).longValue();
            if (v < minimum || v > maximum) {
                // With a range of 1 to 10, a result of 12 is refused with Integer 10 as the
                // nearest value, and 0 with Integer 1.
                throw new ExpressionVetoException("value " + v + " is not between " + minimum + " and " + maximum,
                    (Object) Integer.valueOf(v < minimum ? minimum : maximum));
            }
        }
    }
}
