/*
 * Shows a row of seven toggle buttons, labelled with the first three letters of each day name and
 * indexed as in DAYS. When a button is switched on and the pad belongs to a SelectionGroup, the
 * pad reports that day's index, and the group clears the same day in its other pads.
 */
package com.cisco.swing;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Seven toggle buttons, one a day (see DayOfWeekComponent.DAYS).
 */
public class JDayOfWeekPad extends JPanel implements DayOfWeekComponent, SelectionGroup.Member {
    private final JToggleButton[] buttons = new JToggleButton[DAYS.length];
    private SelectionGroup group;

    public JDayOfWeekPad() {
        // An all-false array, so no day starts selected.
        this(new boolean[DAYS.length]);
    }

    public JDayOfWeekPad(boolean[] days) {
        super(new GridLayout(1, DAYS.length));
        for (int i = 0; i < DAYS.length; i++) {
            final int day = i;
            buttons[i] = new JToggleButton(DAYS[i].substring(0, 3), days[i]);
            // Only clicks that switch a day on are reported. setSelected, which clearKey uses,
            // fires no action event, so clearing never calls back into the group.
            buttons[i].addActionListener(e -> {
                if (buttons[day].isSelected() && group != null) {
                    group.selected(this, day);
                }
            });
            add(buttons[i]);
        }
    }

    public boolean isDaySelected(int day) {
        return buttons[day].isSelected();
    }

    public boolean[] getValues() {
        boolean[] v = new boolean[DAYS.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = buttons[i].isSelected();
        }
        return v;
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

    public void clearKey(int day) {
        buttons[day].setSelected(false);
    }
}
