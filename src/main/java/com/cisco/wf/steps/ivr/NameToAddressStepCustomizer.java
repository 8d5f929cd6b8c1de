package com.cisco.wf.steps.ivr;

import com.cisco.contact.Contact;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.swing.DigitGroup;
import com.cisco.swing.JBooleanField;
import com.cisco.swing.JDigitList;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;
import com.cisco.wfapi.step.WFVariableOutputsStepCustomizerHelper;

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A panel (the step customizer) to parametrize the Name To Address step
 */

public class NameToAddressStepCustomizer
	extends JPanel
	implements Customizer, ExtendedCustomizerUI, MediaStepMnemonics, MediaStepConstants, LogLevels
{
	static private final String helpTag = "nametoaddress";
	static private final String NONE = "None";
	
	// keep a reference of the bean we're modifying
	protected	NameToAddressStep theBean;
	protected	transient Log log;

	// helper class for handling output-label mapping
	protected WFVariableOutputsStepCustomizerHelper vosch = new WFVariableOutputsStepCustomizerHelper();

	// define the components for selecting the parameters

	//
	// General tab
	//
	
	private final JComboBox contactVarChoice = new JComboBox();
	
	private final ExpressionPanel resultUserVarChoice = 
		new ExpressionPanel("Result User", NameToAddressStep.getUserVarValidator());
	
	// shown on the Prompt tab
	private final ExpressionPanel matchesChoice = 
		new ExpressionPanel("Match Threshold", NameToAddressStep.getIntegerValidator());
	
	private final JBooleanField InterruptRadioBtn = new JBooleanField();
	private final JBooleanField OperatorRadioBtn = new JBooleanField();

	//
	// Prompt tab
	//
	
	private final ExpressionPanel promptExprPanel = 
		new ExpressionPanel("Prompt", NameToAddressStep.getPromptValidator());
		
	private final JBooleanField bargeInRadioButton = new JBooleanField();
	private final JBooleanField COPERadioButton = new JBooleanField();
	
	//
	// Filter tab
	//
	
	private final ExpressionPanel inputLengthField = 
		new ExpressionPanel("Input Length", NameToAddressStep.getIntegerValidator());
		
	private final JDigitList terminatingKeyChoice = new JDigitList("#*N");
	private final JDigitList cancelKeyChoice = new JDigitList("*#N");
	
	//
	// Input tab
	//
	
	private final ExpressionPanel maxRetriesChoice = 
		new ExpressionPanel("Maximum Retries", NameToAddressStep.getIntegerValidator());
	
	private final ExpressionPanel initialTimeoutChoice = 
		new ExpressionPanel("Initital Timeout", NameToAddressStep.getIntegerValidator());
	
	private final ExpressionPanel interdigitTimeoutChoice = 
		new ExpressionPanel("Interdigit Timeout", NameToAddressStep.getIntegerValidator());
	
	private final JBooleanField FlushInputRadioBtn = new JBooleanField();

	//
	// containers for the tabs
	//
	
	private final ExpressionContainer contentPane;
	private final ExpressionContainer promptPane;
	private final ExpressionContainer inputPane;
	private final ExpressionContainer filterPane;
	
	
	/**
	 * Constructor. Create the layout.
	 */
	public NameToAddressStepCustomizer()
	{
    	super(new BorderLayout());
    	
    	log = Log.getLog("STEPS_MEDIA_CONTROL");
    	
    	// create the labels and link them to the components
    	JLabel lbl = new JLabel("Contact:");
    	lbl.setLabelFor(contactVarChoice);
    	
    	lbl = new JLabel("Interruptible:");
    	lbl.setLabelFor(InterruptRadioBtn);
    	
    	lbl = new JLabel("Barge In:");
    	lbl.setLabelFor(bargeInRadioButton);
    	
    	lbl = new JLabel("Continue On Prompt Errors:");
    	lbl.setLabelFor(COPERadioButton);
    	
    	lbl = new JLabel("Terminating Digit:");
    	lbl.setLabelFor(terminatingKeyChoice);
    	
    	lbl = new JLabel("Cancel Digit:");
    	lbl.setLabelFor(cancelKeyChoice);
    	
    	lbl = new JLabel("Flush Input Buffer:");
    	lbl.setLabelFor(FlushInputRadioBtn);
    	
    	lbl = new JLabel("Operator:");
    	lbl.setLabelFor(OperatorRadioBtn);
    	
    	// no button for the result user variable
    	resultUserVarChoice.setButtonVisible(false);
    	
    	// add possible values
    	Object [] timeoutItems = { 1, 2, 3, 4, 5, 6, 7, 8 };
    	// The same suggested values, 1 to 8, are offered for both timeouts.
    	initialTimeoutChoice.addItems(timeoutItems);
    	interdigitTimeoutChoice.addItems(timeoutItems);
    	// Suggested retries run from 0 to 5.
    	maxRetriesChoice.addItems(new Object[] { 0, 1, 2, 3, 4, 5 });
    	// Suggested match thresholds run from 2 to 6.
    	matchesChoice.addItems(new Object[] { 2, 3, 4, 5, 6 });

    	// prevent the same digit from being selected for more than one purpose
    	DigitGroup dg = new DigitGroup();
    	dg.add(terminatingKeyChoice);
    	dg.add(cancelKeyChoice);
    	
    	// create the containers for ALL the fields of each tab
    	contentPane = new ExpressionContainer(new JComponent [] {
    		contactVarChoice, InterruptRadioBtn, OperatorRadioBtn, resultUserVarChoice
    	});

    	// Each container holds every field of one tab, so that its parseAll in canClose checks
    	// that whole tab.
    	promptPane = new ExpressionContainer(new JComponent [] {
    		promptExprPanel, matchesChoice, bargeInRadioButton, COPERadioButton
    	});
    	
    	inputPane = new ExpressionContainer(new JComponent [] {
    		initialTimeoutChoice, interdigitTimeoutChoice, maxRetriesChoice, FlushInputRadioBtn
    	});
    	
    	filterPane = new ExpressionContainer(new JComponent [] {
    		inputLengthField, terminatingKeyChoice, cancelKeyChoice
    	});
    	
	    // create the tabbed pane
	    JTabbedPane tab = new JTabbedPane();
	    
	    // With BorderLayout, add without a constraint puts the tabbed pane in the center, so it
	    // fills the customizer.
	    this.add(tab);
	    tab.addTab("General", contentPane);
	    tab.addTab("Prompt", promptPane);
	    tab.addTab("Input", inputPane);
	    tab.addTab("Filter", filterPane);
	}

	
	/**
	 * Set the step modified by this customizer and initialize it with content.
	 */
    public void setObject(Object bean)
    {
        // Throws ClassCastException for any bean that is not a NameToAddressStep. The helper is
        // seeded with the step's current output count so that canClose adds or removes the
        // operator output relative to the bean's own state.
        theBean = (NameToAddressStep) bean;
        vosch.reset(theBean.getNumberOfOutputPoints());
        
        // build contexts that only accept wf variables and also those that accept the EmptyPrompt variable
        WFContextDefinition context = getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // Only the prompt panel gets this context. The other expression panels accept workflow
        // variables alone.
        ExpressionContext exprContextWEP = new WFExpressionContext(context, EmptyPrompt.prompt);
        
    	/*
    	 * Load data from the bean
    	 */

	    // Add the list of possible Contact variables from the workflow context
	    contactVarChoice.addItem("--Triggering Contact--");
        Enumeration names = (context != null) ? context.getNames() : null;
        while (names != null && names.hasMoreElements()) {
            String name = (String) names.nextElement();
            Class clazz = context.getType(name);
            // isAssignableFrom also admits variables whose type is a subclass or implementation of
            // Contact.
            if (Contact.class.isAssignableFrom(clazz))
                contactVarChoice.addItem(name);
        }
	    // On a non-editable combo box, a name that is not in the list leaves the selection
	    // unchanged, so the placeholder stays selected.
	    contactVarChoice.setSelectedItem(theBean.getContactVarName());
	    resultUserVarChoice.setContext(exprContext);
	    resultUserVarChoice.setExpression(theBean.getUserVariable());
	    matchesChoice.setContext(exprContext);
	    matchesChoice.setExpression(theBean.getMatchesThreshold());
	    
		OperatorRadioBtn.setValue(theBean.getOperator());
		InterruptRadioBtn.setValue(theBean.getInterruptibleFlag());
		
		promptExprPanel.setContext(exprContextWEP);
		promptExprPanel.setExpression(theBean.getPromptExpr());

	    bargeInRadioButton.setValue(theBean.getBargeIn());
		COPERadioButton.setValue(theBean.getContinueOnPromptErrors());

		inputLengthField.setContext(exprContext);
		inputLengthField.setExpression(theBean.getInputLength());
		
		terminatingKeyChoice.setValue(theBean.getTerminatingKey());
		cancelKeyChoice.setValue(theBean.getCancelKey());
		
		maxRetriesChoice.setContext(exprContext);
		maxRetriesChoice.setExpression(theBean.getMaxNumRetries());
		
		initialTimeoutChoice.setContext(exprContext);
		initialTimeoutChoice.setExpression(theBean.getInitialTimeout());
		
		interdigitTimeoutChoice.setContext(exprContext);
		interdigitTimeoutChoice.setExpression(theBean.getInterdigitTimeout());
		
		FlushInputRadioBtn.setValue(theBean.getFlushInputBufferFlag());
		
    }

    
    /**
     * Copy data to the bean before closing.
     */
    public boolean canClose()
    {
    	
    	// test whether the entire panel is ready to go
    	if (!contentPane.parseAll() ||
    		!promptPane.parseAll() ||
    		!inputPane.parseAll() ||
    		!filterPane.parseAll()) {

	    	// Nothing has been copied to the bean yet, so a failure on any tab leaves the step
	    	// unchanged and the customizer open.
	    	return false;
    	}
    	
    	// Read here, before the bean is written, so all values come from one consistent pass over
    	// the widgets.
    	String contactVarName = (String)contactVarChoice.getSelectedItem();

    	theBean.setContactVarName(contactVarName);
    	theBean.setUserVariable(resultUserVarChoice.getExpression());
    	theBean.setMatchesThreshold(matchesChoice.getExpression());
    	
		theBean.setInputLength(inputLengthField.getExpression());
    	theBean.setTerminatingKey(terminatingKeyChoice.getValue());
    	theBean.setCancelKey(cancelKeyChoice.getValue());
    	theBean.setMaxNumRetries(maxRetriesChoice.getExpression());
    	theBean.setInitialTimeout(initialTimeoutChoice.getExpression());
    	theBean.setInterdigitTimeout(interdigitTimeoutChoice.getExpression());
    	theBean.setFlushInputBufferFlag(FlushInputRadioBtn.getValue());
    	theBean.setInterruptibleFlag(InterruptRadioBtn.getValue());
    	theBean.setBargeIn(bargeInRadioButton.getValue());
    	theBean.setContinueOnPromptErrors(COPERadioButton.getValue());
    	theBean.setPromptExpr(promptExprPanel.getExpression());
    	
    	boolean operatorState = OperatorRadioBtn.getValue();

    	// Outputs and labels are touched only when the operator flag actually changes. Otherwise
    	// the existing label mapping is kept.
    	if (operatorState != theBean.getOperator()) {

    		// changed the operator output on/off state, update outputs
    		theBean.setOperator(operatorState);
    	
        	// must treat operator output (index 3) as any other output
        	if (operatorState) {
	        	vosch.addOutput(3);
        	}
        	else {
		        vosch.removeOutput(3);
        	}
        	
        	// set the mapping of labels to outputs in the step
            Enumeration voschEnum = vosch.getMapping();
            // Rewrites every output label from the helper's mapping, not just the operator output.
            theBean.setAllOutputLabels(voschEnum);
	        
	        // Clears the helper after its mapping has been copied into the bean.
	        vosch.reset();

    	}
    	
    	return true;
	        
    }
    
	/**
	 * Helper to get the context definition of the workflow containing the step
	 * 
	 * @return	the context for this step, <code>null</code> if not found (non-existent)
	 */
	WFContextDefinition getContext()
	{
		WFWorkflow container = theBean.getContainer();
		// A step that has not yet been placed in a workflow has no container and so no context.
		if (container == null)
		{
			// this bean has not been added to a workflow
			return null;
		}

		// obtain the context definition for workflow
		WFContextDefinition context = container.getContextDefinition();
	
		if (context == null)
		{
			// this bean's container has no context definition
			return null;
		}

		return context;
	}
	
    
    /**
     * Interface method to provide help context for the customizer
     * 
     * @return	the help tag for the customizer.
     */
    public String getHelpTag()
    {
    	return helpTag;
    }
    
}
