package com.cisco.util;

/**
 * A currency by its ISO 4217 code.
 */
public class Currency implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;

    public Currency(String code) {
        this.code = code.trim().toUpperCase();
    }

    public String getCurrency() {
        return code;
    }

    /** The currency's name in this machine's language, or its code if unknown. */
    public String getDisplayName() {
        try {
            return java.util.Currency.getInstance(code).getDisplayName();
        } catch (IllegalArgumentException e) {
            return code;
        }
    }

    public boolean equals(Object o) {
        return o instanceof Currency && ((Currency) o).code.equals(code);
    }

    public int hashCode() {
        return code.hashCode();
    }

    public String toString() {
        return code;
    }
}
