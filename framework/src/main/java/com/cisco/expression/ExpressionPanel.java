/*
 * Edits one text expression through an editable combo box, with a button that opens a larger input
 * dialog whose result replaces the field text. The panel holds the context, validator and vetoers
 * used for parsing. Vetoers added here are attached to the current expression and to each one set
 * later. Reading the expression copies the field text into it first, so parse checks what the user
 * sees.
 */
package com.cisco.expression;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The editor's field for one expression: a title, an editable combo box holding the
 * expression text (with suggested items), and a button that opens a larger text editor.
 */
public class ExpressionPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    public static final Font FONT = new Font("Dialog", Font.PLAIN, 12);
    public static final Dimension PREFERRED = new Dimension(250, 24);

    private final JLabel label = new JLabel();
    private final JComboBox<Object> combo = new JComboBox<Object>();
    private final JButton button = new JButton("...");
    /**
     * Kept separately so they can be attached to each expression given to the panel later, and to
     * new table cells built with this panel as a template.
     */
    private final List<ExpressionVetoer> vetoers = new ArrayList<ExpressionVetoer>();
    private ExpressionValidator validator;
    private ExpressionContext context = Expression.getDefaultContext();
    private TextExpression expression = new TextExpression("");

    public ExpressionPanel(String title, ExpressionValidator validator) {
        super(new BorderLayout(4, 0));
        this.validator = validator;
        combo.setEditable(true);
        combo.setFont(FONT);
        label.setFont(FONT);
        label.setLabelFor(combo);
        setTitle(title);
        add(label, BorderLayout.WEST);
        add(combo, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.addActionListener(e -> {
            // Cancelling the dialog returns null and leaves the field unchanged.
            Object text = JOptionPane.showInputDialog(this, getTitle(), "Expression Editor",
                JOptionPane.PLAIN_MESSAGE, null, null, getText());
            if (text != null) {
                combo.setSelectedItem(text);
            }
        });
    }

    /** The keys of the properties are offered as items. */
    public ExpressionPanel(String title, ExpressionValidator validator, Properties items) {
        this(title, validator);
        if (items != null) {
            addItems(new TreeSet<Object>(items.keySet()).toArray());
        }
    }

    public void setTitle(String title) {
        // getTitle drops the last character, relying on this appended colon.
        label.setText(title + ":");
    }

    public String getTitle() {
        String t = label.getText();
        return t.substring(0, t.length() - 1);
    }

    public void setValidator(ExpressionValidator validator) {
        this.validator = validator;
    }

    public ExpressionValidator getValidator() {
        return validator;
    }

    public void setContext(ExpressionContext context) {
        this.context = context;
    }

    public ExpressionContext getContext() {
        return context;
    }

    /** Vetoers given to every expression this panel edits. */
    public void addVetoer(ExpressionVetoer vetoer) {
        vetoers.add(vetoer);
        // Also attached to the current expression, so it vetoes without waiting for the next
        // setExpression.
        expression.addVetoer(vetoer);
    }

    List<ExpressionVetoer> getVetoers() {
        return vetoers;
    }

    public void setExpression(TextExpression expression) {
        this.expression = expression;
        for (ExpressionVetoer v : vetoers) {
            expression.addVetoer(v);
        }
        // Each selection is offered once, in its display form, as a combo item.
        for (String s : expression.getSelections()) {
            String text = new Selection(s).toString();
            if (((javax.swing.DefaultComboBoxModel) combo.getModel()).getIndexOf(text) < 0) {
                combo.addItem(text);
            }
        }
        // Showing the expression's own text means getExpression sees no change until the user
        // edits it.
        combo.setSelectedItem(expression.getText());
    }

    /** The edited expression, holding the text now in the field. */
    public TextExpression getExpression() {
        String text = getText();
        if (!text.equals(expression.getText())) {
            expression.setText(text);
        }
        return expression;
    }

    private String getText() {
        // While the combo is editable, the typed text lives in the editor rather than in the
        // selected item; a non-editable combo yields only an offered item.
        Object o = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        return o == null ? "" : o.toString();
    }

    /** Parses the edited expression with this panel's context and validator. */
    public void parse() throws ExpressionException {
        getExpression().parse(context, validator);
    }

    public void addItems(Object[] items) {
        for (Object o : items) {
            addItem(o);
        }
    }

    public void addItem(Object item) {
        // Adding an item can change the selection, so the typed text is saved and restored.
        String text = getText();
        combo.addItem(item.toString());
        combo.setSelectedItem(text);
    }

    public void removeItem(Object item) {
        combo.removeItem(item.toString());
    }

    /** Empties the field. */
    public void clear() {
        combo.setSelectedItem("");
    }

    public void setButtonVisible(boolean visible) {
        button.setVisible(visible);
    }

    /** Without the combo box the field takes only the offered items. */
    public void setComboVisible(boolean visible) {
        // Turning this off disables free-text editing rather than hiding the combo box, so only
        // listed items can be chosen.
        combo.setEditable(visible);
    }

    public void setEnabled(boolean enabled) {
        // Children are enabled with the panel, so a disabled panel also blocks typing and the
        // editor button; ExpressionContainer skips disabled panels when parsing.
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
        button.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}
