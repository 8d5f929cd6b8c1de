/*
 * Offers a combo box of single-character items in which an 'N' in the given keys becomes a None
 * item. Choosing a key reports it to the SelectionGroup, which clears that key from the other
 * members.
 */
package com.cisco.swing;

import javax.swing.JComboBox;

/**
 * A choice of one key among the characters given, where 'N' stands for no key (value null).
 */
public class JDigitList extends JComboBox implements SelectionGroup.Member {
    private SelectionGroup group;

    public JDigitList(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            addItem(keys.charAt(i) == 'N' ? "None" : String.valueOf(keys.charAt(i)));
        }
        // JComboBox also fires this listener from setSelectedItem, so setValue reports to the
        // group too; choosing None reports nothing.
        addActionListener(e -> {
            Character c = getValue();
            if (c != null && group != null) {
                group.selected(this, c.charValue());
            }
        });
    }

    public Character getValue() {
        Object o = getSelectedItem();
        return (o == null || "None".equals(o)) ? null : Character.valueOf(((String) o).charAt(0));
    }

    public void setValue(Character c) {
        // A tab character selects None, as null does.
        setSelectedItem(c == null || c.charValue() == '\t' ? "None" : String.valueOf(c.charValue()));
    }

    public void setGroup(SelectionGroup g) {
        group = g;
    }

    public void clearKey(int key) {
        Character c = getValue();
        if (c != null && c.charValue() == key) {
            setValue(null);
        }
    }
}
