/*
 * A small dialog that edits one name in a text field, with OK and Cancel buttons. Its components
 * sit at fixed pixel positions, and addNotify grows the window once by its insets so the content
 * keeps its intended size. showDialog loads and preselects the text, clears ok and shows the
 * dialog; the button handlers set ok and dispose, and showDialog then returns the edited text on
 * OK or null otherwise.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.swing.TextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ModifyConnectionNameDialog extends JDialog
{

    /**
     * Set true only by the OK handler and cleared before each show, so closing the window any
     * other way counts as cancel.
     */
    private boolean ok;

    public ModifyConnectionNameDialog(Frame parent)
    {
        super(parent);
        // With a null layout, every component needs the explicit setBounds calls below.
        getContentPane().setLayout(null);
        setSize(215, 107);
        setVisible(false);
        connectionNameLabel.setText("Connection Name:");
        getContentPane().add(connectionNameLabel);
        connectionNameLabel.setForeground(Color.black);
        connectionNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        connectionNameLabel.setBounds(12, 12, 108, 24);
        getContentPane().add(connectionNameField);
        connectionNameField.setBounds(12, 36, 192, 24);
        okBtn.setText("OK");
        getContentPane().add(okBtn);
        okBtn.setFont(new Font("Dialog", Font.PLAIN, 12));
        okBtn.setBounds(12, 72, 84, 24);
        cancelBtn.setText("Cancel");
        getContentPane().add(cancelBtn);
        cancelBtn.setFont(new Font("Dialog", Font.PLAIN, 12));
        cancelBtn.setBounds(120, 72, 84, 24);
        // One listener serves both buttons and dispatches by event source.
        SymAction lSymAction = new SymAction();
        okBtn.addActionListener(lSymAction);
        cancelBtn.addActionListener(lSymAction);
    }

    public ModifyConnectionNameDialog()
    {
        this((Frame) null);
    }

    public ModifyConnectionNameDialog(String sTitle)
    {
        this();
        setTitle(sTitle);
    }

    public ModifyConnectionNameDialog(Frame parent, boolean modal)
    {
        this(parent);
        setModal(modal);
    }

    public ModifyConnectionNameDialog(Frame parent, String title, boolean modal)
    {
        this(parent, modal);
        setTitle(title);
    }

    /**
     * Moves the dialog to 50,50 each time it is shown; hiding leaves the location alone.
     */
    public void setVisible(boolean b)
    {
        if (b)
        {
            setLocation(50, 50);
        }
        super.setVisible(b);
    }

    /**
     * Opens a blank dialog on its own, with no parent frame.
     */
    static public void main(String args[])
    {
        (new ModifyConnectionNameDialog()).setVisible(true);
    }

    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        super.addNotify();

        // The flag stops later addNotify calls from adding the insets again: with insets of 4 on
        // each side, 215 by 107 becomes 223 by 115 only once.
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
    }

    // Used by addNotify
    boolean frameSizeAdjusted = false;

    JLabel connectionNameLabel = new JLabel();
    TextField connectionNameField = new TextField();
    JButton okBtn = new JButton();
    JButton cancelBtn = new JButton();

    /**
     * aName must not be null, since its length sets the selection end. The returned text depends
     * on show() coming back only after the dialog closes, as it does for a modal dialog.
     */
    String showDialog(String aName)
    {
        connectionNameField.setText(aName);
        connectionNameField.setSelectionStart(0);
        connectionNameField.setSelectionEnd(aName.length());
        ok = false;
        show();
        if (ok)
        {
            return connectionNameField.getText();
        }
        else
        {
            return null;
        }
    }

    /**
     * Works like the one-argument form but also relabels the field, and the new label stays for
     * later calls.
     */
    String showDialog(String labelName, String fieldName)
    {
        connectionNameLabel.setText(labelName);
        connectionNameField.setText(fieldName);
        connectionNameField.setSelectionStart(0);
        connectionNameField.setSelectionEnd(fieldName.length());
        ok = false;
        show();
        if (ok)
        {
            return connectionNameField.getText();
        }
        else
        {
            return null;
        }
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == okBtn)
                okBtn_actionPerformed(event);
            else if (object == cancelBtn)
                cancelBtn_actionPerformed(event);
        }
    }

    void okBtn_actionPerformed(ActionEvent event)
    {
        ok = true;
        dispose();
    }

    void cancelBtn_actionPerformed(ActionEvent event)
    {
        ok = false;
        dispose();
    }
}
