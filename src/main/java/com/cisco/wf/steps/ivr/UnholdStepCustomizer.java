/*
 * A Swing customizer that picks which contact variable the Call Unhold step acts on. setObject
 * fills a combo box with the "--Triggering Contact--" entry, then the context's CALL_TYPE variable
 * names, and selects the bean's current name. canClose writes the selection back through
 * setContactVarName, but only after the ExpressionContainer parses successfully. setObject must
 * run before canClose, since canClose uses theBean.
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

public class UnholdStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{

	private static final String helpTag = "UnholdStep";
	protected UnholdStep theBean;
	private final JComboBox contactChoice = new JComboBox();

	private final ExpressionContainer contentPane;

	public UnholdStepCustomizer()
	{
		super(new BorderLayout());
		JLabel Contact = new JLabel("Call Contact:");
		Contact.setLabelFor(contactChoice);
		contentPane = new ExpressionContainer(new JComponent[] { contactChoice });

		JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
	}

	public void setObject(Object bean)
	{
		// this is where the GUI is initialized to reflect the contents of the
		// bean
		theBean = (UnholdStep) bean;
		String[] variableNames = theBean.getVariableNamesFromContext(UnholdStep.CALL_TYPE);

		// This entry must match the string UnholdStep compares against to mean "use the triggering
		// contact" rather than a workflow variable.
		contactChoice.addItem("--Triggering Contact--");
		if(variableNames != null)
		{
			for(int i = 0; i < variableNames.length; i++)
			{
				contactChoice.addItem(variableNames[i]);
			}
		}
		contactChoice.setSelectedItem(theBean.getContactVarName());
	}

    public boolean canClose()
	{
		// If any field fails to parse, returning false keeps the dialog open and leaves the bean
		// unchanged.
		if(!contentPane.parseAll())
	      return false;
		String contactVarName = (String)contactChoice.getSelectedItem();
	    // setContactVarName also notifies description listeners, so the step's "Call Unhold
	    // (name)" description follows the new choice.
	    theBean.setContactVarName(contactVarName);
		return true;
	}
	public String getHelpTag()
	{
		return(helpTag);
	}
}
