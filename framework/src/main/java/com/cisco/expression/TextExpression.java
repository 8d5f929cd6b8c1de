package com.cisco.expression;

/**
 * An expression kept as the text the designer typed.
 */
public class TextExpression extends Expression {
    private static final long serialVersionUID = 1L;

    private String text;

    public TextExpression(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        reset();
    }
}
