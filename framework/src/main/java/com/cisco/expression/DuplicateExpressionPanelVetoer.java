/*
 * Vetoes a value that equals the parsed result of another expression in the same table column, so
 * a column holds each value only once; results that are parse trees are let through.
 */
package com.cisco.expression;

/**
 * Refuses a value that another row of the table column already holds.
 */
public class DuplicateExpressionPanelVetoer implements ExpressionVetoer {

    private final ExpressionTable.Column column;

    public DuplicateExpressionPanelVetoer(ExpressionTable.Column column) {
        this.column = column;
    }

    public void veto(Expression expr, Object result) throws ExpressionVetoException {
        if (result instanceof Node) {
            return;
        }
        for (int i = 0; i < column.getRowCount(); i++) {
            TextExpression other = column.getExpressionAt(i);
            // Skips the row being edited, whose old expression is still stored there.
            if (i != column.editingRow && other != expr && other.isParsed()
                && java.util.Objects.equals(other.getResult(), result)) {
                throw new ExpressionVetoException("duplicate " + column.getTitle() + ": " + expr.getText());
            }
        }
    }
}
