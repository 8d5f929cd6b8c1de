/*
 * Shows a yes/no value as two radio buttons in one ButtonGroup, so selecting one deselects the
 * other, and getValue reads only the yes button.
 */
package com.cisco.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A yes/no choice shown as two radio buttons.
 */
public class JBooleanField extends JPanel {
    private final JRadioButton yes;
    private final JRadioButton no;

    public JBooleanField() {
        this("Yes", "No");
    }

    public JBooleanField(String trueLabel, String falseLabel) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        yes = new JRadioButton(trueLabel);
        // The false button starts selected, so a new field reads false.
        no = new JRadioButton(falseLabel, true);
        ButtonGroup group = new ButtonGroup();
        group.add(yes);
        group.add(no);
        add(yes);
        add(no);
    }

    public boolean getValue() {
        return yes.isSelected();
    }

    public void setValue(boolean value) {
        (value ? yes : no).setSelected(true);
    }

    /**
     * The listener hears clicks on either button and must call getValue to tell which one was
     * chosen.
     */
    public void addActionListener(ActionListener l) {
        yes.addActionListener(l);
        no.addActionListener(l);
    }

    /**
     * Disabling the panel alone would leave its buttons clickable, so each button is set as well.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        yes.setEnabled(enabled);
        no.setEnabled(enabled);
    }
}
