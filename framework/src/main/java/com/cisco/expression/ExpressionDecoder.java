/*
 * Converts a value that is an instance of the source class into the boxed target class by parsing
 * its trimmed text; the targets handled are integer, long, float, double, boolean and
 * single-character.
 */
package com.cisco.expression;

import java.io.Serializable;

/**
 * Turns a value of the source type (a String) into the type of the variable it is stored in.
 */
public class ExpressionDecoder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Class source;

    public ExpressionDecoder(Class source) {
        this.source = source;
    }

    public Object decode(Object value, Class to) throws ExpressionException {
        to = Conversions.box(to);
        // Null, values already of the target type and values not of the source type pass through
        // unchanged.
        if (value == null || to.isInstance(value) || !source.isInstance(value)) {
            return value;
        }
        String s = value.toString().trim();
        try {
            if (to == Integer.class) return Integer.valueOf(s);
            if (to == Long.class) return Long.valueOf(s);
            if (to == Float.class) return Float.valueOf(s);
            if (to == Double.class) return Double.valueOf(s);
            // Boolean.valueOf never fails: any text other than true, ignoring case, gives false.
            if (to == Boolean.class) return Boolean.valueOf(s);
            if (to == Character.class && s.length() == 1) return Character.valueOf(s.charAt(0));
        } catch (NumberFormatException e) {
            throw new ExpressionException("cannot make a " + to.getName() + " of \"" + s + "\"", e);
        }
        throw new ExpressionException("cannot make a " + to.getName() + " of \"" + s + "\"");
    }
}
