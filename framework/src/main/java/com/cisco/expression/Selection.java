package com.cisco.expression;

import java.io.Serializable;

/**
 * A named choice offered by an expression besides what it can compute (for example
 * "Default" or "All"). An expression whose text is the selection's text and which lists
 * the selection yields the Selection itself.
 */
public class Selection implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String selection;

    public Selection(String selection) {
        this.selection = selection;
    }

    public String getSelection() {
        return selection;
    }

    public boolean equals(Object o) {
        return o instanceof Selection && selection.equals(((Selection) o).selection);
    }

    public int hashCode() {
        return selection.hashCode();
    }

    /** The text an expression holds to mean this selection. */
    public String toString() {
        return "--" + selection + "--";
    }
}
