package com.cisco.expression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * An expression of a workflow step. Its text is parsed against the variables of an
 * {@link ExpressionContext} and checked by an {@link ExpressionValidator} (compile time,
 * preprocess), then evaluated against a run-time context. The language is described in
 * {@link Parser}.
 */
public abstract class Expression implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Type and value of an empty expression where the context gives no other meaning. */
    public static final class Empty implements Serializable {
        private static final long serialVersionUID = 1L;
        public static final Empty VALUE = new Empty();

        private Empty() {
        }

        private Object readResolve() {
            return VALUE;
        }

        public String toString() {
            return "";
        }
    }

    /** A literal written NAME[content], for example a prompt or a file; registered by name. */
    public interface Markup {
        /** Type of the values the markup yields. */
        Class getType();

        /** Checks the content at parse time. */
        void check(String content, ExpressionContext context) throws ExpressionException;

        Object evaluate(String content, ExpressionContext context) throws ExpressionException;
    }

    private static final Map<String, Markup> MARKUPS = new HashMap<String, Markup>();

    private static final ExpressionContext DEFAULT_CONTEXT = new ExpressionContext() {
        public Class getType(String name) {
            return null;
        }

        public Object getValue(String name) throws ExpressionException {
            throw new ExpressionException("unknown variable: " + name);
        }

        public void setValue(String name, Object value) throws ExpressionException {
            throw new ExpressionException("unknown variable: " + name);
        }
    };

    /** Written with the expression only when serializable (an editor's vetoer is not). */
    private transient List<ExpressionVetoer> vetoers = new ArrayList<ExpressionVetoer>();
    private List<String> selections = new ArrayList<String>();
    private String encodingInfo;

    private transient boolean parsed;
    private transient Node node;
    private transient Object result;
    private transient Class resultType;
    private transient Class nonEncodedType;
    private transient ExpressionValidator validator;

    public static ExpressionContext getDefaultContext() {
        return DEFAULT_CONTEXT;
    }

    public static void registerMarkup(String name, Markup markup) {
        synchronized (MARKUPS) {
            MARKUPS.put(name, markup);
        }
    }

    static Markup getMarkup(String name) {
        synchronized (MARKUPS) {
            return MARKUPS.get(name);
        }
    }

    /** The expression text that yields the given value. */
    public static String stringOf(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return quote((String) value, '"');
        }
        if (value instanceof Character) {
            return quote(value.toString(), '\'');
        }
        if (value instanceof Long) {
            return value + "L";
        }
        if (value instanceof Float) {
            return value + "F";
        }
        if (value instanceof Double) {
            return value + "D";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof TimeZone) {
            return "java.util.TimeZone.getTimeZone(" + quote(((TimeZone) value).getID(), '"') + ")";
        }
        if (value instanceof Selection) {
            return value.toString();
        }
        throw new IllegalArgumentException("no literal for " + value.getClass().getName());
    }

    private static String quote(String s, char q) {
        StringBuilder sb = new StringBuilder().append(q);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\n': sb.append("\\n"); break;
                case '\t': sb.append("\\t"); break;
                case '\r': sb.append("\\r"); break;
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append(q == '"' ? "\\\"" : "\""); break;
                case '\'': sb.append(q == '\'' ? "\\'" : "'"); break;
                default: sb.append(c);
            }
        }
        return sb.append(q).toString();
    }

    /** The text of the expression. */
    public abstract String getText();

    public boolean isEmpty() {
        String t = getText();
        return t == null || t.trim().length() == 0;
    }

    public boolean isParsed() {
        return parsed;
    }

    /** Forgets the last parse. */
    public void reset() {
        parsed = false;
        node = null;
        result = null;
        resultType = null;
        nonEncodedType = null;
        validator = null;
    }

    /**
     * Parses the text against the context's variables and checks the result with the
     * validator (which may be null). Throws on any error; an unknown variable is one.
     */
    public void parse(ExpressionContext context, ExpressionValidator validator) throws ExpressionException {
        reset();
        Object res;
        Class type;
        boolean literal = false;
        if (isEmpty()) {
            if (context.hasEmptyResult()) {
                res = context.getEmptyResult();
                type = res == null ? Conversions.NULL_TYPE : res.getClass();
                validator = null; // the context's empty result stands as it is
            } else if (validator == null || validator.isEmptyAllowed()) {
                res = Empty.VALUE;
                type = Empty.class;
                validator = null;
            } else {
                throw new ExpressionException("expression is empty");
            }
        } else if (selections.contains(selectionName(getText().trim()))) {
            res = new Selection(selectionName(getText().trim()));
            type = Selection.class;
        } else {
            Node n = new Parser(getText(), context).parse();
            type = n.getType();
            literal = n instanceof Parser.Literal;
            res = Parser.isConstant(n) ? n.evaluate(context) : n;
        }
        if (validator != null) {
            res = validator.validate(this, res, type, !(res instanceof Node), literal);
            nonEncodedType = type;
            type = validator.getResultType(type);
        } else {
            nonEncodedType = type;
        }
        if (!isEmpty() || !context.hasEmptyResult()) { // nor is it vetoed, as in evaluate
            for (ExpressionVetoer v : vetoers) {
                v.veto(this, res);
            }
        }
        this.validator = validator;
        this.resultType = type;
        if (res instanceof Node) {
            node = (Node) res;
        }
        result = res;
        parsed = true;
    }

    private static String selectionName(String text) {
        return text.startsWith("--") && text.endsWith("--") && text.length() >= 4
            ? text.substring(2, text.length() - 2) : null;
    }

    /** Parses the expression before the workflow runs; the same checks as {@link #parse}. */
    public void preprocess(ExpressionContext context, ExpressionValidator validator) throws ExpressionException {
        parse(context, validator);
    }

    /** Computes the value of the expression against a run-time context. */
    public Object evaluate(ExpressionContext context) throws ExpressionException {
        if (isEmpty() && context.hasEmptyResult()) {
            return context.getEmptyResult();
        }
        if (!parsed) {
            parse(context, null);
        }
        Object value = node != null ? node.evaluate(context) : result;
        if (validator != null) {
            value = validator.encode(this, value);
        }
        for (ExpressionVetoer v : vetoers) {
            v.veto(this, value);
        }
        return value;
    }

    /** After a parse: the constant value, or the {@link Node} (a {@link Modifiable} for a variable). */
    public Object getResult() {
        return result;
    }

    /** After a parse: the type of the values, after encoding by the validator. */
    public Class getResultType() {
        return resultType;
    }

    /** After a parse: the type of the values before encoding. */
    public Class getNonEncodedResultType() {
        return nonEncodedType;
    }

    public void addVetoer(ExpressionVetoer vetoer) {
        if (!vetoers.contains(vetoer)) {
            vetoers.add(vetoer);
        }
    }

    void copyVetoers(Expression other) {
        for (ExpressionVetoer v : other.vetoers) {
            addVetoer(v);
        }
    }

    public void removeAllVetoers() {
        vetoers.clear();
    }

    /** Offers the named {@link Selection} as a value of this expression. */
    public void addSelection(String selection) {
        if (!selections.contains(selection)) {
            selections.add(selection);
        }
    }

    public void addSelections(String[] names) {
        for (String s : names) {
            addSelection(s);
        }
    }

    public void removeSelection(String selection) {
        selections.remove(selection);
    }

    public void removeAllSelections() {
        selections.clear();
    }

    /** The names of the selections offered. */
    public String[] getSelections() {
        return selections.toArray(new String[0]);
    }

    /** How an encoding validator renders values, for example "Short Date". */
    public void setEncodingInfo(String encodingInfo) {
        this.encodingInfo = encodingInfo;
    }

    public String getEncodingInfo() {
        return encodingInfo;
    }

    public String toString() {
        return getText();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        List<ExpressionVetoer> kept = new ArrayList<ExpressionVetoer>();
        for (ExpressionVetoer v : vetoers) {
            if (v instanceof Serializable) {
                kept.add(v);
            }
        }
        out.writeObject(kept);
    }

    @SuppressWarnings("unchecked")
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        vetoers = (List<ExpressionVetoer>) in.readObject();
    }
}
