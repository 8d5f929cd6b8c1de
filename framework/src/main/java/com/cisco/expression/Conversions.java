package com.cisco.expression;

/**
 * Type rules shared by the parser, the validators and assignment: boxing, numeric
 * widening and conversion of values between number types.
 */
final class Conversions {

    /** Static type of the null literal. */
    static final Class NULL_TYPE = Void.class;

    private Conversions() {
    }

    static Class box(Class c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == char.class) return Character.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Void.class;
    }

    /** Rank in the widening order byte, short/char, int, long, float, double; -1 if not numeric. */
    static int rank(Class c) {
        c = box(c);
        if (c == Byte.class) return 0;
        if (c == Short.class || c == Character.class) return 1;
        if (c == Integer.class) return 2;
        if (c == Long.class) return 3;
        if (c == Float.class) return 4;
        if (c == Double.class) return 5;
        return -1;
    }

    static boolean isNumeric(Class c) {
        return rank(c) >= 0 || c == Number.class;
    }

    /** Result type of a binary numeric operation. */
    static Class promote(Class a, Class b) {
        if (a == Number.class || b == Number.class || a == Object.class || b == Object.class) {
            return Number.class;
        }
        int r = Math.max(Math.max(rank(a), rank(b)), 2);
        return r == 2 ? Integer.class : r == 3 ? Long.class : r == 4 ? Float.class : Double.class;
    }

    /** True when a value of static type from may be used where type to is expected. */
    static boolean isAssignable(Class to, Class from) {
        to = box(to);
        from = box(from);
        if (from == NULL_TYPE) {
            return true;
        }
        if (to.isAssignableFrom(from)) {
            return true;
        }
        int rt = rank(to);
        int rf = rank(from);
        return rt >= 0 && rf >= 0 && rf <= rt && !(from == Character.class && rt < 2) && to != Character.class;
    }

    /** Converts a value to the given type along the rules of {@link #isAssignable}. */
    static Object convert(Object value, Class to) throws ExpressionException {
        to = box(to);
        if (value == null || to.isInstance(value)) {
            return value;
        }
        Number n = value instanceof Character ? Integer.valueOf(((Character) value).charValue())
            : value instanceof Number ? (Number) value : null;
        if (n != null) {
            if (to == Integer.class) return Integer.valueOf(n.intValue());
            if (to == Long.class) return Long.valueOf(n.longValue());
            if (to == Float.class) return Float.valueOf(n.floatValue());
            if (to == Double.class) return Double.valueOf(n.doubleValue());
            if (to == Short.class) return Short.valueOf(n.shortValue());
            if (to == Byte.class) return Byte.valueOf(n.byteValue());
        }
        throw new ExpressionException("cannot convert " + value.getClass().getName() + " to " + to.getName());
    }

    static String typeName(Class c) {
        return c == NULL_TYPE ? "null" : c.getName();
    }
}
