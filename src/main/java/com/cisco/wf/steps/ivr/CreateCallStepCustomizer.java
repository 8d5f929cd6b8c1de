/*
 * A Swing form for editing a Place Call step, with one General tab holding panels for the
 * destination, the timeout, the call control group id, a dialog group table and the call contact
 * variable. Each panel checks its input with the step's shared validators. setObject binds the
 * panels to the workflow's context definition and loads the step's current expressions. canClose
 * parses every panel and writes the results back only when all of them parse, so a rejected entry
 * leaves the step unchanged.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The customizer class for CreateCallStep
 */
public class CreateCallStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI 
{
    private static final String helpTag = "CreateCall";
    
    /**
     * The step being edited; setObject assigns it and canClose writes to it, so setObject must
     * come first.
     */
    private CreateCallStep theBean;
    
    private final ExpressionPanel expressionPanelTelNo = new ExpressionPanel("Destination",
					CreateCallStep.getDestinationValidator());
    private final ExpressionPanel expressionPanelTimeOut = new ExpressionPanel("Timeout",
					CreateCallStep.getTimeoutValidator());
    private final ExpressionPanel tapiIDChoice = new ExpressionPanel("Call Control Group ID",
    					CreateCallStep.getGroupIdValidator());
    private final ExpressionTable dialogIdChoices = new ExpressionTable("Dialog Group");
    private final ExpressionPanel callContactChoice = new ExpressionPanel("Call Contact", 
    					CreateCallStep.getContactVarValidator());
    private final ExpressionContainer contentPane;
    
    public CreateCallStepCustomizer()
    {
	super(new BorderLayout());

	// The table's single ID column uses the group id validator and has a
	// DuplicateExpressionPanelVetoer tied to that column. Ordering is enabled because the row
	// order becomes the order of the step's dialog group ids, which execute places after the call
	// control group.
	final ExpressionPanel id = new ExpressionPanel("ID", CreateCallStep.getGroupIdValidator());
	ExpressionTable.Column col = new ExpressionTable.Column(id);
	id.addVetoer(new DuplicateExpressionPanelVetoer(col));
	dialogIdChoices.addColumn(col);
	dialogIdChoices.setOrderingEnabled(true);
        
    	callContactChoice.setButtonVisible(false);
    	
    	// Preset choices from 1 to 10 for the timeout; the step's default expression is 10.
    	expressionPanelTimeOut.addItems(new Object[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });

	// Panels are listed in display order, and contentPane.parseAll in canClose checks every one of
	// them.
	contentPane = new ExpressionContainer( new JComponent[]{
	    expressionPanelTelNo,
	    expressionPanelTimeOut,
	    tapiIDChoice,
	    dialogIdChoices,
	    callContactChoice});

	JTabbedPane tab = new JTabbedPane();
	add(tab);
	tab.addTab("General", contentPane);
    }
    

    /**
     * Method sets the bean with the object given.
     * @param bean The object used to set the bean.
     */
    public void setObject(Object bean) {

	// 1st, get the bean
	theBean = (CreateCallStep)bean;
	
	// With no container or context definition, the panels are left unbound and unloaded, although
	// theBean has already been set.
	WFWorkflow container = theBean.getContainer();
        if(container == null)
            return;
        
	WFContextDefinition context = container.getContextDefinition();

        if(context == null)
            return;

        ExpressionContext exprContext = new WFExpressionContext(context);
	
	tapiIDChoice.setContext(exprContext);
	tapiIDChoice.setExpression(theBean.getCallCtlGroupIdExpr());

	dialogIdChoices.setContext(exprContext);
	// Dialog expressions fill column 0, the table's only column.
	dialogIdChoices.setExpressionsAt(theBean.getDlgGroupIdExprs(), 0);

	callContactChoice.setContext(exprContext);
	callContactChoice.setExpression(theBean.getCallContactVar()); 
	
	expressionPanelTelNo.setContext(exprContext);
	expressionPanelTelNo.setExpression(theBean.getTelNoExpr());
	
	expressionPanelTimeOut.setContext(exprContext);
	expressionPanelTimeOut.setExpression(theBean.getTimeOutVarExpr());
    }
    
    /**
     * Method parses the entered expressions and stores them in the bean.
     * It returns false if user enters any incompatible data. 
     * @return A boolean object.
     */
    public boolean canClose()
    {
	// If any panel fails to parse, false is returned and nothing is written to the step.
	if (!contentPane.parseAll())
	{
	    return false;
	}
	
	theBean.setTelNoExpr(expressionPanelTelNo.getExpression());
	theBean.setTimeOutVarExpr(expressionPanelTimeOut.getExpression());
	theBean.setCallCtlGroupIdExpr(tapiIDChoice.getExpression());
	// Column 0 is read back as the ordered dialog group id array.
	theBean.setDlgGroupIdExprs(dialogIdChoices.getExpressionsAt(0));
        theBean.setCallContactVar(callContactChoice.getExpression());
	return true;
    }

    /**
     * Method is used to enable the customizer class to declare the helpTag of a bean.
     * @return A String object.
     */
    public String getHelpTag()
    {
	return helpTag;
    }
}
