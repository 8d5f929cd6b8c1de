/*
 * Wraps a table model and shows its rows in sorted order through rows, which maps each view row to
 * a model row. The sorter listens to the model and rebuilds that mapping on every change. A header
 * listener added by addMouseListenerToHeaderInTable picks the sort column and direction. Cell
 * reads and writes go through the mapping to the wrapped model.
 */
package com.cisco.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model showing the rows of another model sorted by the column whose header was last
 * clicked (again to reverse). Until a header is clicked the rows keep the model's order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private final TableModel model;
    /**
     * rows[i] is the model row shown at view row i; column -1 means unsorted.
     */
    private Integer[] rows = new Integer[0];
    private int column = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reindex();
    }

    private void reindex() {
        rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        if (column >= 0) {
            // Cells compare as text through String.valueOf, so "10" sorts before "9" and a null
            // cell sorts as "null". The sort is stable, so equal cells keep model order: column
            // values b, a, c give rows [1, 0, 2].
            Comparator<Integer> c = Comparator.comparing(r -> String.valueOf(model.getValueAt(r, column)));
            Arrays.sort(rows, ascending ? c : c.reversed());
        }
    }

    public void tableChanged(TableModelEvent e) {
        reindex();
        // Once sorted, the model's row numbers no longer match view rows, so a full data change is
        // sent. When unsorted, or on a structure change, the event is forwarded with its own rows.
        if (column >= 0 && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
            fireTableDataChanged();
            return;
        }
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }

    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int c = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
                if (c < 0) {
                    return;
                }
                // A new column starts ascending; clicking the same column again flips the
                // direction.
                ascending = c != column || !ascending;
                column = c;
                reindex();
                fireTableDataChanged();
            }
        });
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int c) {
        return model.getColumnName(c);
    }

    public Class getColumnClass(int c) {
        return model.getColumnClass(c);
    }

    public boolean isCellEditable(int r, int c) {
        return model.isCellEditable(rows[r], c);
    }

    public Object getValueAt(int r, int c) {
        return model.getValueAt(rows[r], c);
    }

    public void setValueAt(Object v, int r, int c) {
        model.setValueAt(v, rows[r], c);
    }
}
