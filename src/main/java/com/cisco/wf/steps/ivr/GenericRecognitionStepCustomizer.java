/*
 * Swing editor for a GenericRecognitionStep bean, laid out as four tabs: General, Prompt, Input
 * and Filter. The constructor builds the widgets and tabs. setObject then binds the bean, fills
 * the widgets from it and gives the expression panels contexts built from the enclosing workflow's
 * context definition. canClose checks the input and copies every widget value back into the bean.
 * setObject must run before canClose or getContext, because both read theBean, which only
 * setObject assigns.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.contact.Contact;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.swing.JBooleanField;
import com.cisco.swing.TextField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GenericRecognitionStepCustomizer
extends JPanel
implements Customizer, ExtendedCustomizerUI, MediaStepMnemonics, MediaStepConstants, LogLevels {
    /**
     * Bean being edited; null until setObject is called.
     */
    protected GenericRecognitionStep theBean;
    protected transient Log log;
    transient Object[] variableValues = null;
    private static final String helpTag = "generic_recognition";
    private static final String NONE = "None";
    private final JComboBox contactVarChoice = new JComboBox();
    private final JBooleanField interruptRadioBtn = new JBooleanField();
    private final TextField resultNameText = new TextField();
    /**
     * The validator name marks this one as optional and modifiable; the constructor also hides
     * this panel's button.
     */
    private final ExpressionPanel resultCount = new ExpressionPanel("Result Count (Optional)", GenericRecognitionStep.getOptionalModifiableIntegerValidator());
    private final ExpressionPanel promptExprPanel = new ExpressionPanel("Prompt", GenericRecognitionStep.getPromptValidator());
    private final JBooleanField bargeInRadioButton = new JBooleanField();
    private final JBooleanField COPERadioButton = new JBooleanField();
    private final ExpressionPanel maxRetriesChoice = new ExpressionPanel("Maximum Retries", GenericRecognitionStep.getIntegerValidator());
    private final ExpressionPanel initialTimeoutChoice = new ExpressionPanel("Initial Timeout (in sec)", GenericRecognitionStep.getIntegerValidator());
    private final JBooleanField FlushInputRadioBtn = new JBooleanField();
    private final ExpressionPanel grammar = new ExpressionPanel("Grammar", GenericRecognitionStep.getRecognizableValidator());
    /**
     * Max Results and Confidence Threshold use optional integer validators, unlike the required
     * integer fields for retries and timeout.
     */
    private final ExpressionPanel maxResults = new ExpressionPanel("Max Results", GenericRecognitionStep.getOptionalIntegerValidator());
    private final ExpressionPanel confThreshold = new ExpressionPanel("Confidence Threshold", GenericRecognitionStep.getOptionalIntegerValidator());
    /**
     * The four containers group the widgets by tab; canClose calls parseAll on each of them before
     * anything is written to the bean.
     */
    private final ExpressionContainer generalPane;
    private final ExpressionContainer promptPane;
    private final ExpressionContainer inputPane;
    private final ExpressionContainer filterPane;

    public GenericRecognitionStepCustomizer() {
        super(new BorderLayout());
        this.log = Log.getLog("STEPS_MEDIA_CONTROL");
        // These labels are never added to a panel; setLabelFor only stores each label on its
        // component as Swing's labeledBy client property, which is the only link to them.
        new JLabel("Contact:").setLabelFor(this.contactVarChoice);
        new JLabel("Interruptible:").setLabelFor(this.interruptRadioBtn);
        new JLabel("Result Name:").setLabelFor(this.resultNameText);
        new JLabel("Barge In:").setLabelFor(this.bargeInRadioButton);
        new JLabel("Continue On Prompt Errors:").setLabelFor(this.COPERadioButton);
        new JLabel("Flush Input Buffer:").setLabelFor(this.FlushInputRadioBtn);
        this.resultCount.setButtonVisible(false);
        // Preset choices: timeouts of 1 to 8 seconds and 0 to 5 retries.
        this.initialTimeoutChoice.addItems(new Object[]{1, 2, 3, 4, 5, 6, 7, 8});
        this.maxRetriesChoice.addItems(new Object[]{0, 1, 2, 3, 4, 5});
        this.generalPane = new ExpressionContainer(new JComponent[]{this.contactVarChoice, this.interruptRadioBtn, this.resultNameText, this.resultCount});
        this.promptPane = new ExpressionContainer(new JComponent[]{this.promptExprPanel, this.bargeInRadioButton, this.COPERadioButton});
        this.inputPane = new ExpressionContainer(new JComponent[]{this.initialTimeoutChoice, this.maxRetriesChoice, this.FlushInputRadioBtn});
        this.filterPane = new ExpressionContainer(new JComponent[]{this.grammar, this.maxResults, this.confThreshold});
        JTabbedPane tab = new JTabbedPane();
        this.add(tab);
        tab.addTab("General", this.generalPane);
        tab.addTab("Prompt", this.promptPane);
        tab.addTab("Input", this.inputPane);
        tab.addTab("Filter", this.filterPane);
    }

    /**
     * Throws ClassCastException if bean is not a GenericRecognitionStep. Two expression contexts
     * are built from the same definition; the one with the extra null argument is given only to
     * the result count, max results and threshold panels.
     */
    public void setObject(Object bean) {
        this.theBean = (GenericRecognitionStep)bean;
        WFContextDefinition context = this.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        // The first entry is always the triggering-contact choice. Variables follow in the
        // context's enumeration order.
        this.contactVarChoice.addItem("--Triggering Contact--");
        // With no container or no context definition, names stays null, so the loop is skipped and
        // only the triggering-contact entry is listed.
        Enumeration names = (context != null) ? context.getNames() : null;
        while (names != null && names.hasMoreElements()) {
            String name = (String)names.nextElement();
            Class clazz = context.getType(name);
            // Keeps only variables whose declared type is Contact or a subtype of it.
            if (!Contact.class.isAssignableFrom(clazz)) continue;
            this.contactVarChoice.addItem(name);
        }
        // In a non-editable JComboBox, a name that is not in the list leaves the selection
        // unchanged. For example, a stored variable that was removed from the workflow shows as
        // the first entry, the triggering contact.
        this.contactVarChoice.setSelectedItem(this.theBean.getContactVarName());
        this.interruptRadioBtn.setValue(this.theBean.getInterruptibleFlag());
        this.resultNameText.setText(this.theBean.getResultName());
        this.resultCount.setContext(exprContextWEO);
        this.resultCount.setExpression(this.theBean.getResultCount());
        this.promptExprPanel.setContext(exprContext);
        this.promptExprPanel.setExpression(this.theBean.getPromptExpr());
        this.bargeInRadioButton.setValue(this.theBean.getBargeIn());
        this.COPERadioButton.setValue(this.theBean.getContinueOnPromptErrors());
        this.maxRetriesChoice.setContext(exprContext);
        this.maxRetriesChoice.setExpression(this.theBean.getMaxNumRetries());
        this.initialTimeoutChoice.setContext(exprContext);
        this.initialTimeoutChoice.setExpression(this.theBean.getInitialTimeout());
        this.FlushInputRadioBtn.setValue(this.theBean.getFlushInputBufferFlag());
        this.grammar.setContext(exprContext);
        this.grammar.setExpression(this.theBean.getGrammarExpr());
        this.maxResults.setContext(exprContextWEO);
        this.maxResults.setExpression(this.theBean.getMaxResultsExpr());
        this.confThreshold.setContext(exprContextWEO);
        this.confThreshold.setExpression(this.theBean.getThreshold());
    }

    /**
     * Returns false and writes nothing if the result name is empty or any tab fails to parse. A
     * name made only of spaces is not trimmed, so it passes. The && stops at the first tab that
     * fails, so later tabs are not parsed.
     */
    public boolean canClose() {
        String result = this.resultNameText.getText();
        if (result == null || result.length() == 0) {
            this.invokeMessageBox("Result name", "Please enter a value for the Result name");
            return false;
        }
        if (this.generalPane.parseAll() && this.promptPane.parseAll() && this.inputPane.parseAll() && this.filterPane.parseAll()) {
            // The triggering-contact entry is stored as this literal text, just like a variable
            // name.
            String contactVarName = (String)this.contactVarChoice.getSelectedItem();
            this.theBean.setContactVarName(contactVarName);
            this.theBean.setMaxNumRetries(this.maxRetriesChoice.getExpression());
            this.theBean.setInitialTimeout(this.initialTimeoutChoice.getExpression());
            this.theBean.setFlushInputBufferFlag(this.FlushInputRadioBtn.getValue());
            this.theBean.setInterruptibleFlag(this.interruptRadioBtn.getValue());
            this.theBean.setBargeIn(this.bargeInRadioButton.getValue());
            this.theBean.setContinueOnPromptErrors(this.COPERadioButton.getValue());
            this.theBean.setPromptExpr(this.promptExprPanel.getExpression());
            this.theBean.setGrammarExpr(this.grammar.getExpression());
            this.theBean.setMaxResultsExpr(this.maxResults.getExpression());
            this.theBean.setThreshold(this.confThreshold.getExpression());
            // Stored exactly as typed; it has only been checked to be non-empty.
            this.theBean.setResultName(result);
            this.theBean.setResultCount(this.resultCount.getExpression());
            return true;
        }
        return false;
    }

    /**
     * Beeps, then shows a modal dialog; message type 0 is JOptionPane.ERROR_MESSAGE.
     */
    private void invokeMessageBox(String title, String errMsg) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(this, errMsg, title, 0);
    }

    /**
     * Returns null if the bean has no container workflow or the workflow has no context
     * definition; setObject accepts both cases.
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

    /**
     * Same text as the helpTag constant.
     */
    public String getHelpTag() {
        return "generic_recognition";
    }
}
