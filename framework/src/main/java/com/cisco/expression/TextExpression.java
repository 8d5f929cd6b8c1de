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

    /** A copy of another expression: its text, selections and vetoers. */
    public TextExpression(TextExpression other) {
        this(other.getText());
        addSelections(other.getSelections());
        copyVetoers(other);
    }

    /** An expression meaning the selection, which it offers. */
    public TextExpression(Selection selection) {
        this(selection.toString());
        addSelection(selection.getSelection());
    }

    public String getText() {
        return text;
    }

    /** The text shown to the designer. */
    public String getDisplayableText() {
        return getText();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        reset();
    }
}
