/*
 * Stacks a customizer's components in one grid column, stretching tables and null slots
 * vertically, and adds a blank filler when nothing else takes the spare height. parseAll walks the
 * component tree depth first, parsing enabled expression panels and tables in place. It turns the
 * first failure into a dialog and a false result.
 */
package com.cisco.expression;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Lays out a customizer's fields one under another (a null entry takes the spare room)
 * and parses every expression field in it.
 */
public class ExpressionContainer extends JPanel {
    private static final long serialVersionUID = 1L;

    public ExpressionContainer(JComponent component) {
        this(new JComponent[] {component});
    }

    public ExpressionContainer(JComponent[] components) {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.weightx = 1;
        c.insets = new Insets(2, 4, 2, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        // Records whether any row already takes vertical weight; without one a trailing blank
        // panel is added so the fields stay at the top.
        boolean filler = false;
        for (JComponent comp : components) {
            c.gridy++;
            if (comp == null) {
                filler = true;
                c.weighty = 1;
                add(new JPanel(), c);
                c.weighty = 0;
            } else {
                // Tables fill both ways and take spare height; other fields stretch only
                // horizontally.
                c.fill = comp instanceof ExpressionTable ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
                c.weighty = comp instanceof ExpressionTable ? 1 : 0;
                filler |= c.weighty > 0;
                add(comp, c);
            }
        }
        if (!filler) {
            c.gridy++;
            c.weighty = 1;
            add(new JPanel(), c);
        }
    }

    /**
     * Parses every expression field; on the first error tells the user and returns false.
     */
    public boolean parseAll() {
        try {
            parse(this);
            return true;
        } catch (ExpressionException e) {
            // In a headless environment the error is reported only through the false return value.
            if (!GraphicsEnvironment.isHeadless()) {
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog(this, e.getMessage(), "Expression Error", JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
    }

    private static void parse(Container parent) throws ExpressionException {
        for (Component c : parent.getComponents()) {
            // Disabled components, and anything nested inside them, are not parsed.
            if (!c.isEnabled()) {
                continue;
            }
            if (c instanceof ExpressionPanel) {
                try {
                    ((ExpressionPanel) c).parse();
                } catch (ExpressionException e) {
                    ((ExpressionPanel) c).requestFocus();
                    // Prefixes the panel's title so the message says which field failed, after
                    // moving focus there.
                    throw new ExpressionException(((ExpressionPanel) c).getTitle() + ": " + e.getMessage(), e);
                }
            } else if (c instanceof ExpressionTable) {
                ((ExpressionTable) c).parseAll();
            } else if (c instanceof Container) {
                parse((Container) c);
            }
        }
    }
}
