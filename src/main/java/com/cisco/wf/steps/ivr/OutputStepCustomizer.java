/*
 * Swing editor for an OutputStep's settings, laid out in General, Prompt and Input tabs. setObject
 * must be called first: it stores the bean, fills the contact list with the marker entry and each
 * Contact-typed variable of the workflow context, and loads the prompt expression and four flags
 * into the controls. canClose parses every pane and, only if all of them parse, writes the
 * controls back into the bean through its setters.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.contact.Contact;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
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

public class OutputStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {
	private static final String helpTag = "output";
	
	protected OutputStep theBean;
	
	private final JComboBox			contactChoice			= new JComboBox();
	private final JBooleanField		interruptButton			= new JBooleanField();
	/**
	 * Shares OutputStep's prompt validator, the same one that compile parses with.
	 */
	private final ExpressionPanel	promptExprPanel			= new ExpressionPanel("Prompt", OutputStep.getPromptValidator());
	private final JBooleanField		bargeInRadioButton		= new JBooleanField();
	private final JBooleanField		COPERadioButton			= new JBooleanField();
	private final JBooleanField		FlushRadioBtn			= new JBooleanField();
	private final ExpressionContainer	contentPane, promptPane, inputPane;

	public OutputStepCustomizer () {
		super(new BorderLayout());
		// Each label is tied to its control through setLabelFor for accessibility; the labels
		// themselves are not added to this panel here.
		JLabel genlbl = new JLabel("Contact:");
		genlbl.setLabelFor(contactChoice);
		genlbl = new JLabel("Interruptible:");
		genlbl.setLabelFor(interruptButton);
		genlbl = new JLabel("Barge In:");
		genlbl.setLabelFor(bargeInRadioButton);
		genlbl = new JLabel("Continue On Prompt Errors:");
		genlbl.setLabelFor(COPERadioButton);
		genlbl = new JLabel("Flush Input Buffer:");
		genlbl.setLabelFor(FlushRadioBtn);

		contentPane = new ExpressionContainer(new JComponent[] { contactChoice, interruptButton });
		promptPane = new ExpressionContainer(new JComponent[] { promptExprPanel, bargeInRadioButton, COPERadioButton });
		inputPane = new ExpressionContainer(new JComponent[] { FlushRadioBtn, null });
		JTabbedPane tab = new JTabbedPane();
		add(tab);
		tab.addTab("General", contentPane);
		tab.addTab("Prompt", promptPane);
		tab.addTab("Input", inputPane);
	}
	
	
	public void setObject (Object bean) {
		// theBean has to be assigned before getContextDefinition runs, because that method reads
		// the bean's container.
		theBean = (OutputStep) bean;
		/*
		 * set contact name(s) from the workflow context
		 */
		WFContextDefinition context = getContextDefinition();

		// Without a context definition, the controls are still loaded from the bean, but the
		// prompt panel gets no expression context.
		ExpressionContext exprContext = null;
		if (context != null) {
			exprContext = new WFExpressionContext(context);
		}

		/*
		 * First, let's show all the contact objects that are defined in the
		 * context.
		 */
		String[] variableNames = getContactVariableNamesFromContext();
		contactChoice.addItem("--Triggering Contact--");
		if (variableNames != null) {
			for (int i = 0; i < variableNames.length; ++i) {
				contactChoice.addItem(variableNames[i]);
			}
		}
		//
		// Next, Initialize the interface from this step object.
		//
		contactChoice.setSelectedItem(theBean.getContactVarName());
		if (exprContext != null) {
			promptExprPanel.setContext(exprContext);
		}
		promptExprPanel.setExpression(theBean.getPromptDTMFExpr());
		interruptButton.setValue(theBean.getInterruptible());
		bargeInRadioButton.setValue(theBean.getBargeIn());
		COPERadioButton.setValue(theBean.getContinueOnPromptErrors());
		FlushRadioBtn.setValue(theBean.getFlushInputBufferFlag());
	}
	
	public boolean canClose() {
		// The && chain stops at the first pane that fails to parse; on false, nothing is written
		// back to the bean.
		if (contentPane.parseAll() && promptPane.parseAll() && inputPane.parseAll()) {
			String contactName = (String) contactChoice.getSelectedItem();
			// setContactVarName also notifies the step's description listeners.
			theBean.setContactVarName(contactName);
			theBean.setPromptDTMFExpr(promptExprPanel.getExpression());
			theBean.setInterruptible(interruptButton.getValue());
			theBean.setBargeIn(bargeInRadioButton.getValue());
			theBean.setContinueOnPromptErrors(COPERadioButton.getValue());
			theBean.setFlushInputBufferFlag(FlushRadioBtn.getValue());
			return true;
		}
		return false;
	}

	
	/**
	 * @return the names of the contact variables in the workflow context,
	 *         or null if there is no context
	 */
	String[] getContactVariableNamesFromContext() {
		WFContextDefinition context = getContextDefinition();
		
		if (context == null) {
			return null;
		}
		/*
		 * Collect all the contact variables that are defined in the
		 * context.
		 */
		Enumeration nameEnum = context.getNames();
		Vector result = new Vector();
		while (nameEnum.hasMoreElements()) {
			String name = (String) nameEnum.nextElement();
			// isAssignableFrom keeps variables whose declared type is Contact or any subtype; the
			// order follows the context's name enumeration, and no match gives an empty array
			// rather than null.
			if (Contact.class
					.isAssignableFrom(context
							.getType(name))) {
				result.addElement(name);
			}
		}
		result.trimToSize();

		String[] resultArray = new String[result.size()];
		result.copyInto(resultArray);
		return resultArray;
	}
	
	
	/*
	 * Returns the context definition of the workflow containing
	 * the step, or null if there is none.
	 */
	private WFContextDefinition getContextDefinition() {
		// Returns null when the bean has no container or the container has no context definition;
		// setObject and getContactVariableNamesFromContext then skip any use of the context.
		WFWorkflow container = theBean.getContainer();

		if (container == null) {
			return null;
		}
		WFContextDefinition context = container.getContextDefinition();

		if (context == null) {
			return null;
		}

		return context;
	}


	public String getHelpTag() {
		return helpTag;
	}

}
