/*
 * Turns expression text into a tree of typed nodes by recursive descent over one cursor, pos,
 * which every grammar and lexical helper reads and advances. Because pos starts at 0 and is never
 * reset, each Parser serves one parse() call. Types are settled while parsing: variable types come
 * from the context, and classes, constructors, methods and fields are resolved by reflection.
 * Operator nodes check their operand types in their constructors and throw errors built with the
 * current position. The resulting nodes keep no reference to the parser and compute values later
 * against whatever context evaluate is given.
 */
package com.cisco.expression;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Parses the text of an expression into {@link Node}s, checking variable names and types
 * against an {@link ExpressionContext}. The grammar is a subset of Java expressions:
 * <pre>
 * expr    := or ( '?' expr ':' expr )?
 * or      := and ( '||' and )*
 * and     := eq ( '&amp;&amp;' eq )*
 * eq      := rel ( ('==' | '!=') rel )*
 * rel     := add ( ('&lt;' | '&lt;=' | '&gt;' | '&gt;=') add )*
 * add     := mul ( ('+' | '-') mul )*
 * mul     := unary ( ('*' | '/' | '%') unary )*
 * unary   := ('!' | '-' | '+') unary | postfix
 * postfix := primary ( '.' name ( '(' args ')' )? )*
 * primary := literal | '(' expr ')' | 'new' qualified-name '(' args ')'
 *          | markup-name '[' text ']' | variable | qualified-class-name '.' static-member
 * </pre>
 * Literals: int (123), long (123L), float (1.5, 1.5F), double (1.5D), char ('a'),
 * String ("a\n"), true, false, null.
 */
final class Parser {

    private final String text;
    private final ExpressionContext context;
    /**
     * Index of the next unread character in text; helpers move it past what they consume, and
     * error() reports it as the position.
     */
    private int pos;

    Parser(String text, ExpressionContext context) {
        this.text = text;
        this.context = context;
    }

    /**
     * The whole text must form one expression; anything other than whitespace left after it is an
     * error, so "1 2" fails with unexpected '2' at position 2.
     */
    Node parse() throws ExpressionException {
        Node n = expr();
        skip();
        if (pos < text.length()) {
            throw error("unexpected '" + text.charAt(pos) + "'");
        }
        return n;
    }

    // ---- grammar -------------------------------------------------------------------

    private Node expr() throws ExpressionException {
        // The condition is parsed at the loosest binary level and each branch as a full
        // expression, so "a ? b : c ? d : e" groups as a ? b : (c ? d : e); the condition's type
        // is checked only after both branches are read.
        Node c = binary(0);
        if (eat("?")) {
            Node a = expr();
            expect(":");
            Node b = expr();
            checkType(c, Boolean.class, "condition");
            return new Conditional(c, a, b);
        }
        return c;
    }

    /**
     * Precedence levels, loosest first: binary(i) parses its operands with binary(i + 1), so later
     * rows bind tighter; peekOp, not this order, keeps "<" from taking the first character of
     * "<=".
     */
    private static final String[][] LEVELS = {
        {"||"}, {"&&"}, {"==", "!="}, {"<=", ">=", "<", ">"}, {"+", "-"}, {"*", "/", "%"}
    };

    /**
     * Each level loops over its operators and folds to the left, so "8 - 3 - 2" becomes (8 - 3) -
     * 2 and evaluates to 3; past the last level, parsing drops to unary.
     */
    private Node binary(int level) throws ExpressionException {
        if (level == LEVELS.length) {
            return unary();
        }
        Node left = binary(level + 1);
        for (;;) {
            String op = null;
            for (String o : LEVELS[level]) {
                if (peekOp(o)) {
                    op = o;
                    break;
                }
            }
            if (op == null) {
                return left;
            }
            // peekOp has already skipped whitespace, so pos sits on the operator, and stepping
            // over its length starts the right operand.
            pos += op.length();
            left = new Binary(op, left, binary(level + 1), this);
        }
    }

