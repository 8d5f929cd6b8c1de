package com.cisco.expression;

import java.io.Serializable;

/**
 * Checks the parse result of an expression: its type must be one of the accepted types
 * (a number may widen, as in Java; a value of static type Object is checked when
 * evaluated), it must be constant when so asked, and it may be empty only when allowed.
 * With an {@link ExpressionEncoder} any type is accepted and the value is encoded.
 */
public class ExpressionValidator implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final Class[] types;
    private final boolean constant;
    private final boolean allowEmpty;
    private final ExpressionEncoder encoder;

    public ExpressionValidator(Class type, boolean constant, boolean allowEmpty) {
        this(new Class[] {type}, constant, allowEmpty);
    }

    public ExpressionValidator(Class[] types, boolean constant, boolean allowEmpty) {
        this(types, constant, allowEmpty, null);
    }

    public ExpressionValidator(ExpressionEncoder encoder) {
        this(encoder, false);
    }

    public ExpressionValidator(ExpressionEncoder encoder, boolean allowEmpty) {
        this(new Class[0], false, allowEmpty, encoder);
    }

    /** Results of the given type (a {@link Selection}) pass unencoded; others are encoded. */
    public ExpressionValidator(Class type, ExpressionEncoder encoder, boolean allowEmpty) {
        this(new Class[] {type}, false, allowEmpty, encoder);
    }

    protected ExpressionValidator(Class[] types, boolean constant, boolean allowEmpty, ExpressionEncoder encoder) {
        this.types = types;
        this.constant = constant;
        this.allowEmpty = allowEmpty;
        this.encoder = encoder;
    }

    public boolean isEmptyAllowed() {
        return allowEmpty;
    }

    public Class[] getTypes() {
        return types;
    }

    /**
     * Checks a parse result. Returns the result to keep: the constant converted to the
     * accepted type, or the node.
     */
    public Object validate(Expression expr, Object result, Class type, boolean isConstant, boolean isLiteral)
        throws ExpressionException {
        if (constant && !isConstant) {
            throw new ExpressionException("expression must be a constant: " + expr.getText());
        }
        Class t = accepted(type);
        if (t == null && encoder == null) {
            throw new ExpressionException("expression " + expr.getText() + " is of type "
                + Conversions.typeName(type) + ", expected " + names());
        }
        return isConstant && t != null ? Conversions.convert(result, t) : result;
    }

    /** The accepted type that a value of the given static type may be used as, or null. */
    protected Class accepted(Class type) {
        for (Class t : types) {
            if (Conversions.isAssignable(t, type)) {
                return Conversions.box(type) == Conversions.NULL_TYPE || t.isAssignableFrom(Conversions.box(type))
                    ? Conversions.box(type) : t;
            }
        }
        for (Class t : types) {
            if (type == Object.class || type == Number.class && Number.class.isAssignableFrom(t)) {
                return type;
            }
        }
        return null;
    }

    /** The type of the values after this validator's encoding. */
    public Class getResultType(Class type) {
        return encoder != null && accepted(type) == null ? encoder.getType() : type;
    }

    /** Converts an evaluated value to an accepted type, or encodes it. */
    public Object encode(Expression expr, Object value) throws ExpressionException {
        if (value == null || value instanceof Expression.Empty) {
            return value;
        }
        Class t = accepted(value.getClass());
        if (t != null) {
            return Conversions.convert(value, t);
        }
        if (encoder != null) {
            return encoder.encode(value, expr.getEncodingInfo());
        }
        throw new ExpressionException("value of " + expr.getText() + " is a " + value.getClass().getName()
            + ", expected " + names());
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (Class t : types) {
            sb.append(sb.length() == 0 ? "" : " or ").append(t.getName());
        }
        return sb.toString();
    }
}
