/*
 * Swing editor for a SendDigitStringStep, with a contact combo and an expression panel for the
 * output digits. Both sit inside an ExpressionContainer so they are parsed together. setObject
 * loads the step's values into the controls and gives the panel the workflow's context for
 * resolving names. canClose parses everything and writes the contact name and expression back, so
 * setObject must run first.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SendDigitStringStepCustomizer extends JPanel implements Customizer,
	ExtendedCustomizerUI {

	private static final String helpTag = "SendDTMF";

	protected SendDigitStringStep theBean;

	private final JComboBox contactChoice = new JComboBox();
	private final ExpressionPanel dtmfExprPanel;
	private final ExpressionContainer contentPane;

	public SendDigitStringStepCustomizer() {
		super(new BorderLayout());

		// Built with the step's shared String validator, so the panel accepts the same expressions
		// compile does.
		dtmfExprPanel = new ExpressionPanel("Output Digits",
			SendDigitStringStep.getStringValidator());

		JLabel contactLabel = new JLabel("Contact:");
		contactLabel.setLabelFor(contactChoice);

		contentPane = new ExpressionContainer(new JComponent[] {
		contactChoice,
		dtmfExprPanel });

		JTabbedPane tab = new JTabbedPane();
		this.add(tab);
		tab.addTab("General", contentPane);
	}

	
	public void setObject(Object bean) {
		theBean = (SendDigitStringStep) bean;

		// Null when the step has no container or its container has no context definition.
		WFContextDefinition context = getContextDefinition();

		ExpressionContext exprContext = new WFExpressionContext(context);

		// add hardcoded item first to the list of contacts
		contactChoice.addItem("--Triggering Contact--");

		// candidate contact variables from the workflow context
		String[] variableNames = theBean.getVariableNamesFromContext(SendDigitStringStep.CONTACT_TYPE);
		if (variableNames != null) {
			for (int i = 0; i < variableNames.length; i++) {
				contactChoice.addItem(variableNames[i]);
			}
		}
		// A name that is not in the list leaves the first added item, the sentinel, selected.
		contactChoice.setSelectedItem(theBean.getContactVarName());

		dtmfExprPanel.setContext(exprContext);
		dtmfExprPanel.setExpression(theBean.getDTMFExpression());
	}

	public boolean canClose() {
		// On a parse failure the editor stays open, and neither value is written to the step.
		if (!contentPane.parseAll()) {
			return false;
		}

		String contactName = (String) contactChoice.getSelectedItem();
		theBean.setContactVarName(contactName);
		theBean.setDTMFExpr(dtmfExprPanel.getExpression());
		return true;
	}

	private WFContextDefinition getContextDefinition() {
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
