package com.cisco.call;

/**
 * One expanded call variable a script sets: its name, value, the token of the value it
 * replaces (-1: the whole value) and, for an array variable, the element (-1: a scalar).
 */
public class EccVar {
    private final String name;
    private final String value;
    private final int tokenIndex;
    private final int arrayIndex;

    public EccVar(String name, String value, int tokenIndex, int arrayIndex) {
        this.name = name;
        this.value = value;
        this.tokenIndex = tokenIndex;
        this.arrayIndex = arrayIndex;
    }

    /** The key the variable (or its array element) is kept under in the call data. */
    String getKey() {
        return key(name, arrayIndex);
    }

    static String key(String name, int arrayIndex) {
        return arrayIndex < 0 ? name : name + "[" + arrayIndex + "]";
    }

    String applyTo(String old, String separator) {
        return CallVar.replaceToken(old, value, tokenIndex, separator);
    }

    public String toString() {
        return "EccVar[" + getKey() + "," + tokenIndex + "]=" + value;
    }
}
