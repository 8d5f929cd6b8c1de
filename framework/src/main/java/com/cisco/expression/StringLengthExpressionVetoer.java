/*
 * Vetoes an expression's result by string length: a String outside the bounds makes veto throw,
 * and any other result, null included, passes without a check.
 */
package com.cisco.expression;

import java.io.Serializable;

/**
 * Refuses strings whose length is outside [minimum, maximum].
 */
public class StringLengthExpressionVetoer implements ExpressionVetoer, Serializable {
    private static final long serialVersionUID = 1L;

    private final int minimum;
    private final int maximum;

    public StringLengthExpressionVetoer(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public void veto(Expression expr, Object result) throws ExpressionVetoException {
        if (result instanceof String) {
            int len = ((String) result).length();
            // With minimum 2 and maximum 5, length 6 fails here; a minimum above the maximum
            // rejects every string.
            if (len < minimum || len > maximum) {
                throw new ExpressionVetoException("string length " + len + " is not between " + minimum + " and " + maximum);
            }
        }
    }
}
