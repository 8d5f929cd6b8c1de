package com.cisco.expression;

/**
 * Accepts only a single literal of the given type, such as a connection label.
 */
public class LiteralExpressionValidator extends ExpressionValidator {
    private static final long serialVersionUID = 1L;

    public LiteralExpressionValidator(Class type) {
        super(type, true, false);
    }

    public Object validate(Expression expr, Object result, Class type, boolean isConstant, boolean isLiteral)
        throws ExpressionException {
        if (!isLiteral) {
            throw new ExpressionException("expression must be a literal: " + expr.getText());
        }
        return super.validate(expr, result, type, isConstant, isLiteral);
    }
}
