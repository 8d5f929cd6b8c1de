/*
 * Swing editor for a connect step bean. It offers contact-typed and User-typed workflow variables
 * in two combo boxes, plus a timeout expression panel, all on a single General tab. setObject must
 * be called first: it binds the bean, fills the lists from the bean's workflow context and shows
 * the bean's current values. canClose validates the expressions and requires a resource variable
 * before it writes all three values back to the bean, so a rejected close leaves the bean
 * unchanged.
 */
package com.cisco.wf.steps.iaq;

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
import java.awt.Toolkit;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ConnectStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels
{
  protected ConnectStep theBean;
  private static final String helpTag = "ConnectStep";
  protected transient Log log = Log.getLog("STEPS_IPCC_EXP");
  private final JComboBox contactChoice = new JComboBox();
  private final JComboBox rsrcIDChoice = new JComboBox();

  /**
   * The timeout is checked with the step's integer validator; the constructor adds the ten fixed
   * values 1 to 10 as quick choices.
   */
  private final ExpressionPanel ringTimeExprPanel = new ExpressionPanel("Timeout", ConnectStep.getIntegerValidator());
  private final ExpressionContainer contentPane;

  
  public ConnectStepCustomizer()
  {
    super(new BorderLayout());
    new JLabel("Contact:").setLabelFor(this.contactChoice);

    new JLabel("Resource Selected:").setLabelFor(this.rsrcIDChoice);
    
    this.ringTimeExprPanel.addItems(new Object[] { new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(6), new Integer(7), new Integer(8) , new Integer(9), new Integer(10) });
    // canClose calls this container's parseAll to validate every wrapped component before anything
    // is written to the bean.
    this.contentPane = new ExpressionContainer(new JComponent[] { this.contactChoice, this.rsrcIDChoice, this.ringTimeExprPanel });
    JTabbedPane tab = new JTabbedPane();
    add(tab);

    tab.addTab("General", this.contentPane);
  }
  
  public void setObject(Object bean)
  {
    this.theBean = ((ConnectStep)bean);
    WFContextDefinition context = getContext();
    // Without a workflow or context definition there are no variables to list, so the combo boxes
    // stay empty and the expression panel gets no context.
    if (context == null) return;
    ExpressionContext exprContext = new WFExpressionContext(context);
    

    // The first entry stands for the triggering contact. Only contact-typed variables follow it.
    this.contactChoice.addItem("--Triggering Contact--");
    String[] contactNameList = this.theBean.getVariableNamesFromContext(ConnectStep.CONTACT_TYPE);
    for (int m = 0; m < contactNameList.length; m++) {
    	this.contactChoice.addItem(contactNameList[m]);
    }
    
    // Only User variables are offered as the selected resource.
    String [] tmpList =this.theBean.getVariableNamesFromContext(ConnectStep.USER_TYPE);

    // This empty first entry is selected by default, and canClose rejects it, so a real User
    // variable has to be chosen.
    this.rsrcIDChoice.addItem("");
    for (int i = 0; i < tmpList.length; i++) {
    	this.rsrcIDChoice.addItem(tmpList[i]);
    }

    
    // On a non-editable combo box, a stored name that is not in the list leaves the first entry
    // selected. For example, a new bean whose rsrcVar is null keeps the empty resource entry.
    this.contactChoice.setSelectedItem(this.theBean.getContactVarName());
    this.rsrcIDChoice.setSelectedItem(this.theBean.rsrcVar);
        this.ringTimeExprPanel.setContext(exprContext);
        this.ringTimeExprPanel.setExpression(this.theBean.getRingTimeExpr());
  }
  
  public boolean canClose()
  {
    if (!this.contentPane.parseAll()) {
      return false;
    }
    String  rsrcVar = (String)this.rsrcIDChoice.getSelectedItem();
    // This check runs only after expression parsing succeeds. An empty name blocks closing, beeps,
    // shows an error dialog and moves focus back to the field.
    if (rsrcVar.length()<=0) {
    	
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(this, "Please select a variable into the Resource Selected field.", "No Resource Selected Variable", 0);
        this.rsrcIDChoice.requestFocus();
        return false;
    }
    theBean.rsrcVar=rsrcVar;
 
    theBean.setRingTimeExpr(this.ringTimeExprPanel.getExpression());

    
    theBean.setContactVarName((String)this.contactChoice.getSelectedItem());
    return true;
  }
  
  public String getHelpTag()
  {
    return "ConnectStep";
  }
  
  WFContextDefinition getContext()
  {
    WFWorkflow container = this.theBean.getContainer();
    if (container == null) return null;
    WFContextDefinition context = container.getContextDefinition();
    if (context == null) return null;
    return context;
  }
}
