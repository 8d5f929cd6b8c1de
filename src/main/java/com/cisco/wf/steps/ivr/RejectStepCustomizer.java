/*
 * Swing editor for a RejectStep. setObject fills a combo with the triggering-contact sentinel
 * followed by the workflow's contact variables, then selects the step's current name. canClose
 * writes the chosen name back to the step, so setObject must run first to set theBean.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RejectStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {
	
	private static final String helpTag = "RejectStep";
	
	protected RejectStep theBean;	
	
		
	private final JComboBox contactChoice = new JComboBox();		
	private final ExpressionContainer contentPane;
	
    public RejectStepCustomizer() {
    	super(new BorderLayout());
    	    	
    	JLabel contactLabel = new JLabel("Contact:");	
    	contactLabel.setLabelFor(contactChoice);
    	   	    	
    	contentPane = new ExpressionContainer(
    		new JComponent[] {contactChoice});
    	
    	JTabbedPane tab = new JTabbedPane();
    	this.add(tab);  
    	tab.addTab("General", contentPane);
    }

	public void setObject(Object bean) {
		theBean = (RejectStep)bean;	
		
		// add hardcoded item first to the list of contacts
		contactChoice.addItem("--Triggering Contact--");
					
		// candidate contact variables from the workflow context
		String[] variableNames = theBean.getVariableNamesFromContext(RejectStep.CONTACT_TYPE);
		if(variableNames != null) {
			for(int i=0; i < variableNames.length; i++) {
				contactChoice.addItem(variableNames[i]);
			}
		}
		// If the saved name is not among the items, the non-editable combo keeps the first item
		// added, the sentinel, and canClose would then save that.
		contactChoice.setSelectedItem(theBean.getContactVarName());
	}

	public boolean canClose() {
		// A false result keeps the editor open and leaves the step unchanged.
		if(!contentPane.parseAll()) {
			return false;
		}
		
		String contactVarName = (String) contactChoice.getSelectedItem();
		
		theBean.setContactVarName(contactVarName);
	
		return true;
	}
	
	public String getHelpTag() {
		return helpTag;
	}		
}
