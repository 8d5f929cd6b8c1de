package com.cisco.expression;

/**
 * A parsed expression that can be assigned to: a variable.
 */
public interface Modifiable extends Node {

    /** Stores the value, converted to the variable's type, in the context. */
    void assign(Object value, ExpressionContext context) throws ExpressionException;
}
