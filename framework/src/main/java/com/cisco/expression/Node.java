package com.cisco.expression;

/**
 * A parsed expression that is not a constant. {@link Expression#getResult()} returns it
 * once the expression is parsed; a node naming a variable is also {@link Modifiable}.
 */
public interface Node {

    /** The type of the values this node yields. */
    Class getType();

    /** Computes the value against the given context. */
    Object evaluate(ExpressionContext context) throws ExpressionException;
}
