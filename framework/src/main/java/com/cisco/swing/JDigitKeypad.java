/*
 * Lays out a 4-by-3 grid of toggle buttons for the twelve keys, filled row by row in KEYS order.
 * Its value is the selected keys as a string. Switching a key on reports that key's character to
 * the SelectionGroup, which clears the same key in the other members.
 */
package com.cisco.swing;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A telephone keypad of toggle buttons; its value is the selected keys in keypad order.
 */
public class JDigitKeypad extends JPanel implements SelectionGroup.Member {
    static final String KEYS = "123456789*0#";

    private final JToggleButton[] buttons = new JToggleButton[KEYS.length()];
    private SelectionGroup group;

    public JDigitKeypad() {
        this("");
    }

    public JDigitKeypad(String digits) {
        super(new GridLayout(4, 3));
        for (int i = 0; i < buttons.length; i++) {
            final char key = KEYS.charAt(i);
            final JToggleButton b = new JToggleButton(String.valueOf(key));
            b.addActionListener(e -> {
                if (b.isSelected() && group != null) {
                    group.selected(this, key);
                }
            });
            buttons[i] = b;
            add(b);
        }
        setValue(digits);
    }

    public String getValue() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isSelected()) {
                sb.append(KEYS.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * A key is on when it appears anywhere in digits, so order and repeats don't matter: "#1" and
     * "1#1" both make getValue return "1#". Null turns every key off.
     */
    public void setValue(String digits) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(digits != null && digits.indexOf(KEYS.charAt(i)) >= 0);
        }
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (JToggleButton b : buttons) {
            b.setEnabled(enabled);
        }
    }

    public void setGroup(SelectionGroup g) {
        group = g;
    }

    /**
     * The key arrives from the group as a character code, e.g. '0' as 48, and is mapped back to
     * its button through KEYS; a code not in KEYS is ignored.
     */
    public void clearKey(int key) {
        int i = KEYS.indexOf(key);
        if (i >= 0) {
            buttons[i].setSelected(false);
        }
    }
}
