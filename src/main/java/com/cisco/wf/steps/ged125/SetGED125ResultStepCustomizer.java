/*
 * Swing panel for editing the step, with a combo box that chooses the call contact and an
 * expression panel for the boolean result. setObject fills both controls from the bean, and
 * canClose copies them back only after every field in the shared container parses. setObject has
 * to run first, because canClose and getContext both dereference the bean it stores.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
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

public class SetGED125ResultStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels {
	private static final int CONTACT_TYPE = 2;
	protected SetGED125ResultStep theBean;
	private static final String helpTag = "seticmresult"; //NOI18N
	protected transient Log log = Log.getLog("ICM_STEPS");
	private final JComboBox contactChoice = new JComboBox();
	private final ExpressionPanel resultExprPanel = new ExpressionPanel("Result", SetGED125ResultStep.getBoolValidator());

	/**
	 * Grouping both controls in one container lets canClose validate them together with a single
	 * parseAll call.
	 */
	private final ExpressionContainer contentPane = new ExpressionContainer(new JComponent[] { this.contactChoice, this.resultExprPanel });

	public SetGED125ResultStepCustomizer() {
		super(new BorderLayout());

		JLabel contactLabel = new JLabel("Call Contact:");
		contactLabel.setLabelFor(this.contactChoice);

		JTabbedPane tab = new JTabbedPane();
		add(tab);
		tab.addTab("General", this.contentPane);
	}

	public void setObject(Object bean) {
		this.theBean = ((SetGED125ResultStep) bean);

		// The sentinel is added first so that the triggering contact can always be chosen, even
		// when no contact variables exist.
		this.contactChoice.addItem("--Triggering Contact--");

		String[] variableNames = this.theBean.getVariableNamesFromContext(SetGED125ResultStep.CONTACT_TYPE);
		if (variableNames != null) {
			for (int i = 0; i < variableNames.length; i++) {
				this.contactChoice.addItem(variableNames[i]);
			}
		}
		this.contactChoice.setSelectedItem(this.theBean.getContactVarName());
		WFContextDefinition context = getContext();
		// With no container or context definition, the expression panel is left without a context
		// or an expression.
		if (context == null) {
			return;
		}
		ExpressionContext exprContext = new WFExpressionContext(context);
		this.resultExprPanel.setContext(exprContext);
		this.resultExprPanel.setExpression(this.theBean.getResultExpr());
	}

	public boolean canClose() {
		// A parse failure keeps the dialog open and leaves the bean unchanged.
		if (!this.contentPane.parseAll()) {
			return false;
		}
		this.theBean.setContactVarName((String) this.contactChoice.getSelectedItem());
		this.theBean.setResultExpr(this.resultExprPanel.getExpression());
		return true;
	}

	public String getHelpTag() {
		return "seticmresult"; //NOI18N
	}

	/**
	 * Returns null when the bean is not yet in a workflow or the workflow has no context
	 * definition.
	 */
	private WFContextDefinition getContext() {
		WFWorkflow container = this.theBean.getContainer();
		if (container == null) {
			return null;
		}
		WFContextDefinition context = container.getContextDefinition();
		if (context == null) {
			return null;
		}
		return context;
	}
	
	}
