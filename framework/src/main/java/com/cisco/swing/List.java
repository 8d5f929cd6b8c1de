/*
 * Shows a JList backed by its own DefaultListModel, with one item selectable at a time; the
 * element methods edit that model, and the view follows the model's events.
 */
package com.cisco.swing;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A single-selection list whose items are changed through the list itself.
 */
public class List extends JList {
    private final DefaultListModel items = new DefaultListModel();

    public List() {
        // Replacing JList's default model makes the items added through these methods the ones the
        // list shows.
        setModel(items);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void addElement(Object o) {
        items.addElement(o);
    }

    /**
     * Indexes follow DefaultListModel, so an index out of range throws instead of being ignored.
     */
    public void insertElementAt(Object o, int index) {
        items.insertElementAt(o, index);
    }

    public void replaceElement(Object o, int index) {
        items.setElementAt(o, index);
    }

    public void removeElementAt(int index) {
        items.removeElementAt(index);
    }

    public void removeAllElements() {
        items.removeAllElements();
    }

    /** The selected item as text, or null. */
    public String getSelectedItem() {
        Object o = getSelectedValue();
        return o == null ? null : o.toString();
    }

    public Object getElementAt(int index) {
        return items.getElementAt(index);
    }
}
