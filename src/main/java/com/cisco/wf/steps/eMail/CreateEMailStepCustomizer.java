/*
 * Swing editor for a CreateEMailStep that shows the subject, body and contact expression panels on
 * one General tab. setObject loads the bean's expressions into the panels, using contexts built
 * from the workflow's context definition. canClose parses all the panels and writes them back to
 * the bean only when every one is valid. The panels use the step's own validators, so the editor
 * accepts the same expressions that compile does.
 */
package com.cisco.wf.steps.eMail;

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

/**
 * BeanEditor class for CreateEMailStep
 */
public class CreateEMailStepCustomizer extends JPanel
  implements Customizer, ExtendedCustomizerUI
{
  private static final String helpTag = "createemail";

  // The object we're customizing
  private CreateEMailStep theBean;

  private final ExpressionPanel expressionPanelSubject = new ExpressionPanel("Subject", CreateEMailStep.getSubjectValidator());
  private final ExpressionPanel expressionPanelBody = new ExpressionPanel("Body", CreateEMailStep.getBodyValidator());
  private final ExpressionPanel choiceIDName = new ExpressionPanel("eMail Contact", CreateEMailStep.getContactVarValidator());
  private final ExpressionContainer contentPane;
  
  public CreateEMailStepCustomizer()
  {
    super(new BorderLayout());
    choiceIDName.setButtonVisible(false);
    
    contentPane = new ExpressionContainer(new JComponent[] {
      expressionPanelSubject,
      expressionPanelBody,
      choiceIDName });
    
    JTabbedPane tab = new JTabbedPane();
    this.add(tab);

     tab.addTab("General", contentPane);

  }

  /**
   * Check the new object being assigned to us is the right
   * type or else cause an assert.
   */
  public void setObject(Object bean)
  {
    // An argument that is not a CreateEMailStep fails here with a ClassCastException.
    theBean = (CreateEMailStep)bean;
    
    WFWorkflow container = theBean.getContainer();
    // Without a workflow or a context definition, the panels are left unfilled, but theBean is
    // already set, so canClose still writes back to it.
    if (container == null) return;
    
    WFContextDefinition context = container.getContextDefinition();
    if (context == null) return;

    ExpressionContext exprContext = new WFExpressionContext(context);
    // The body panel gets the two-argument context, the same form the step uses for the body.
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

    //choice of contact name in common across email control step
    choiceIDName.setContext(exprContext);   
    choiceIDName.setExpression(theBean.getVarNameExpr());
    
    expressionPanelSubject.setContext(exprContext);
    expressionPanelSubject.setExpression(theBean.getSubjectExpression());

    
    expressionPanelBody.setContext(exprContextWEO);
    expressionPanelBody.setExpression(theBean.getBodyExpression());
  }

  /**
   * Check the data in the UI components are valid before
   * applying changes to the bean instance.
   */
  public boolean canClose()
  {
    // If any panel fails to parse, false is returned and nothing is written to the bean.
    if (!contentPane.parseAll())
      return false;

    // The panels' expressions replace the bean's own objects rather than updating them.
    theBean.setVarNameExpr(choiceIDName.getExpression());
    theBean.setSubjectExpression(expressionPanelSubject.getExpression());
    theBean.setBodyExpression(expressionPanelBody.getExpression());

    return true;
  }

  /* (non-Javadoc)
   * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getHelpTag()
   */
  public String getHelpTag()
  {
    return helpTag;
  }
}
