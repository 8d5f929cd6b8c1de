/*
 * Swing editor for a RedirectStep, with one General tab holding the contact choice, the
 * destination expression, and a Reset To/Preserve pair with the reset expression. setObject copies
 * the bean into the controls, and the radio buttons enable or disable the reset expression panel.
 * canClose writes the controls back to the bean only after every expression in the content pane
 * parses.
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
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class RedirectStepCustomizer extends JPanel implements Customizer,
		ExtendedCustomizerUI {
	private static final String		helpTag					= "redirect";

	/**
	 * Set by setObject, which must run before canClose or getContext, since both read it without a
	 * null check.
	 */
	protected RedirectStep			theBean;

	private final JComboBox			contactChoice			= new JComboBox();

	private final JRadioButton preserveBtn = new JRadioButton("Preserve");
	private final JRadioButton resetToBtn = new JRadioButton("Reset To:");

	/**
	 * Uses the step's own validators, so the editor accepts the same result types that compile and
	 * preprocess accept.
	 */
	private final ExpressionPanel	origCalledAddressExprPanel	= new ExpressionPanel(
			"Reset Called Address", RedirectStep.getOrigCalledAddrValidator());
	private final ExpressionPanel	extnChoice	= new ExpressionPanel(
			"Destination", RedirectStep.getExtnValidator());

    private final ExpressionContainer contentPane;

	public RedirectStepCustomizer() {
		super(new BorderLayout());

		new JLabel("Call Contact:").setLabelFor(this.contactChoice);

		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
		JPanel panel = new JPanel(gridbag);

		// Column 0 holds Reset To in row 0 and Preserve in row 1. Column 1, row 0 holds the reset
		// expression panel, the only cell with horizontal weight, so it takes the extra width.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 5);
		gridbag.setConstraints(resetToBtn, c);
		panel.add(resetToBtn);

		c.gridy = 1;
		c.insets = new Insets(5, 0, 0, 5);
		gridbag.setConstraints(preserveBtn, c);
		panel.add(preserveBtn);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 5, 5, 0);
		gridbag.setConstraints(this.origCalledAddressExprPanel, c);
		panel.add(this.origCalledAddressExprPanel);

		// zero-size filler that takes up the remaining space
		JLabel empty = new JLabel();
		Dimension z = new Dimension(0, 0);
		empty.setSize(z);
		empty.setMinimumSize(z);
		empty.setPreferredSize(z);
		// The filler spans row 2 with all the vertical weight, pushing the rows above it to the
		// top.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(empty, c);
		panel.add(empty);

		// The group makes the two buttons exclusive, and the listeners keep the reset panel
		// enabled only while Reset To is chosen, matching execute, which ignores the reset
		// expression when reset is off.
		ButtonGroup resetButtonGroup = new ButtonGroup();
		resetButtonGroup.add(resetToBtn);
		resetButtonGroup.add(preserveBtn);

		resetToBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				RedirectStepCustomizer.this.origCalledAddressExprPanel.setEnabled(true);
			}
		});

		preserveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				RedirectStepCustomizer.this.origCalledAddressExprPanel.setEnabled(false);
			}
		});

		new JLabel("Called Address:").setLabelFor(panel);
		this.contentPane = new ExpressionContainer(
				new JComponent[] {
						this.contactChoice,
						this.extnChoice,
						panel});

		JTabbedPane tab = new JTabbedPane();
		this.add(tab);
		tab.addTab("General", this.contentPane);

	}// -- RedirectStepCustomizer()

	/**
	 * Fills the controls from the bean, also without a context.
	 */
	public void setObject(Object bean) {
	    this.theBean = (RedirectStep)bean;
	    WFContextDefinition context = this.getContext();

	    ExpressionContext exprContext = new WFExpressionContext(context);
		// Added first, this item is selected by default and stays selected when the bean's name is
		// not in the list, because a non-editable JComboBox ignores setSelectedItem for items it
		// does not hold.
		this.contactChoice.addItem("--Triggering Contact--");
	    String[] variableNames = this.theBean.getVariableNamesFromContext(RedirectStep.CALL_TYPE);

	    if(variableNames!=null){
		for(int i=0; i<variableNames.length; i++){
		    this.contactChoice.addItem(variableNames[i]);
		}//for
	    }//if

		this.contactChoice.setSelectedItem(this.theBean.getContactVarName());

		this.extnChoice.setContext(exprContext);
		this.extnChoice.setExpression(this.theBean.getExtension());

	    // Sets the panel's enabled state here as well as the buttons, because setSelected does not
	    // fire the action listeners.
	    if(this.theBean.getResetOrigCalledAddr()){
	    	resetToBtn.setSelected(true);
	    	preserveBtn.setSelected(false);
	    	this.origCalledAddressExprPanel.setEnabled(true);
	    }else{
	    	resetToBtn.setSelected(false);
	    	preserveBtn.setSelected(true);
	    	this.origCalledAddressExprPanel.setEnabled(false);
	    }//else

	    this.origCalledAddressExprPanel.setContext(exprContext);
	    this.origCalledAddressExprPanel.setExpression(
	      this.theBean.getOriginalCalledAddress());

	}//-- setObject()

	public boolean canClose() {
	    // If any expression fails to parse, the bean is left unchanged and the editor stays open.
	    if(!this.contentPane.parseAll()){
		return false;
	    }//if

		// If we get this far, the editor data structures have
		// been cleaned up by a successful parseAll(). We can get back
		// into the bean!
    	String contactName = (String) this.contactChoice.getSelectedItem();
    	this.theBean.setContactVarName(contactName);


    	this.theBean.setExtension(this.extnChoice.getExpression());

    	// The reset expression is saved even when Preserve is chosen, so switching back to Reset
    	// To later restores it.
    	this.theBean.setResetOrigCalledAddr(resetToBtn.isSelected());
    	this.theBean.setOriginalCalledAddress(
			this.origCalledAddressExprPanel.getExpression());

		return true;
	}//-- canClose()


    WFContextDefinition getContext(){
		WFWorkflow container = this.theBean.getContainer();

		// Returns null when the bean has no workflow yet or the workflow has no context
		// definition; setObject then builds its expression context from that null.
		if(container == null){
	    	return null;
		}//if

		WFContextDefinition context = container.getContextDefinition();

		if(context == null){
	    	return null;
		}//if

		return context;
    }//-- getContext()

    public String getHelpTag() {
	return helpTag;
    }//-- getHelpTag()

}//-- class RedirectStepCustomizer