    private Node unary() throws ExpressionException {
        skip();
        if (peekOp("!")) {
            pos++;
            Node n = unary();
            checkType(n, Boolean.class, "operand of !");
            return new Unary('!', n);
        }
        if (peekOp("-") || peekOp("+")) {
            char op = text.charAt(pos++);
            Node n = unary();
            // Object-typed operands are let through here, and their values are checked when
            // evaluated.
            if (!Conversions.isNumeric(n.getType()) && n.getType() != Object.class) {
                throw error("operand of " + op + " is not a number");
            }
            // Negating a literal is folded at parse time into a literal holding 0 minus its value,
            // with the literal's type kept; unary plus returns the operand node itself.
            if (op == '-' && n instanceof Literal) {
                return new Literal(Binary.arith('-', Integer.valueOf(0), ((Literal) n).value), n.getType());
            }
            return op == '-' ? new Unary('-', n) : n;
        }
        return postfix(primary());
    }

    /**
     * Each ".name" is resolved against the static type of the node so far, so "s.trim().length()"
     * looks up trim on the type of s and length on the return type of trim.
     */
    private Node postfix(Node n) throws ExpressionException {
        while (eat(".")) {
            String name = identifier();
            n = member(n, n.getType(), name);
        }
        return n;
    }

    /**
     * A null target means a class name came before the dot, so only static methods and static
     * fields may follow; getField finds public fields, inherited ones included.
     */
    private Node member(Node target, Class type, String name) throws ExpressionException {
        if (eat("(")) {
            List<Node> args = args();
            return new Call(target, findMethod(type, name, args, target == null), args);
        }
        try {
            Field f = type.getField(name);
            if (target == null && !Modifier.isStatic(f.getModifiers())) {
                throw error("field " + name + " is not static");
            }
            return new FieldGet(target, f);
        } catch (NoSuchFieldException e) {
            throw error("no field " + name + " in " + type.getName());
        }
    }

