/*
 * Edits which contact a StopMonitoringStep targets, through one combo box inside an
 * ExpressionContainer on a General tab. setObject must run first: it stores the step, then fills
 * the list with a fixed triggering-contact entry followed by every workflow variable whose
 * declared type is Contact or a subtype. canClose later parses the panel and writes the chosen
 * entry back to the step, and it refuses to close if parsing fails.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.contact.Contact;
import com.cisco.expression.ExpressionContainer;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class StopMonitoringStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {

private static final String helpTag = "stop_monitor";

public StopMonitoringStepCustomizer() {
	super(new BorderLayout());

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

public void setObject(Object theBean) {
	this.theBean = (StopMonitoringStep)theBean;

	WFContextDefinition context = getContext();
	// With no containing workflow or no context definition, the combo box is left empty.
	if (context == null)
		return;

	// Populate Combo Box
	contactChoice.addItem("--Triggering Contact--");

	String[] variableNames = getContactVariableNamesFromContext();
	if(variableNames != null) {
		for(int i=0; i < variableNames.length; i++) {
			contactChoice.addItem(variableNames[i]);
		}
	}

	// In a non-editable JComboBox, selecting a value that is absent from the list keeps the
	// current selection. A stored name that is no longer a Contact variable therefore shows as the
	// first entry, the triggering contact.
	contactChoice.setSelectedItem(this.theBean.getContactObjExpr());
}

WFContextDefinition getContext() {
	// Assumes the step's container is a WFWorkflow, and a null container yields a null context.
	WFWorkflow w = (WFWorkflow)theBean.getContainer();
	if (w == null)
		return null;
	WFContextDefinition context = w.getContextDefinition();
	if (context == null)
		 return null;
	return context;
}

public String getHelpTag() {
	return helpTag;
}

public boolean canClose() {
	if (!contentPane.parseAll())
		return false;
	
	theBean.setContactObjExpr((String)contactChoice.getSelectedItem());

	return true;
}


String[] getContactVariableNamesFromContext() {
	WFContextDefinition context = getContext();
	if (context == null)
		return null;

	Enumeration nameEnum = context.getNames();
	Vector result = new Vector();
	
	// isAssignableFrom keeps variables typed as Contact or any subclass of it, and a context with
	// no such variables gives an empty array rather than null.
	while (nameEnum.hasMoreElements()) {
		String name = (String)nameEnum.nextElement();

		// Add only Contacts
		if (Contact.class.isAssignableFrom(context.getType(name)))
			result.addElement(name);
	}
	result.trimToSize();
	String[] resultArray = new String[result.size()];
	result.copyInto(resultArray);
	return resultArray;
}

private StopMonitoringStep	theBean;

private final JComboBox contactChoice;
private final ExpressionContainer contentPane;

}
