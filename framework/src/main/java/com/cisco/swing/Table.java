package com.cisco.swing;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A scrolled table of text cells whose rows are given as comma-separated text. Rows may be
 * sorted in the view, so view rows are turned into model rows with getModelRow.
 */
public class Table extends JScrollPane {
    private final DefaultTableModel model = new DefaultTableModel() {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);

    public Table() {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoCreateRowSorter(true);
        setViewportView(table);
    }

    public void setInititalColumnCount(int count) {
        model.setColumnCount(count);
    }

    /** Column names, comma-separated. */
    public void setColumnHeaders(String headers) {
        model.setColumnIdentifiers(headers.split(","));
    }

    public void setGridColor(Color c) {
        table.setGridColor(c);
    }

    /** Adds a row of comma-separated cell texts. */
    public void addRow(String cells) {
        model.addRow(Arrays.copyOf(cells.split(",", -1), model.getColumnCount()));
    }

    public void addTextCell(int modelRow, int column, String text) {
        model.setValueAt(text, modelRow, column);
    }

    public String getCellText(int modelRow, int column) {
        Object v = model.getValueAt(modelRow, column);
        return v == null ? "" : v.toString();
    }

    public int getModelRow(int viewRow) {
        return table.convertRowIndexToModel(viewRow);
    }

    public int getNumberOfRows() {
        return model.getRowCount();
    }

    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    public void removeRow(int modelRow) {
        model.removeRow(modelRow);
    }
}
