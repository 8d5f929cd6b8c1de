/*
 * A tabbed Swing editor for an ExplicitConfirmStep. setObject loads the bean's contact variable,
 * four boolean flags and its prompt, grammar, timeout and retry expressions into the widgets.
 * canClose writes them back only if all four tabs parse and a contact is chosen. setObject must
 * run before canClose or getContext, since both dereference theBean.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ExplicitConfirmStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
    /**
     * Returned by getHelpTag.
     */
    private static final String helpTag = "ExplicitConfirmationStep";
    protected ExplicitConfirmStep theBean;
    private final JComboBox lstContact = new JComboBox();
    /**
     * Each panel is built with the step's own validator, so the editor accepts the same
     * expressions the step later checks.
     */
    private final ExpressionPanel initialPromptExprPanel 
	= new ExpressionPanel("Initial Prompt", ExplicitConfirmStep.getPromptValidator());
    private final ExpressionPanel errorPromptExprPanel 
	= new ExpressionPanel("Error Prompt", ExplicitConfirmStep.getPromptValidator());
    private final ExpressionPanel timeoutPromptExprPanel 
	= new ExpressionPanel("Timeout Prompt", ExplicitConfirmStep.getPromptValidator());
    private final ExpressionPanel grammarExprPanel 
	= new ExpressionPanel("Grammar", ExplicitConfirmStep.getGrammarValidator());
    private final ExpressionPanel chTimeout 
	= new ExpressionPanel("Timeout", ExplicitConfirmStep.getTimeoutValidator());
    private final ExpressionPanel chRetries 
	= new ExpressionPanel("Maximum Retries", ExplicitConfirmStep.getMaxRetryValidator());
    
    private final JBooleanField bargeInRadio = new JBooleanField();
    private final JBooleanField radioInt = new JBooleanField();
    private final JBooleanField COPERadio = new JBooleanField();
    private final JBooleanField radioFlushBuf = new JBooleanField();

    private final ExpressionContainer contentPane;
    private final ExpressionContainer promptPane;
    private final ExpressionContainer inputPane;
    private final ExpressionContainer filterPane;

    public ExplicitConfirmStepCustomizer() 
    {
	super(new BorderLayout());

	// Each label is linked to its widget through setLabelFor; the constructor does not add the
	// labels to any pane.
	JLabel tempLabel;
	tempLabel = new JLabel("Contact:");
        tempLabel.setLabelFor(lstContact);
	tempLabel = new JLabel("Barge In:");
        tempLabel.setLabelFor(bargeInRadio);
	tempLabel = new JLabel("Interruptible:");
        tempLabel.setLabelFor(radioInt);
	tempLabel = new JLabel("Continue On Prompt Errors:");
        tempLabel.setLabelFor(COPERadio);
	tempLabel = new JLabel("Flush Input Buffer:");
        tempLabel.setLabelFor(radioFlushBuf);

	// Preset choices: timeouts 1 to 10 and retry counts 0 to 5.
	chTimeout.addItems(new Object[] {new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9), new Integer(10)});
	chRetries.addItems(new Object[] {new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5)});

	contentPane = new ExpressionContainer
	    (new JComponent[] {lstContact, radioInt});
	promptPane = new ExpressionContainer(new JComponent[] {initialPromptExprPanel, errorPromptExprPanel, timeoutPromptExprPanel, bargeInRadio, COPERadio});
	inputPane = new ExpressionContainer(new JComponent[] {chTimeout, chRetries, radioFlushBuf});
	filterPane = new ExpressionContainer(new JComponent[] {grammarExprPanel, null});

	// The tab order here is the order the user sees.
	JTabbedPane tab = new JTabbedPane();
	add(tab);
	tab.addTab("General", contentPane);
	tab.addTab("Prompts", promptPane);
	tab.addTab("Input", inputPane);
	tab.addTab("Filter", filterPane);
    }

    public void setObject(java.lang.Object _bean)
    {
        // Stored first because getContext reads theBean.
        theBean = (ExplicitConfirmStep)_bean;

	WFContextDefinition context = getContext();
	// Without a container or context definition no values are loaded and the contact list stays
	// empty, so canClose finds index -1, treats the contact as "" and shows the error dialog.
	if (context == null) {
	    return;
	}
	ExpressionContext exprContext = new WFExpressionContext(context);
	// The error prompt, timeout prompt and grammar panels use this second context (built with an
	// extra null argument); the initial prompt, timeout and retries use the first.
	ExpressionContext exprContextWEO 
	    = new WFExpressionContext(context, null);

	// The placeholder goes in at index 0 and is a non-empty string, so canClose accepts it as a
	// contact name if left selected.
	lstContact.addItem("--Triggering Contact--");
        String [] variableNames = theBean.getVariableNamesFromContext(ExplicitConfirmStep.CONTACT_TYPE);
        if(variableNames != null)
        {
            for(int i=0; i<variableNames.length; i++)
	    {
                lstContact.addItem(variableNames[i]);
	    }
	}
	// If the saved name is not among the items, JComboBox leaves the selection unchanged, which
	// here is the placeholder auto-selected when it was added.
	lstContact.setSelectedItem(theBean.getContactVarName());

	bargeInRadio.setValue(theBean.getBargeIn());
	COPERadio.setValue(theBean.getContinueOnPromptErrors());
        radioInt.setValue(theBean.getIsInterruptible());
	radioFlushBuf.setValue(theBean.getFlushDTMFFlag());

	initialPromptExprPanel.setContext(exprContext);
	initialPromptExprPanel.setExpression
	    (theBean.getInitialPromptExpression());

	errorPromptExprPanel.setContext(exprContextWEO);
	errorPromptExprPanel.setExpression(theBean.getErrorPromptExpression());

	timeoutPromptExprPanel.setContext(exprContextWEO);
	timeoutPromptExprPanel.setExpression
	    (theBean.getTimeoutPromptExpression());

        grammarExprPanel.setContext(exprContextWEO);
        grammarExprPanel.setExpression(theBean.getGrammarExpression());

	chTimeout.setContext(exprContext);
	chTimeout.setExpression(theBean.getTimeout());

	chRetries.setContext(exprContext);
	chRetries.setExpression(theBean.getRetries());
    }

    /**
     * Returns null when the bean has no container or the container has no context definition.
     */
    WFContextDefinition getContext() 
    {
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

    public boolean canClose()
    {
	// The && chain short-circuits, so parsing stops at the first tab that fails and the later tabs
	// are not parsed.
	if (contentPane.parseAll() && promptPane.parseAll()
	    && inputPane.parseAll() && filterPane.parseAll()) {

	    String contact = "";
	    if (( lstContact.getSelectedIndex()) != -1){
		contact = (String)lstContact.getSelectedItem();
	    }
	    // Reached only when nothing is selected, because every item added in setObject is
	    // non-empty.
	    if( contact.length() == 0 )
	    {
		// Beeps, shows an error dialog and returns false, so the bean is not changed.
		java.awt.Toolkit.getDefaultToolkit().beep();
		javax.swing.JOptionPane.showMessageDialog(this, "Select a variable for the Contact.", "Error", javax.swing.JOptionPane.ERROR_MESSAGE ) ;
		return false;
	    }
	    // Every setter runs only after all the checks pass, so a failed validation leaves the bean
	    // exactly as it was.
	    theBean.setContactVarName(contact);
	    theBean.setInitialPromptExpression
		(initialPromptExprPanel.getExpression());
	    theBean.setErrorPromptExpression
		(errorPromptExprPanel.getExpression());
	    theBean.setTimeoutPromptExpression
		(timeoutPromptExprPanel.getExpression());

	    theBean.setBargeIn(bargeInRadio.getValue());

	    theBean.setContinueOnPromptErrors(COPERadio.getValue());
	    theBean.setGrammarExpression
		(grammarExprPanel.getExpression());	
	    theBean.setTimeout(chTimeout.getExpression());	
	    theBean.setRetries(chRetries.getExpression());	
	    theBean.setIsInterruptible(radioInt.getValue());		
	    theBean.setFlushDTMFFlag(radioFlushBuf.getValue());
	    return true;
	}
	return false;
    }

    public String getHelpTag()
    {
	return helpTag;
    }
}
