/*
 * Edits which contact an AcceptStep answers, through one combo box inside an ExpressionContainer
 * on a General tab. setObject lists a fixed triggering-contact entry plus the variable names the
 * step reports for its CONTACT_TYPE, then selects the step's current name. canClose validates the
 * panel and then stores the selection on the step.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The customizer for the AcceptStep.
 */
public class AcceptStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels {

    private static final String helpTag = "AcceptStep";
    protected AcceptStep theBean;
    protected transient Log log;

    private final JComboBox contactChoice;
    private final ExpressionContainer contentPane;

    /**
     * Constructor. Initialize GUI.
     */
    public AcceptStepCustomizer() {
        super(new BorderLayout());
        log = Log.getLog("STEPS_CONTACT");

        JLabel contactLabel = new JLabel("Contact:");
        contactChoice = new JComboBox();

        contactLabel.setLabelFor(contactChoice);

        contentPane = new ExpressionContainer(new JComponent[] {
                                                  contactChoice
                                              });
        
        JTabbedPane tab	= new JTabbedPane();
        add(tab);																							                                        	    
        tab.addTab("General", contentPane);
    }

    /**
     * Registers the step bean associated with this customizer.
     * Populates the combo box with the names of all Call Contact/Call
     * variables currently in scope.
     * @param theBean
     */
    public void setObject(Object theBean) {
        this.theBean = (AcceptStep)theBean;

		// This label must match the literal that AcceptStep compares against in compile,
		// preprocess and execute. There it means answering the task's triggering contact instead
		// of a variable.
		contactChoice.addItem("--Triggering Contact--");

        String[] variableNames = this.theBean.getVariableNamesFromContext(AcceptStep.CONTACT_TYPE);

        if(variableNames != null) {
            for(int i=0; i < variableNames.length; i++) {
				contactChoice.addItem(variableNames[i]);
            }
        }

		// A name missing from the list leaves the first entry, the triggering contact, selected.
		contactChoice.setSelectedItem(this.theBean.getContactVarName());
    }

    /**
     * Checks if the expression is valid.
     * @return bool
     */
    public boolean canClose() {
        if(!contentPane.parseAll())
            return false;
		String contactVarName = (String)contactChoice.getSelectedItem();
        // setContactVarName also informs the step's description listeners, so the displayed text
        // "Accept (name)" follows the new choice.
        theBean.setContactVarName(contactVarName);
        return true;
    }

    public String getHelpTag() {
        return helpTag;
    }
}
