/*
 * Swing editor panel for a CreateCSQSpokenNamePromptStep bean, with two expression panels: one for
 * the queue and one for the output prompt. setObject loads the step's two expressions into these
 * panels, using one context built from the step's workflow. canClose parses both panels and copies
 * them back to the step only if every panel parses. setObject must run before canClose, because
 * canClose writes to theBean.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CreateCSQSpokenNamePromptStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {

	private static final String helpTag = "CreateCSQSpokenNamePromptStep" ;
	protected CreateCSQSpokenNamePromptStep theBean;
	/**
	 * Each panel checks its input with the validator that the step class supplies, so the editor
	 * accepts the same value types that the step checks.
	 */
	private final ExpressionPanel csqIDChoice = new ExpressionPanel("Contact Service Queue", CreateCSQSpokenNamePromptStep.getCSQValidator());
	private final ExpressionPanel csqPromptChoice = new ExpressionPanel("Output Prompt", CreateCSQSpokenNamePromptStep.getPromptVarValidator());
	private final ExpressionContainer contentPane;
	

	public CreateCSQSpokenNamePromptStepCustomizer() {
			super(new BorderLayout());
			csqPromptChoice.setButtonVisible(false);
			// Grouping both panels in one ExpressionContainer lets canClose validate them together
			// with a single parseAll call.
			contentPane = new ExpressionContainer(new JComponent[] { csqIDChoice, csqPromptChoice });
						
			JTabbedPane tab = new JTabbedPane();  
			add(tab);
			tab.addTab("General", contentPane);
		}
	
	 

	public void setObject(Object bean) {
		this.theBean = (CreateCSQSpokenNamePromptStep) bean;
		WFContextDefinition context = getContext();
		// If the step has no containing workflow, or the workflow has no context definition, the
		// panels are left without a context and without the step's expressions.
		if(context == null)
			return;
		// One ExpressionContext is shared by both panels, so both resolve variables against the
		// same workflow definition.
		ExpressionContext exprContext = new WFExpressionContext(context);
		csqIDChoice.setContext(exprContext);
		csqIDChoice.setExpression(theBean.getResultCsqIdExpr());
		csqPromptChoice.setContext(exprContext);
		csqPromptChoice.setExpression(theBean.getResultCsqPromptExpr());
	}
	

	public boolean canClose() {
		// A parse failure in either panel returns false before any setter runs, so the step keeps
		// its previous expressions.
		if(!this.contentPane.parseAll()){
			return false;
		}
		this.theBean.setResultCsqIdExpr(this.csqIDChoice.getExpression());
		this.theBean.setResultCsqPromptExpr(this.csqPromptChoice.getExpression());
		return true;
	}

	public String getHelpTag() {
		return helpTag;
	}

	//Retrieve the context
	private WFContextDefinition getContext() {
	    // Returns null both when the step is not in a workflow and when the workflow has no
	    // context definition. setObject treats the two cases the same.
	    WFWorkflow container = theBean.getContainer();
	    if (container == null)
	      return null;
	    WFContextDefinition context = container.getContextDefinition();
	    if (context == null)
	      return null;

	    return context;
	}
	
	
}
