package com.cisco.expression;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The variables an expression is parsed and evaluated against. A design-time context
 * (built from a context definition) knows only the variable types; a run-time context
 * (built from a task's context) also holds their values.
 */
public interface ExpressionContext {

    /** Declared type of the variable, or null when there is no such variable. */
    Class getType(String name);

    /** Current value of the variable. */
    Object getValue(String name) throws ExpressionException;

    /** Stores a new value in the variable. */
    void setValue(String name, Object value) throws ExpressionException;

    /** True when an empty expression stands for {@link #getEmptyResult()}. */
    default boolean hasEmptyResult() {
        return false;
    }

    /** The value an empty expression yields when {@link #hasEmptyResult()} is true. */
    default Object getEmptyResult() {
        return Expression.Empty.VALUE;
    }

    /** The value used where a step has no setting of the given type. */
    default Object getDefaultResult(Class type) {
        if (type == TimeZone.class) {
            return TimeZone.getDefault();
        }
        if (type == Locale.class) {
            return Locale.getDefault();
        }
        return null;
    }
}
