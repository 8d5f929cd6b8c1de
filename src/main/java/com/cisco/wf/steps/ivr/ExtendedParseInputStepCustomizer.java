/*
 * Edits an ExtendedParseInputStep bean through a four-tab Swing panel: General holds the contact,
 * interruptible flag and result variable; Prompt the prompt, barge-in and continue-on-error flags;
 * Input the timeouts, retry count and two buffer flags; Filter the length, digit filter,
 * terminating and cancel digits. setObject must be called first to store the bean, resolve its
 * workflow context and load each widget from the bean's getters. canClose parses all four panes
 * and, only if each succeeds, writes the contact and fourteen expressions back through the bean's
 * setters. Both methods work on the bean held in theBean.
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

public class ExtendedParseInputStepCustomizer extends JPanel implements
		Customizer, ExtendedCustomizerUI {
	/**
	 * Key handed out by getHelpTag; the same value for every instance.
	 */
	private static final String helpTag = "ExtendedParseInput";
	/**
	 * Null until setObject runs; canClose calls its setters once parsing passes, so setObject has
	 * to come first.
	 */
	protected ExtendedParseInputStep theBean;

	/**
	 * Keypad key codes: each digit maps to its own value, then STAR, POUND and MILITARY_DTMF take
	 * 10, 11 and 12.
	 */
	public static int ZERO = 0;
	public static int ONE = 1;
	public static int TWO = 2;
	public static int THREE = 3;
	public static int FOUR = 4;
	public static int FIVE = 5;
	public static int SIX = 6;
	public static int SEVEN = 7;
	public static int EIGHT = 8;
	public static int NINE = 9;
	public static int STAR = 10;
	public static int POUND = 11;
	public static int MILITARY_DTMF = 12;

	// Content pane variables...
	private final JComboBox contactChoice = new JComboBox();
	/**
	 * Its button is hidden in the constructor, and it is loaded from and saved to the bean's input
	 * variable rather than an Expr property.
	 */
	private final ExpressionPanel inputVarChoice = new ExpressionPanel(
			"Result Digit String", ExtendedParseInputStep.getStringVarValidator());
	private final ExpressionPanel interruptibleExprPanel = new ExpressionPanel(
			"Interruptible", ExtendedParseInputStep.getBooleanValidator());

	// Prompt pane variables
	private final ExpressionPanel mediaAddrExprPanel = new ExpressionPanel(
			"Prompt", ExtendedParseInputStep.getPromptValidator());
	private final ExpressionPanel bargeInExprPanel = new ExpressionPanel(
			"Barge In", ExtendedParseInputStep.getBooleanValidator());
	private final ExpressionPanel COPEExprPanel = new ExpressionPanel(
			"Continue On Prompt Errors", ExtendedParseInputStep.getBooleanValidator());

	// Input pane variables
	private final ExpressionPanel inputLengthExprPanel = new ExpressionPanel(
			"Input Length", ExtendedParseInputStep.getIntegerValidator());
	private final ExpressionPanel maxRetriesExprPanel = new ExpressionPanel(
			"Maximum Retries", ExtendedParseInputStep.getIntegerValidator());
	private final ExpressionPanel initTimeoutExprPanel = new ExpressionPanel(
			"Initial Timeout", ExtendedParseInputStep.getIntegerValidator());
	private final ExpressionPanel interdigitTimeoutExprPanel = new ExpressionPanel(
			"Interdigit Timeout", ExtendedParseInputStep.getIntegerValidator());
	private final ExpressionPanel flushInputBufferExprPanel = new ExpressionPanel(
			"Flush Input Buffer", ExtendedParseInputStep.getBooleanValidator());
	private final ExpressionPanel clearBufferExprPanel = new ExpressionPanel(
			"Clear Input Buffer On Retry", ExtendedParseInputStep.getBooleanValidator());

	// Filter pane variables
	private final ExpressionPanel terminatingKeyExprPanel = new ExpressionPanel(
			"Terminating Digit", ExtendedParseInputStep.getDtmfValidator());
	private final ExpressionPanel cancelKeyExprPanel = new ExpressionPanel(
			"Cancel Digit", ExtendedParseInputStep.getDtmfValidator());
	private final ExpressionPanel inputFilterExprPanel = new ExpressionPanel(
			"Digits Filter", ExtendedParseInputStep.getStringValidator());

	// layout
	private final ExpressionContainer contentPane;
	private final ExpressionContainer promptPane;
	private final ExpressionContainer inputPane;
	private final ExpressionContainer filterPane;

	public ExtendedParseInputStepCustomizer() {
		super(new BorderLayout());

		JLabel contact_l = new JLabel("Contact:");
		contact_l.setLabelFor(this.contactChoice);

		// Boxed Integers 0 through 8; the same array is given to both timeout panels, while the
		// retry panel gets its own 0 through 5.
		Object[] timeoutItems = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

		this.initTimeoutExprPanel.addItems(timeoutItems);
		this.interdigitTimeoutExprPanel.addItems(timeoutItems);

		this.maxRetriesExprPanel.addItems(new Object[] {
				0, 1, 2, 3, 4, 5
		});

		this.inputVarChoice.setButtonVisible(false);

		// The input length panel sits in the Filter pane, not the Input pane, so it is checked
		// along with the filter and digit panels.
		this.contentPane = new ExpressionContainer(new JComponent[] {
				this.contactChoice, this.interruptibleExprPanel,
				this.inputVarChoice });
		this.promptPane = new ExpressionContainer(new JComponent[] {
				this.mediaAddrExprPanel, this.bargeInExprPanel,
				this.COPEExprPanel });
		this.inputPane = new ExpressionContainer(new JComponent[] {
				this.initTimeoutExprPanel, this.interdigitTimeoutExprPanel,
				this.maxRetriesExprPanel, this.flushInputBufferExprPanel,
				this.clearBufferExprPanel });
		this.filterPane = new ExpressionContainer(new JComponent[] {
				this.inputLengthExprPanel, this.inputFilterExprPanel, this.terminatingKeyExprPanel,
				this.cancelKeyExprPanel });

		JTabbedPane tab = new JTabbedPane();
		// The tabbed pane is the only child, placed at the BorderLayout centre; tabs are added in
		// the same order canClose parses them.
		this.add(tab);
		tab.addTab("General", this.contentPane);
		tab.addTab("Prompt", this.promptPane);
		tab.addTab("Input", this.inputPane);
		tab.addTab("Filter", this.filterPane);
	}

	public void setObject(Object bean) {
		this.theBean = (ExtendedParseInputStep) bean;

		// Get workflow context
		WFContextDefinition context = getContext();

		// With no workflow or context definition only the bean is stored; the combo stays empty
		// and no panel gets a context or an expression.
		if (context == null) {
			return;
		}

		ExpressionContext exprContext = new WFExpressionContext(context);
		// Built with an extra null argument; only the prompt panel uses it, and every other panel
		// shares exprContext.
		ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

		// handle the "triggering contact" menu item
		this.contactChoice.addItem("--Triggering Contact--");
		String variableNames[] = this.theBean
				.getVariableNamesFromContext(ExtendedParseInputStep.CONTACT_TYPE);
		// A null array leaves only the placeholder to choose.
		if (variableNames != null) {
			for (int i = 0; i < variableNames.length; i++) {
				contactChoice.addItem(variableNames[i]);
			}
		}
		// A non-editable JComboBox ignores unknown items, so a stored name that is not a
		// CONTACT_TYPE variable of this context leaves the placeholder selected.
		contactChoice.setSelectedItem(this.theBean.getContactVarName());

		this.inputVarChoice.setContext(exprContext);
		this.inputVarChoice.setExpression(this.theBean.getInputVariable());

		// prompt
		this.mediaAddrExprPanel.setContext(exprContextWEO);
		this.mediaAddrExprPanel.setExpression(this.theBean.getMediaAddrExpr());

		// interrupt status
		this.interruptibleExprPanel.setContext(exprContext);
		this.interruptibleExprPanel.setExpression(this.theBean
				.getInterruptibleExpr());

		// Barge in
		this.bargeInExprPanel.setContext(exprContext);
		this.bargeInExprPanel.setExpression(this.theBean.getBargeInExpr());

		// COPE
		this.COPEExprPanel.setContext(exprContext);
		this.COPEExprPanel.setExpression(this.theBean.getCOPEExpr());

		// clearBuffer
		this.clearBufferExprPanel.setContext(exprContext);
		this.clearBufferExprPanel.setExpression(this.theBean.getClearBufferExpr());

		// inputLength
		this.inputLengthExprPanel.setContext(exprContext);
		this.inputLengthExprPanel.setExpression(this.theBean.getInputLengthExpr());

		// maxRetries
		this.maxRetriesExprPanel.setContext(exprContext);
		this.maxRetriesExprPanel.setExpression(this.theBean.getMaxRetriesExpr());

		// initTimeout
		this.initTimeoutExprPanel.setContext(exprContext);
		this.initTimeoutExprPanel.setExpression(this.theBean.getInitTimeoutExpr());

		// interdigitTimeout
		this.interdigitTimeoutExprPanel.setContext(exprContext);
		this.interdigitTimeoutExprPanel
				.setExpression(this.theBean.getInterdigitTimeoutExpr());

		// Flush Input Buffer
		this.flushInputBufferExprPanel.setContext(exprContext);
		this.flushInputBufferExprPanel.setExpression(this.theBean.getFlushInputBufferExpr());

		// terminatingKey
		this.terminatingKeyExprPanel.setContext(exprContext);
		this.terminatingKeyExprPanel.setExpression(this.theBean.getTerminatingKeyExpr());

		// cancelKey
		this.cancelKeyExprPanel.setContext(exprContext);
		this.cancelKeyExprPanel.setExpression(this.theBean.getCancelKeyExpr());

		// inputFilter
		this.inputFilterExprPanel.setContext(exprContext);
		this.inputFilterExprPanel.setExpression(this.theBean.getInputFilterExpr());

	}

	public boolean canClose() {
		// Panes are parsed in tab order and && stops at the first failure, so a bad General entry
		// means no other tab is parsed; on false the bean keeps all its earlier values.
		if (this.contentPane.parseAll() && this.promptPane.parseAll() &&
				this.inputPane.parseAll() && this.filterPane.parseAll()) {
			// Items are all Strings, so the cast holds; when the placeholder is selected its text
			// is what gets stored.
			String contactVarName = (String) this.contactChoice.getSelectedItem();
			this.theBean.setContactVarName(contactVarName);

			this.theBean.setInputVariable(this.inputVarChoice.getExpression());

			// All writes happen only after the four panes pass, so a failed check changes none of
			// these bean properties.
			this.theBean.setMediaAddrExpr(this.mediaAddrExprPanel.getExpression());
			this.theBean.setInterruptibleExpr(this.interruptibleExprPanel.getExpression());
			this.theBean.setBargeInExpr(this.bargeInExprPanel.getExpression());
			this.theBean.setCOPEExpr(this.COPEExprPanel.getExpression());

			this.theBean.setClearBufferExpr(this.clearBufferExprPanel.getExpression());
			this.theBean.setMaxRetriesExpr(this.maxRetriesExprPanel.getExpression());
			this.theBean.setInputLengthExpr( this.inputLengthExprPanel.getExpression());
			this.theBean.setInitTimeoutExpr(this.initTimeoutExprPanel.getExpression());
			this.theBean.setInterdigitTimeoutExpr(this.interdigitTimeoutExprPanel.getExpression());
			this.theBean.setFlushInputBufferExpr(this.flushInputBufferExprPanel.getExpression());

			this.theBean.setTerminatingKeyExpr(this.terminatingKeyExprPanel.getExpression());
			this.theBean.setCancelKeyExpr(this.cancelKeyExprPanel.getExpression());
			this.theBean.setInputFilterExpr(this.inputFilterExprPanel.getExpression());

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Null from either the container or its context definition tells setObject to skip loading.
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

	/*
	 * (non-Javadoc)
	 *
	 * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getHelpTag()
	 */
	public String getHelpTag() {
		return helpTag;
	}
}
