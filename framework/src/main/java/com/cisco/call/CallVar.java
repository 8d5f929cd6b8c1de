package com.cisco.call;

/**
 * One call variable a script sets: the call data field (its index as in CallDataContext), the
 * value, and the token of the field's value it replaces (-1: the whole value).
 */
public class CallVar {
    /** Separates the tokens of a call data value. */
    public static final String TOKEN_DELIMITER = "|";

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
    String applyTo(String old) {
        return replaceToken(old, value, tokenIndex);
    }

    /** The token of value at index (-1: the whole value); "" where value has no such token. */
    static String token(String value, int index) {
        if (index < 0 || value == null) {
            return value;
        }
        String[] tokens = value.split(java.util.regex.Pattern.quote(TOKEN_DELIMITER), -1);
        return index < tokens.length ? tokens[index] : "";
    }

    /** value with its token at index set to token (-1: token is the new whole value). */
    static String replaceToken(String value, String token, int index) {
        if (index < 0) {
            return token;
        }
        java.util.List<String> tokens = new java.util.ArrayList<String>(java.util.Arrays.asList(
            (value == null ? "" : value).split(java.util.regex.Pattern.quote(TOKEN_DELIMITER), -1)));
        while (tokens.size() <= index) {
            tokens.add("");
        }
        tokens.set(index, token);
        return String.join(TOKEN_DELIMITER, tokens);
    }

    public String toString() {
        return "CallVar[" + index + "," + tokenIndex + "]=" + value;
    }
}
