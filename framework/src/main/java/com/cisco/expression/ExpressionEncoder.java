package com.cisco.expression;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.util.Date;

/**
 * Turns the value of an expression into the type a step needs: to a String by its text
 * (a date by the expression's encoding info, "Short Date" or "Short Time"), to any other
 * type by that type's public static valueOf method taking the value.
 */
public class ExpressionEncoder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Class type;

    public ExpressionEncoder(Class type) {
        this.type = type;
    }

    public Class getType() {
        return type;
    }

    public Object encode(Object value, String encodingInfo) throws ExpressionException {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            if (value instanceof Date && "Short Date".equals(encodingInfo)) {
                return DateFormat.getDateInstance(DateFormat.SHORT).format((Date) value);
            }
            if (value instanceof Date && "Short Time".equals(encodingInfo)) {
                return DateFormat.getTimeInstance(DateFormat.SHORT).format((Date) value);
            }
            return String.valueOf(value);
        }
        for (Method m : type.getMethods()) {
            if (m.getName().equals("valueOf") && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1
                && m.getParameterTypes()[0].isInstance(value) && type.isAssignableFrom(m.getReturnType())) {
                try {
                    return m.invoke(null, value);
                } catch (InvocationTargetException e) {
                    throw new ExpressionTargetException("cannot make a " + type.getName() + " of " + value,
                        e.getTargetException());
                } catch (IllegalAccessException e) {
                    break;
                }
            }
        }
        throw new ExpressionException("cannot make a " + type.getName() + " of a " + value.getClass().getName());
    }
}
