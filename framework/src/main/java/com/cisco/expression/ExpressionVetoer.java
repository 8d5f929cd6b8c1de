package com.cisco.expression;

/**
 * Refuses results of an expression that its validator's type check lets through. It is
 * given the parse result (a constant or a {@link Node}) when the expression is parsed and
 * the value when it is evaluated.
 */
public interface ExpressionVetoer {

    void veto(Expression expr, Object result) throws ExpressionVetoException;
}
