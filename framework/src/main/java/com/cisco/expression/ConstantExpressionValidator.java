package com.cisco.expression;

/**
 * Accepts only constant expressions of the given types.
 */
public class ConstantExpressionValidator extends ExpressionValidator {
    private static final long serialVersionUID = 1L;

    public ConstantExpressionValidator(Class type) {
        super(type, true, false);
    }

    public ConstantExpressionValidator(Class[] types) {
        super(types, true, false);
    }
}