    /**
     * The order of tests decides meaning: a digit, or "." followed by a digit, starts a number;
     * "$[" opens a markup; true, false, null and new are taken before variables; and a name
     * followed directly by "[", with no space, is a markup.
     */
    private Node primary() throws ExpressionException {
        skip();
        if (pos >= text.length()) {
            throw error("expression ends unexpectedly");
        }
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            Node n = expr();
            expect(")");
            return n;
        }
        if (c == '"') {
            return new Literal(string('"'), String.class);
        }
        if (c == '\'') {
            String s = string('\'');
            if (s.length() != 1) {
                throw error("a character literal holds one character");
            }
            return new Literal(Character.valueOf(s.charAt(0)), Character.class);
        }
        if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
            return number();
        }
        if (c == '$' && pos + 1 < text.length() && text.charAt(pos + 1) == '[') {
            pos++;
            return markup("$");
        }
        if (!Character.isJavaIdentifierStart(c)) {
            throw error("unexpected '" + c + "'");
        }
        String name = identifier();
        switch (name) {
            case "true": return new Literal(Boolean.TRUE, Boolean.class);
            case "false": return new Literal(Boolean.FALSE, Boolean.class);
            case "null": return new Literal(null, Conversions.NULL_TYPE);
            case "new": return construct();
            default: break;
        }
        if (pos < text.length() && text.charAt(pos) == '[') {
            return markup(name);
        }
        // Context variables are looked up before classes, so a variable named Math hides
        // java.lang.Math.
        Class type = context.getType(name);
        if (type != null) {
            return new Variable(name, type);
        }
        // not a variable: a class name, possibly qualified, followed by a static member
        String qualified = name;
        // A name that is not a variable is extended one dotted segment at a time until a class
        // loads. For example, "java.util.Collections.emptyList()" tries java, then java.util, then
        // java.util.Collections, after which ".emptyList" must follow as a static member.
        Class cls = findClass(qualified);
        while (cls == null && peekOp(".")) {
            int mark = pos;
            pos++;
            skip();
            // If the dot is not followed by a name, pos returns to the dot so the error below
            // reports that position.
            if (pos >= text.length() || !Character.isJavaIdentifierStart(text.charAt(pos))) {
                pos = mark;
                break;
            }
            qualified += "." + identifier();
            cls = findClass(qualified);
        }
        if (cls == null) {
            throw error("unknown variable: " + name);
        }
        expect(".");
        return member(null, cls, identifier());
    }

    /**
     * Reads a possibly dotted class name after new; a bare name is looked up only in java.lang and
     * java.util, and select chooses among the class's public constructors.
     */
    private Node construct() throws ExpressionException {
        skip();
        String name = identifier();
        while (eat(".")) {
            name += "." + identifier();
        }
        Class cls = findClass(name);
        if (cls == null) {
            throw error("unknown class: " + name);
        }
        expect("(");
        List<Node> args = args();
        Constructor found = (Constructor) select(cls.getConstructors(), args, "constructor of " + name);
        return new New(found, args);
    }

    /**
     * The markup text runs to the matching "]", counting nested brackets but not quotes, so
     * "m[a[b]c]" gives the content "a[b]c"; the markup checks it against the context now and
     * evaluates it later.
     */
    private Node markup(String name) throws ExpressionException {
        Expression.Markup m = Expression.getMarkup(name);
        if (m == null) {
            throw error("unknown markup: " + name + "[");
        }
        int depth = 0;
        // On entry pos is on "[", so the pre-increment starts the content just after it; the pos++
        // inside substring leaves pos past the closing "]", and depth-- tests before decrementing,
        // so only a "]" at depth 0 ends the content.
        int start = ++pos;
        for (; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c == '[') {
                depth++;
            } else if (c == ']' && depth-- == 0) {
                String content = text.substring(start, pos++);
                m.check(content, context);
                return new MarkupNode(m, content);
            }
        }
        throw error("missing ] after " + name + "[");
    }

    /**
     * Called with the opening "(" already consumed; each argument is a full expression, so "f(a ?
     * 1 : 2, b)" has two arguments.
     */
    private List<Node> args() throws ExpressionException {
        List<Node> args = new ArrayList<Node>();
        if (eat(")")) {
            return args;
        }
        do {
            args.add(expr());
        } while (eat(","));
        expect(")");
        return args;
    }

    // ---- lexical ---------------------------------------------------------------------

    private Node number() throws ExpressionException {
        // Any "." or exponent marks the number as decimal, and a sign right after e or E belongs
        // to the number, so "1e-3" is read whole.
        int start = pos;
        boolean decimal = false;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isDigit(c)) {
                pos++;
            } else if (c == '.' || c == 'e' || c == 'E') {
                decimal = true;
                pos++;
                if ((c == 'e' || c == 'E') && pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) {
                    pos++;
                }
            } else {
                break;
            }
        }
        String digits = text.substring(start, pos);
        // The suffix letter is matched case-insensitively; L applies only to whole numbers, while
        // D and F also apply to decimals.
        char suffix = pos < text.length() ? Character.toUpperCase(text.charAt(pos)) : 0;
        try {
            if (suffix == 'L' && !decimal) {
                pos++;
                return new Literal(Long.valueOf(digits), Long.class);
            }
            if (suffix == 'D') {
                pos++;
                return new Literal(Double.valueOf(digits), Double.class);
            }
            if (suffix == 'F') {
                pos++;
                return new Literal(Float.valueOf(digits), Float.class);
            }
            // A decimal without a suffix becomes a Float, not a Double: "1.5" yields Float 1.5 and
            // "1e3" yields Float 1000.
            if (decimal) {
                return new Literal(Float.valueOf(digits), Float.class);
            }
            // Whole numbers that overflow a long, and malformed text such as "1.2.3", raise
            // NumberFormatException and so end as "bad number".
            long v = Long.parseLong(digits);
            // The bound Integer.MAX_VALUE + 1 keeps "-2147483648" an int: the cast gives
            // Integer.MIN_VALUE, and the folding of unary minus, 0 minus that value, wraps back to
            // the same value.
            return v <= Integer.MAX_VALUE + 1L ? new Literal(Integer.valueOf((int) v), Integer.class)
                : new Literal(Long.valueOf(v), Long.class);
        } catch (NumberFormatException e) {
            throw error("bad number: " + digits);
        }
    }

    /**
     * Called with pos on the opening quote; returns the unescaped content and leaves pos after the
     * closing quote. An escape other than those listed keeps the next character, so "\q" yields q,
     * and a backslash that is the last character is kept as is before the unterminated error.
     */
    private String string(char quote) throws ExpressionException {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw error("bad unicode escape");
                        }
                        try {
                            c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        } catch (NumberFormatException e) {
                            throw error("bad unicode escape");
                        }
                        pos += 4;
                        break;
                    default: break; // \" \' \\ stand for themselves
                }
            }
            sb.append(c);
        }
        throw error("unterminated literal");
    }

    /**
     * Skips leading whitespace first and fails with "name expected" when the next character cannot
     * start a Java identifier.
     */
    private String identifier() throws ExpressionException {
        skip();
        int start = pos;
        if (pos < text.length() && Character.isJavaIdentifierStart(text.charAt(pos))) {
            pos++;
            while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
                pos++;
            }
        }
        if (start == pos) {
            throw error("name expected");
        }
        return text.substring(start, pos);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Skips whitespace even when it returns false, so after a failed peek, callers can read
     * text.charAt(pos) directly at the next token.
     */
    private boolean peekOp(String op) {
        skip();
        if (!text.startsWith(op, pos)) {
            return false;
        }
        // keep "<" from matching "<=", "!" from "!=" and "=" alone from anything
        if (op.length() == 1 && pos + 1 < text.length()) {
            char next = text.charAt(pos + 1);
            // A single "<", ">" or "!" is refused before "=", and a single "&" or "|" before its
            // double, so a two-character operator is never split.
            if ("<>!".indexOf(op.charAt(0)) >= 0 && next == '=') return false;
            if ((op.equals("&") || op.equals("|")) && next == op.charAt(0)) return false;
        }
        return true;
    }

    private boolean eat(String s) {
        if (peekOp(s)) {
            pos += s.length();
            return true;
        }
        return false;
    }

    private void expect(String s) throws ExpressionException {
        if (!eat(s)) {
            throw error("'" + s + "' expected");
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw error(...); it is
     * package-private because the Binary constructor reports operand errors through it.
     */
    ExpressionException error(String message) {
        return new ExpressionException(message + " at position " + pos + " in: " + text);
    }

    /**
     * A node of static type Object passes; its value is checked when evaluated, as Binary.bool
     * does for conditions and logical operands.
     */
    private void checkType(Node n, Class type, String what) throws ExpressionException {
        if (!Conversions.isAssignable(type, n.getType()) && n.getType() != Object.class) {
            throw error(what + " must be " + type.getName() + ", not " + Conversions.typeName(n.getType()));
        }
    }

    // ---- reflection ------------------------------------------------------------------

    static Class findClass(String name) {
        String[] candidates = name.indexOf('.') < 0
            ? new String[] {"java.lang." + name, "java.util." + name} : new String[] {name};
        for (String n : candidates) {
            try {
                return Class.forName(n, false, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                // try the next one
            }
        }
        return null;
    }

    /**
     * getMethods lists public methods, inherited ones included, and a static access keeps only
     * static ones. Interfaces also get Object's public methods, since getMethods on an interface
     * leaves them out, so "getClass()" works on an interface-typed value.
     */
    private Method findMethod(Class type, String name, List<Node> args, boolean isStatic) throws ExpressionException {
        List<Method> named = new ArrayList<Method>();
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && (!isStatic || Modifier.isStatic(m.getModifiers()))) {
                named.add(m);
            }
        }
        if (type.isInterface()) {
            for (Method m : Object.class.getMethods()) {
                if (m.getName().equals(name)) {
                    named.add(m);
                }
            }
        }
        return (Method) select(named.toArray(new Executable[0]), args, "method " + name + " of " + type.getName());
    }

    /** Picks the most specific method or constructor whose parameters accept the arguments. */
    private Executable select(Executable[] candidates, List<Node> args, String what) throws ExpressionException {
        Executable best = null;
        for (Executable e : candidates) {
            Class[] p = e.getParameterTypes();
            if (p.length != args.size() || !Modifier.isPublic(e.getDeclaringClass().getModifiers())) {
                continue;
            }
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) {
                Class a = args.get(i).getType();
                ok = Conversions.isAssignable(p[i], a) || a == Object.class
                    && !p[i].isPrimitive();
            }
            if (ok && (best == null || moreSpecific(e, best))) {
                best = e;
            }
        }
        if (best == null) {
            throw error("no " + what + " takes these arguments");
        }
        return best;
    }

    private static boolean moreSpecific(Executable a, Executable b) {
        Class[] pa = a.getParameterTypes();
        Class[] pb = b.getParameterTypes();
        for (int i = 0; i < pa.length; i++) {
            if (!Conversions.isAssignable(pb[i], pa[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Evaluates the arguments left to right and converts each to its parameter type; a null for a
     * primitive parameter is refused here rather than failing inside reflection.
     */
    static Object[] values(List<Node> args, Class[] params, ExpressionContext ctx) throws ExpressionException {
        Object[] v = new Object[args.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = Conversions.convert(args.get(i).evaluate(ctx), params[i]);
            if (v[i] == null && params[i].isPrimitive()) {
                throw new ExpressionException("null passed for a " + params[i].getName() + " argument");
            }
        }
        return v;
    }

    /** True when the node reads no variable and calls nothing, so its value is fixed. */
    static boolean isConstant(Node n) {
        if (n instanceof Literal) return true;
        if (n instanceof Unary) return isConstant(((Unary) n).operand);
        if (n instanceof Binary) return isConstant(((Binary) n).left) && isConstant(((Binary) n).right);
        if (n instanceof Conditional) {
            Conditional c = (Conditional) n;
            return isConstant(c.cond) && isConstant(c.a) && isConstant(c.b);
        }
        return false;
    }

    // ---- nodes -----------------------------------------------------------------------

    static class Literal implements Node {
        /**
         * The type is held apart from the value so that a null literal still carries NULL_TYPE.
         */
        final Object value;
        final Class type;

        Literal(Object value, Class type) {
            this.value = value;
            this.type = type;
        }

        public Class getType() {
            return type;
        }

        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            return value;
        }
    }

    /**
     * The type is fixed from the context at parse time, while the value is read by name at each
     * evaluation; assign refuses a value whose class does not fit the type and stores the
     * converted value.
     */
    static class Variable implements Modifiable {
        final String name;
        final Class type;

        Variable(String name, Class type) {
            this.name = name;
            this.type = type;
        }

        public Class getType() {
            return type;
        }

        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            return ctx.getValue(name);
        }

        public void assign(Object value, ExpressionContext ctx) throws ExpressionException {
            if (value != null && !Conversions.isAssignable(type, value.getClass())) {
                throw new ExpressionException("cannot assign " + value.getClass().getName() + " to " + name
                    + " of type " + type.getName());
            }
            ctx.setValue(name, Conversions.convert(value, type));
        }

        public String toString() {
            return name;
        }
    }

    static class Unary implements Node {
        final char op;
        final Node operand;

        Unary(char op, Node operand) {
            this.op = op;
            this.operand = operand;
        }

        public Class getType() {
            // Minus is computed as 0 minus the operand, so its type is Integer promoted with the
            // operand's type, matching what arith returns.
            return op == '!' ? Boolean.class : Conversions.promote(operand.getType(), Integer.class);
        }

        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            Object v = operand.evaluate(ctx);
            if (op == '!') {
                return Boolean.valueOf(!Binary.bool(v));
            }
            return Binary.arith('-', Integer.valueOf(0), v);
        }
    }

    static class Binary implements Node {
        final String op;
        final Node left;
        final Node right;
        final Class type;

        /**
         * The result type is settled here. Logical operators need Boolean operands, and == and !=
         * take any types. A + with a static String on either side is concatenation. Relational
         * operators accept any operands and leave non-numbers to compare at evaluation. Other
         * arithmetic operators need numeric or Object operands.
         */
        Binary(String op, Node left, Node right, Parser p) throws ExpressionException {
            this.op = op;
            this.left = left;
            this.right = right;
            Class l = left.getType();
            Class r = right.getType();
            switch (op) {
                case "||":
                case "&&":
                    p.checkType(left, Boolean.class, "operand of " + op);
                    p.checkType(right, Boolean.class, "operand of " + op);
                    type = Boolean.class;
                    break;
                case "==":
                case "!=":
                    type = Boolean.class;
                    break;
                case "+":
                    if (l == String.class || r == String.class) {
                        type = String.class;
                        break;
                    }
                    // fall through
                default:
                    for (Class c : new Class[] {l, r}) {
                        if (!Conversions.isNumeric(c) && c != Object.class
                            && !(op.startsWith("<") || op.startsWith(">")) ) {
                            throw p.error("operand of " + op + " is not a number: " + Conversions.typeName(c));
                        }
                    }
                    type = op.startsWith("<") || op.startsWith(">") ? Boolean.class : Conversions.promote(l, r);
            }
        }

        public Class getType() {
            return type;
        }

        /**
         * && and || evaluate the right side only when the left side does not decide, so "x != null
         * && x.length() > 0" never calls length on null.
         */
        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            Object a = left.evaluate(ctx);
            switch (op) {
                case "&&": return Boolean.valueOf(bool(a) && bool(right.evaluate(ctx)));
                case "||": return Boolean.valueOf(bool(a) || bool(right.evaluate(ctx)));
                default: break;
            }
            Object b = right.evaluate(ctx);
            switch (op) {
                case "==": return Boolean.valueOf(same(a, b));
                case "!=": return Boolean.valueOf(!same(a, b));
                case "<": return Boolean.valueOf(compare(a, b) < 0);
                case "<=": return Boolean.valueOf(compare(a, b) <= 0);
                case ">": return Boolean.valueOf(compare(a, b) > 0);
                case ">=": return Boolean.valueOf(compare(a, b) >= 0);
                case "+":
                    if (a instanceof String || b instanceof String) {
                        return String.valueOf(a) + String.valueOf(b);
                    }
                    // fall through
                default:
                    return arith(op.charAt(0), a, b);
            }
        }

        static boolean bool(Object v) throws ExpressionException {
            if (!(v instanceof Boolean)) {
                throw new ExpressionException("boolean expected, not " + v);
            }
            return ((Boolean) v).booleanValue();
        }

        private static Number number(Object v) throws ExpressionException {
            if (v instanceof Character) {
                return Integer.valueOf(((Character) v).charValue());
            }
            if (!(v instanceof Number)) {
                throw new ExpressionException("number expected, not " + v);
            }
            return (Number) v;
        }

        /**
         * Numbers and characters compare by value across types, so 1 == 1L and 'a' == 97 hold;
         * anything else uses equals, so two strings with the same content are equal.
         */
        private static boolean same(Object a, Object b) throws ExpressionException {
            if ((a instanceof Number || a instanceof Character) && (b instanceof Number || b instanceof Character)) {
                return compare(a, b) == 0;
            }
            return Objects.equals(a, b);
        }

        @SuppressWarnings("unchecked")
        private static int compare(Object a, Object b) throws ExpressionException {
            if ((a instanceof Number || a instanceof Character) && (b instanceof Number || b instanceof Character)) {
                Class t = Conversions.promote(a.getClass(), b.getClass());
                if (t == Integer.class || t == Long.class) {
                    return Long.compare(number(a).longValue(), number(b).longValue());
                }
                return Double.compare(number(a).doubleValue(), number(b).doubleValue());
            }
            if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
                return ((Comparable) a).compareTo(b);
            }
            throw new ExpressionException("cannot compare " + a + " and " + b);
        }

        /**
         * Characters count as numbers through their code. Integer and Long arithmetic wraps as in
         * Java, so 2147483647 + 1 gives -2147483648, and dividing or taking a remainder by zero is
         * an error. Otherwise the arithmetic is done in double, where a division by zero gives
         * Infinity or NaN, and the result is narrowed back when the promoted type is Float.
         */
        static Object arith(char op, Object a, Object b) throws ExpressionException {
            Number x = number(a);
            Number y = number(b);
            Class t = Conversions.promote(x.getClass(), y.getClass());
            try {
                if (t == Integer.class) {
                    int i = x.intValue();
                    int j = y.intValue();
                    return Integer.valueOf(op == '+' ? i + j : op == '-' ? i - j : op == '*' ? i * j : op == '/' ? i / j : i % j);
                }
                if (t == Long.class) {
                    long i = x.longValue();
                    long j = y.longValue();
                    return Long.valueOf(op == '+' ? i + j : op == '-' ? i - j : op == '*' ? i * j : op == '/' ? i / j : i % j);
                }
            } catch (ArithmeticException e) {
                throw new ExpressionException("division by zero");
            }
            double i = x.doubleValue();
            double j = y.doubleValue();
            double r = op == '+' ? i + j : op == '-' ? i - j : op == '*' ? i * j : op == '/' ? i / j : i % j;
            return t == Float.class ? (Object) Float.valueOf((float) r) : (Object) Double.valueOf(r);
        }
    }

    static class Conditional implements Node {
        final Node cond;
        final Node a;
        final Node b;

        Conditional(Node cond, Node a, Node b) {
            this.cond = cond;
            this.a = a;
            this.b = b;
        }

        /**
         * Equal types, or a null branch, give the other branch's type; two types that both have a
         * rank are promoted together; otherwise the result is the wider of two related types, or
         * Object.
         */
        public Class getType() {
            Class x = a.getType();
            Class y = b.getType();
            if (x == y || y == Conversions.NULL_TYPE) return x;
            if (x == Conversions.NULL_TYPE) return y;
            if (Conversions.rank(x) >= 0 && Conversions.rank(y) >= 0) return Conversions.promote(x, y);
            return x.isAssignableFrom(y) ? x : y.isAssignableFrom(x) ? y : Object.class;
        }

        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            // Only the chosen branch is evaluated; when the result type has a rank, the value is
            // converted to it so that it matches getType.
            Object v = Binary.bool(cond.evaluate(ctx)) ? a.evaluate(ctx) : b.evaluate(ctx);
            Class t = getType();
            return Conversions.rank(t) >= 0 ? Conversions.convert(v, t) : v;
        }
    }

    static class Call implements Node {
        final Node target;
        final Method method;
        final List<Node> args;

        Call(Node target, Method method, List<Node> args) {
            this.target = target;
            this.method = method;
            this.args = args;
        }

        /**
         * Primitive return types are boxed so the node's type matches the values that invoke
         * returns.
         */
        public Class getType() {
            return Conversions.box(method.getReturnType());
        }

        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            Object t = target == null ? null : target.evaluate(ctx);
            // A null receiver is reported before any argument is evaluated; a static call has no
            // target and passes null as the receiver.
            if (target != null && t == null) {
                throw new ExpressionException("method " + method.getName() + " called on null");
            }
            Object[] v = values(args, method.getParameterTypes(), ctx);
            try {
                return method.invoke(t, v);
            } catch (InvocationTargetException e) {
                // An exception thrown inside the method is passed on in an
                // ExpressionTargetException that keeps the original as its detail.
                throw new ExpressionTargetException("method " + method.getName() + " failed", e.getTargetException());
            } catch (IllegalAccessException e) {
                throw new ExpressionException("method " + method.getName() + " cannot be called", e);
            }
        }
    }

    static class FieldGet implements Node {
        final Node target;
        final Field field;

        FieldGet(Node target, Field field) {
            this.target = target;
            this.field = field;
        }

        public Class getType() {
            return Conversions.box(field.getType());
        }

        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            try {
                // Reading an instance field through a null receiver makes Field.get throw
                // NullPointerException, which is reported like an access failure.
                return field.get(target == null ? null : target.evaluate(ctx));
            } catch (IllegalAccessException | NullPointerException e) {
                throw new ExpressionException("field " + field.getName() + " cannot be read", e);
            }
        }
    }

    static class New implements Node {
        final Constructor constructor;
        final List<Node> args;

        New(Constructor constructor, List<Node> args) {
            this.constructor = constructor;
            this.args = args;
        }

        public Class getType() {
            return constructor.getDeclaringClass();
        }

        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            try {
                // InvocationTargetException is a subclass of ReflectiveOperationException and is
                // caught first, so a throwing constructor yields ExpressionTargetException, while
                // other failures, such as an abstract class, yield a plain ExpressionException.
                return constructor.newInstance(values(args, constructor.getParameterTypes(), ctx));
            } catch (InvocationTargetException e) {
                throw new ExpressionTargetException("new " + getType().getName() + " failed", e.getTargetException());
            } catch (ReflectiveOperationException e) {
                throw new ExpressionException("cannot create " + getType().getName(), e);
            }
        }
    }

    /**
     * Keeps the raw text between the brackets and hands it to the markup at each evaluation; the
     * markup alone decides the type and value.
     */
    static class MarkupNode implements Node {
        final Expression.Markup markup;
        final String content;

        MarkupNode(Expression.Markup markup, String content) {
            this.markup = markup;
            this.content = content;
        }

        public Class getType() {
            return markup.getType();
        }

        public Object evaluate(ExpressionContext ctx) throws ExpressionException {
            return markup.evaluate(content, ctx);
        }
    }
}
