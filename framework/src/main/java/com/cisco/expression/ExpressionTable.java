/*
 * Holds a grid of text expressions, one array per row indexed by column, and shows it through a
 * table model that hides invisible columns. Each Column takes its title, context, validator and
 * vetoers from a template panel and builds new cells from it. A cell edit is parsed into a fresh
 * expression and stored only when the parse succeeds. Added rows, removed rows and cell edits are
 * reported to each column's listeners. While a column parses a cell it records the row in
 * editingRow, which the duplicate vetoer reads to skip that row.
 */
package com.cisco.expression;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table of expressions: each row holds one expression per {@link Column}; rows are added,
 * edited in place and removed with the buttons below the table.
 */
public class ExpressionTable extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Told of each row added (operation 1), changed (0) or removed (-1) in a column. */
    public interface Listener extends java.util.EventListener {
        void expressionChanged(Event e);
    }

    public static class Event extends EventObject {
        private static final long serialVersionUID = 1L;
        private final int operation;
        /**
         * Row index for an edit or a removal; -1 when a row is added.
         */
        private final int oldRow;
        /**
         * Null for an added row, as the new expression is null for a removed row.
         */
        private final TextExpression oldExpression;
        private final TextExpression newExpression;

        Event(Column source, int operation, int oldRow, TextExpression oldExpression, TextExpression newExpression) {
            super(source);
            this.operation = operation;
            this.oldRow = oldRow;
            this.oldExpression = oldExpression;
            this.newExpression = newExpression;
        }

        public int getOperation() {
            return operation;
        }

        public int getOldRow() {
            return oldRow;
        }

        public TextExpression getOldExpression() {
            return oldExpression;
        }

        public TextExpression getNewExpression() {
            return newExpression;
        }
    }

    /** A column; its template panel gives its title, context, validator and vetoers. */
    public static class Column {
        private ExpressionPanel template;
        private ExpressionTable table;
        /**
         * Position of this column in each row array, set when the column is added to a table; it
         * stays fixed even when hidden columns shift the visible model indices.
         */
        private int index;
        private boolean visible = true;
        private final List<Listener> listeners = new ArrayList<Listener>();
        /**
         * Row being parsed, or -1 outside a parse; it is set and cleared around each parse so a
         * duplicate check can skip the cell being replaced.
         */
        int editingRow = -1;

        public Column(ExpressionPanel template) {
            this.template = template;
        }

        public void setTemplate(ExpressionPanel template) {
            this.template = template;
        }

        public String getTitle() {
            return template.getTitle();
        }

        public void setContext(ExpressionContext context) {
            template.setContext(context);
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void addListener(Listener l) {
            listeners.add(l);
        }

        public int getRowCount() {
            // A column not yet added to a table reports no rows.
            return table == null ? 0 : table.rows.size();
        }

        public TextExpression getExpressionAt(int row) {
            // Valid only once the column has been added to a table.
            return table.rows.get(row)[index];
        }

        /** Parses an expression of this column. */
        public void parse(TextExpression expr) throws ExpressionException {
            // Vetoers added to the template after a cell was created are attached before each
            // parse; addVetoer ignores those already present.
            for (ExpressionVetoer v : template.getVetoers()) {
                expr.addVetoer(v);
            }
            expr.parse(template.getContext(), template.getValidator());
        }

        /** A new expression for this column, with the template's text, selections and vetoers. */
        TextExpression newExpression() {
            // getExpression copies the template's current field text, so a new cell starts with
            // whatever the template field shows.
            TextExpression t = template.getExpression();
            TextExpression e = new TextExpression(t.getText());
            e.addSelections(t.getSelections());
            for (ExpressionVetoer v : template.getVetoers()) {
                e.addVetoer(v);
            }
            return e;
        }

        void fire(int operation, int oldRow, TextExpression oldExpr, TextExpression newExpr) {
            Event e = new Event(this, operation, oldRow, oldExpr, newExpr);
            // Iterates over a copy so a listener may add listeners while being told.
            for (Listener l : new ArrayList<Listener>(listeners)) {
                l.expressionChanged(e);
            }
        }
    }

    private final List<Column> columns = new ArrayList<Column>();
    private final List<TextExpression[]> rows = new ArrayList<TextExpression[]>();
    private final boolean allowEmpty;
    private final String title;
    private final Model model = new Model();
    private final JTable jtable = new JTable(model);
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton up = new JButton("Up");
    private final JButton down = new JButton("Down");

    public ExpressionTable(String title) {
        this(title, true);
    }

    /** With allowEmpty false the table must hold at least one row. */
    public ExpressionTable(String title, boolean allowEmpty) {
        super(new BorderLayout());
        this.title = title;
        this.allowEmpty = allowEmpty;
        setBorder(BorderFactory.createTitledBorder(title));
        jtable.getTableHeader().setReorderingAllowed(false);
        jtable.setFont(ExpressionPanel.FONT);
        add(new JScrollPane(jtable), BorderLayout.CENTER);
        JButton add = new JButton("Add");
        JButton remove = new JButton("Remove");
        add.addActionListener(e -> addRow(getTemplateRow()));
        remove.addActionListener(e -> {
            int[] sel = jtable.getSelectedRows();
            // Removes from the highest selected index down, so earlier removals do not shift the
            // indices still to be removed.
            for (int i = sel.length - 1; i >= 0; i--) {
                removeRow(sel[i]);
            }
        });
        up.addActionListener(e -> move(-1));
        down.addActionListener(e -> move(1));
        // The ordering buttons stay hidden until setOrderingEnabled(true).
        up.setVisible(false);
        down.setVisible(false);
        for (JButton b : new JButton[] {add, remove, up, down}) {
            buttons.add(b);
        }
        add(buttons, BorderLayout.SOUTH);
    }

    public void addColumn(Column col) {
        col.table = this;
        col.index = columns.size();
        columns.add(col);
        for (int i = 0; i < rows.size(); i++) {
            // Each existing row is widened by one slot, and the new slot is filled from the new
            // column's template.
            TextExpression[] r = java.util.Arrays.copyOf(rows.get(i), columns.size());
            r[col.index] = col.newExpression();
            rows.set(i, r);
        }
        model.fireTableStructureChanged();
    }

    public Column getColumn(int index) {
        return columns.get(index);
    }

    public void setContext(ExpressionContext context) {
        for (Column c : columns) {
            c.setContext(context);
        }
    }

    public void setOrderingEnabled(boolean enabled) {
        up.setVisible(enabled);
        down.setVisible(enabled);
    }

    public void addButton(JButton button) {
        // Extra buttons go before Add and Remove in the row.
        buttons.add(button, 0);
    }

    /** Sizes the viewport to show the given number of rows. */
    public void updateViewPortSize(int visibleRows) {
        // Only the height changes; for example, 5 rows at a row height of 16 ask for 80 pixels.
        jtable.setPreferredScrollableViewportSize(new Dimension(jtable.getPreferredScrollableViewportSize().width,
            visibleRows * jtable.getRowHeight()));
    }

    /** Fills a column, one row per expression; the table gets as many rows as the array. */
    public void setExpressionsAt(TextExpression[] exprs, int col) {
        // Rows are trimmed or padded with template rows first, so every column shares the new
        // length; the other columns of trimmed rows are dropped.
        while (rows.size() > exprs.length) {
            rows.remove(rows.size() - 1);
        }
        while (rows.size() < exprs.length) {
            rows.add(getTemplateRow());
        }
        for (int i = 0; i < exprs.length; i++) {
            rows.get(i)[col] = exprs[i];
            for (ExpressionVetoer v : columns.get(col).template.getVetoers()) {
                exprs[i].addVetoer(v);
            }
            try {
                // Parsing here fills each cell's result and result type; a failing cell stays in
                // the row with its text.
                columns.get(col).parse(exprs[i]);
            } catch (ExpressionException e) {
                // shown as it is; reported when the customizer parses all
            }
        }
        // No listeners are told of rows added or removed here.
        model.fireTableDataChanged();
    }

    public TextExpression[] getExpressionsAt(int col) {
        TextExpression[] out = new TextExpression[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = rows.get(i)[col];
        }
        return out;
    }

    /** A new row made from the column templates. */
    public TextExpression[] getTemplateRow() {
        TextExpression[] r = new TextExpression[columns.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = columns.get(i).newExpression();
        }
        return r;
    }

    public void addRow(TextExpression[] row) {
        rows.add(row);
        // Listeners of every column hear of the new row, with old row -1 and no old expression.
        model.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).fire(1, -1, null, row[i]);
        }
    }

    private void removeRow(int index) {
        TextExpression[] row = rows.remove(index);
        model.fireTableRowsDeleted(index, index);
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).fire(-1, index, row[i], null);
        }
    }

    private void move(int delta) {
        int i = jtable.getSelectedRow();
        int j = i + delta;
        // Does nothing without a selection or when the row is already at the top or bottom; for
        // example, Up on row 0 gives j = -1 and returns.
        if (i < 0 || j < 0 || j >= rows.size()) {
            return;
        }
        // Removing the row first and then inserting it at j moves it by one place either way, and
        // the selection follows it.
        rows.add(j, rows.remove(i));
        model.fireTableDataChanged();
        jtable.setRowSelectionInterval(j, j);
    }

    /** Parses every expression of the table. */
    public void parseAll() throws ExpressionException {
        if (rows.isEmpty() && !allowEmpty) {
            throw new ExpressionException(title + ": at least one entry is required");
        }
        for (TextExpression[] row : rows) {
            for (int i = 0; i < columns.size(); i++) {
                try {
                    // Tells a duplicate vetoer which row to skip while its own cell is parsed; the
                    // finally block resets this to -1 even when parsing fails.
                    columns.get(i).editingRow = rows.indexOf(row);
                    columns.get(i).parse(row[i]);
                } catch (ExpressionException e) {
                    // The message names the table and the column; the first failing cell stops the
                    // walk.
                    throw new ExpressionException(title + " " + columns.get(i).getTitle() + ": " + e.getMessage(), e);
                } finally {
                    columns.get(i).editingRow = -1;
                }
            }
        }
    }

    public TextExpression getExpressionAt(int row, int col) {
        return rows.get(row)[col];
    }

    public int getMinSelectionIndex() {
        return jtable.getSelectionModel().getMinSelectionIndex();
    }

    public int getMaxSelectionIndex() {
        return jtable.getSelectionModel().getMaxSelectionIndex();
    }

    public boolean isSelectedIndex(int index) {
        return jtable.getSelectionModel().isSelectedIndex(index);
    }

    public void addListSelectionListener(ListSelectionListener l) {
        // Adding a selection listener also turns on multiple interval selection.
        jtable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jtable.getSelectionModel().addListSelectionListener(l);
    }

    public void selectAll() {
        jtable.selectAll();
    }

    public void requestFocus() {
        jtable.requestFocus();
    }

    private class Model extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        private List<Column> visible() {
            List<Column> v = new ArrayList<Column>();
            for (Column c : columns) {
                // Hidden columns are left out of the model but keep their data and their index in
                // the row arrays.
                if (c.visible) {
                    v.add(c);
                }
            }
            return v;
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return visible().size();
        }

        public String getColumnName(int col) {
            return visible().get(col).getTitle();
        }

        public Object getValueAt(int row, int col) {
            // Maps the visible column back to its place in the row array.
            return rows.get(row)[visible().get(col).index].getText();
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }

        public void setValueAt(Object value, int row, int col) {
            Column c = visible().get(col);
            TextExpression old = rows.get(row)[c.index];
            // The edit builds a new expression from the template, keeping the old cell's
            // selections, so a failed parse leaves the stored cell unchanged.
            TextExpression expr = c.newExpression();
            expr.addSelections(old.getSelections());
            expr.setText(String.valueOf(value));
            try {
                // Marks the edited row so the duplicate check ignores the cell being replaced.
                c.editingRow = row;
                c.parse(expr);
            } catch (ExpressionException e) {
                if (!GraphicsEnvironment.isHeadless()) {
                    JOptionPane.showMessageDialog(ExpressionTable.this, e.getMessage(), c.getTitle() + " Expression Error",
                        JOptionPane.ERROR_MESSAGE);
                }
                // On failure the cell keeps its old expression and listeners hear nothing.
                return;
            } finally {
                c.editingRow = -1;
            }
            rows.get(row)[c.index] = expr;
            fireTableCellUpdated(row, col);
            // Listeners get the edited row with both the old and the new expression.
            c.fire(0, row, old, expr);
        }
    }
}
