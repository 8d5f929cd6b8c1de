package com.cisco.call;

/**
 * One call variable a script sets: the call data field (its index as in CallDataContext), the
 * value, and the token of the field's value it replaces (-1: the whole value); tokens are
 * separated by the separator of the context's CallDataParameters.
 */
public class CallVar {
    private final int index;
    private final String value;
    private final int tokenIndex;

    public CallVar(int index, String value, int tokenIndex) {
        this.index = index;
        this.value = value;
        this.tokenIndex = tokenIndex;
    }

    public int getIndex() {
        return index;
    }

    /** The old value with this variable's token (or the whole value) replaced. */
    String applyTo(String old, String separator) {
        return replaceToken(old, value, tokenIndex, separator);
    }

    /** The token of value at index (-1: the whole value); "" where value has no such token. */
    static String token(String value, int index, String separator) {
        if (index < 0 || value == null) {
            return value;
        }
        String[] tokens = value.split(java.util.regex.Pattern.quote(separator), -1);
        return index < tokens.length ? tokens[index] : "";
    }

    /** value with its token at index set to token (-1: token is the new whole value). */
    static String replaceToken(String value, String token, int index, String separator) {
        if (index < 0) {
            return token;
        }
        java.util.List<String> tokens = new java.util.ArrayList<String>(java.util.Arrays.asList(
            (value == null ? "" : value).split(java.util.regex.Pattern.quote(separator), -1)));
        while (tokens.size() <= index) {
            tokens.add("");
        }
        tokens.set(index, token);
        return String.join(separator, tokens);
    }

    public String toString() {
        return "CallVar[" + index + "," + tokenIndex + "]=" + value;
    }
}
