/*
 * Shows a fixed set of expression panels stacked one per grid row under a titled border, and
 * passes a shared context and arrays of expressions to and from them by position.
 */
package com.cisco.expression;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A titled list of fixed rows, one {@link ExpressionPanel} per row: the panel's title is
 * the name column and its field the value column.
 */
public class ExpressionList extends JPanel {
    private static final long serialVersionUID = 1L;

    private ExpressionPanel[] panels = new ExpressionPanel[0];

    public ExpressionList(String title, String nameHeader, String valueHeader) {
        setBorder(BorderFactory.createTitledBorder(title + " (" + nameHeader + " / " + valueHeader + ")"));
    }

    public void setExpressionsPanels(ExpressionPanel[] panels) {
        // Replaces any earlier panels; the grid gets exactly as many rows as panels.
        removeAll();
        this.panels = panels;
        setLayout(new GridLayout(panels.length, 1, 0, 2));
        for (ExpressionPanel p : panels) {
            add(p);
        }
        revalidate();
    }

    public void setContext(ExpressionContext context) {
        for (ExpressionPanel p : panels) {
            p.setContext(context);
        }
    }

    public void setExpressions(TextExpression[] exprs) {
        // Extra expressions or extra panels are ignored because the shorter length wins, so
        // surplus panels keep their old expressions.
        for (int i = 0; i < exprs.length && i < panels.length; i++) {
            panels[i].setExpression(exprs[i]);
        }
    }

    public TextExpression[] getExpressions() {
        TextExpression[] out = new TextExpression[panels.length];
        for (int i = 0; i < out.length; i++) {
            // Each panel copies its field text into its expression before returning it.
            out[i] = panels[i].getExpression();
        }
        return out;
    }
}
