/*
 * Edits the expressions of an ExtendedOutputStep bean through a tabbed Swing panel with General,
 * Prompt and Input tabs. setObject must run first: it stores the bean, resolves the workflow's
 * context definition and fills the contact combo and every expression panel from the bean.
 * canClose then parses all three panes and copies the widget values back into the bean only if
 * every pane parses, so a failed check leaves the bean as it was. Both methods work on the bean
 * held in theBean.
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

public class ExtendedOutputStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {
	/**
	 * Key handed out by getHelpTag; the same value for every instance.
	 */
	private static final String helpTag = "ExtendedOut";
	/**
	 * Null until setObject runs; canClose calls its setters once parsing passes, so setObject has
	 * to come first.
	 */
	protected ExtendedOutputStep theBean;

	// Content pane variables...
	private final JComboBox contactChoice = new JComboBox();
	private final ExpressionPanel interruptExprPanel = new ExpressionPanel(
			"Interruptible", ExtendedOutputStep.getBooleanValidator());

	// Prompt pane variables
	private final ExpressionPanel promptExprPanel = new ExpressionPanel(
			"Prompt", ExtendedOutputStep.getPromptValidator());
	private final ExpressionPanel bargeInExprPanel = new ExpressionPanel(
			"Barge In", ExtendedOutputStep.getBooleanValidator());
	private final ExpressionPanel COPEExprPanel = new ExpressionPanel(
			"Continue On Prompt Errors", ExtendedOutputStep.getBooleanValidator());

	// Input pane variables
	private final ExpressionPanel flushInputBufExprPanel =
			new ExpressionPanel( "Flush Input Buffer",
			ExtendedOutputStep.getBooleanValidator());

	// layout
	private final ExpressionContainer contentPane;
	private final ExpressionContainer promptPane;
	private final ExpressionContainer inputPane;

	public ExtendedOutputStepCustomizer() {
		super(new BorderLayout());

		JLabel contact_l = new JLabel("Contact:");
		contact_l.setLabelFor(contactChoice);

		// Each container groups the widgets of one tab; canClose checks a tab by calling parseAll
		// on its container, so a panel's container decides which check covers it.
		this.contentPane = new ExpressionContainer(new JComponent[] {
				this.contactChoice, this.interruptExprPanel });
		this.promptPane = new ExpressionContainer(new JComponent[] {
				this.promptExprPanel, this.bargeInExprPanel, this.COPEExprPanel });
		this.inputPane = new ExpressionContainer(new JComponent[] {
				this.flushInputBufExprPanel, null });

		JTabbedPane tab = new JTabbedPane();
		// The tabbed pane is the panel's only child and, added without a constraint, takes the
		// BorderLayout centre.
		this.add(tab);
		tab.addTab("General", this.contentPane);
		tab.addTab("Prompt", this.promptPane);
		tab.addTab("Input", this.inputPane);
	}

	public void setObject(Object bean) {
		this.theBean = (ExtendedOutputStep) bean;

		// Get workflow context
		WFContextDefinition context = getContextDefinition();
		// With no workflow or context definition only the bean is stored; the combo stays empty
		// and no panel gets a context or an expression.
		if (context == null) {
			return;
		}

		// One expression context, built from the definition, is shared by all five expression
		// panels.
		ExpressionContext exprContext = new WFExpressionContext(context);

		// handle the "triggering contact" menu item

		this.contactChoice.addItem("--Triggering Contact--");
		String variableNames[] = this.theBean
				.getVariableNamesFromContext(ExtendedOutputStep.CONTACT_TYPE);
		// A null array leaves the placeholder as the only choice.
		if (variableNames != null) {
			for (int i = 0; i < variableNames.length; i++) {
				this.contactChoice.addItem(variableNames[i]);
			}
		}

		// A non-editable JComboBox ignores an item not in its list, so a stored name that is not
		// among the context's contact variables leaves the placeholder selected.
		this.contactChoice.setSelectedItem(this.theBean.getContactVarName());

		// prompt
		this.promptExprPanel.setContext(exprContext);
		this.promptExprPanel.setExpression(this.theBean.getPromptDTMFExpr());

		// interrupt status
		this.interruptExprPanel.setContext(exprContext);
		this.interruptExprPanel.setExpression(this.theBean
				.getInterruptibleExpr());

		// Barge in
		this.bargeInExprPanel.setContext(exprContext);
		this.bargeInExprPanel.setExpression(this.theBean.getBargeInExpr());

		// COPE
		this.COPEExprPanel.setContext(exprContext);
		this.COPEExprPanel.setExpression(this.theBean.getCOPEExpr());

		// Flush Input Buffer
		this.flushInputBufExprPanel.setContext(exprContext);
		this.flushInputBufExprPanel.setExpression(this.theBean.getFlushInputBufferExpr());

	}

	public boolean canClose() {
		// The && stops at the first pane that fails, so later panes are not parsed; on false no
		// setter runs and the bean keeps its earlier values.
		if (this.contentPane.parseAll() && this.promptPane.parseAll() && this.inputPane.parseAll()) {
			// Every combo item is a String, so the cast holds; if the placeholder is selected, its
			// text is what gets stored as the contact name.
			String contactName = (String) this.contactChoice.getSelectedItem();
			this.theBean.setContactVarName(contactName);

			this.theBean.setPromptDTMFExpr(this.promptExprPanel.getExpression());
			this.theBean.setInterruptibleExpr(this.interruptExprPanel
					.getExpression());
			this.theBean.setBargeInExpr(this.bargeInExprPanel.getExpression());
			this.theBean.setCOPEExpr(this.COPEExprPanel.getExpression());
			this.theBean.setFlushInputBufferExpr(this.flushInputBufExprPanel.getExpression());

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the bean has no container or the container has no context definition;
	 * setObject takes null to mean there is nothing to load.
	 */
	private WFContextDefinition getContextDefinition() {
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

	/*
	 * (non-Javadoc)
	 *
	 * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getHelpTag()
	 */
	public String getHelpTag() {
		return helpTag;
	}
}
