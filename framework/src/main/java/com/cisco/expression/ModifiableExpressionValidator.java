package com.cisco.expression;

/**
 * Accepts only a variable that values of the given types may be stored in (with match 1:
 * a variable whose type is one of the given types or a subtype, as a Number list taking
 * an Integer variable). With an {@link ExpressionDecoder}, any variable is accepted and
 * a value assigned to it is decoded to its type. An empty expression in a context whose empty
 * result is null passes as no variable (its result is null).
 */
public class ModifiableExpressionValidator extends ExpressionValidator {
    private static final long serialVersionUID = 1L;

    private final int match;
    private final ExpressionDecoder decoder;

    public ModifiableExpressionValidator() {
        this(new Class[] {Object.class}, 1);
    }

    public ModifiableExpressionValidator(Class type) {
        this(new Class[] {type}, 0);
    }

    public ModifiableExpressionValidator(Class[] types) {
        this(types, 0);
    }

    public ModifiableExpressionValidator(Class[] types, int match) {
        super(types, false, false, null);
        this.match = match;
        this.decoder = null;
    }

    public ModifiableExpressionValidator(ExpressionDecoder decoder) {
        super(new Class[] {Object.class}, false, false, null);
        this.match = 1;
        this.decoder = decoder;
    }

    public Object validate(Expression expr, Object result, Class type, boolean isConstant, boolean isLiteral)
        throws ExpressionException {
        if (result == null && expr.isEmpty()) {
            return null; // an empty output slot where the context makes empty stand for nothing: unused
        }
        if (!(result instanceof Modifiable)) {
            throw new ExpressionException("expression must be a variable: " + expr.getText());
        }
        if (accepted(type) == null) {
            throw new ExpressionException("variable " + expr.getText() + " is of type " + type.getName()
                + ", which does not fit");
        }
        if (decoder == null) {
            return result;
        }
        final Modifiable var = (Modifiable) result;
        return new Modifiable() {
            public Class getType() {
                return var.getType();
            }

            public Object evaluate(ExpressionContext context) throws ExpressionException {
                return var.evaluate(context);
            }

            public void assign(Object value, ExpressionContext context) throws ExpressionException {
                var.assign(decoder.decode(value, var.getType()), context);
            }
        };
    }

    protected Class accepted(Class type) {
        for (Class t : types) {
            if (match == 1 ? t.isAssignableFrom(Conversions.box(type)) : Conversions.isAssignable(type, t)) {
                return type;
            }
        }
        return null;
    }

    public Object encode(Expression expr, Object value) {
        return value;
    }
}
