/*
 * Swing editor for the Trigger Application step, with a General tab for the name, language and
 * timeout panels and the two flags, and a Context tab for a two-column name and value table.
 * setObject binds the panels to the step's expressions and the workflow's context definition, and
 * canClose writes the edited values back only when both tabs parse. The panels reuse the step's
 * shared validators and vetoer, so the editor accepts the same expressions the step checks.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.config.Config;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * GUI customizer for the Trigger Application step.
 */
public class TriggerApplicationStepCustomizer
  extends JPanel 
  implements Customizer, ExtendedCustomizerUI 
{
  
  private final static String helpTag = "TriggerApplicationStep";
  

  /**
   * Loaded once from TriggerContextNames.properties. A load failure is swallowed and leaves it
   * null, so the next call tries again and the Name panel can receive null.
   */
  private static Properties ctxNameProperties = null;

  static Properties getCtxNameProperties () {
    if (ctxNameProperties == null) {
      try {
        ctxNameProperties = Config.getProperties("TriggerContextNames.properties");
      } catch (Exception e) {}
    }
    return ctxNameProperties;
  }

  /**
   * Set by setObject; canClose and getWFContextDefinition dereference it, so setObject must be
   * called first.
   */
  protected TriggerApplicationStep theBean;

  private final ExpressionContainer contentPane;
  private final ExpressionContainer contextPane;

  private final JBooleanField interruptButton = new JBooleanField();
  private final JBooleanField synchButton = new JBooleanField();

  private final ExpressionPanel appNameExprPanel = 
    new ExpressionPanel
      ("Application Name", TriggerApplicationStep.getAppNameValidator());
  private final ExpressionPanel localeExprPanel =
    new ExpressionPanel("Language", TriggerApplicationStep.getLocaleValidator());
  private final ExpressionPanel timeoutExprPanel = new ExpressionPanel("Timeout", TriggerApplicationStep.getTimeoutValidator());
  private final ExpressionTable context = new ExpressionTable("Parameter");
  
  public TriggerApplicationStepCustomizer () {
    super(new BorderLayout());

    new JLabel("Interruptible:").setLabelFor(interruptButton);
    new JLabel("Synchronous").setLabelFor(synchButton);

    contentPane = new ExpressionContainer
      (new JComponent[] {
        appNameExprPanel,
        localeExprPanel,
        timeoutExprPanel,
        synchButton, 
        interruptButton});
    // Name column: a constant String validator plus the non-empty vetoer, built with the
    // properties loaded above.
    ExpressionPanel name = new ExpressionPanel("Name", TriggerApplicationStep.getCtxNameValidator(), getCtxNameProperties());
    name.getExpression().addVetoer(TriggerApplicationStep.getCtxNameVetoer());
    name.setButtonVisible(false);
    ExpressionPanel val = new ExpressionPanel
      ("Value", TriggerApplicationStep.getCtxValueValidator());
    // Column 0 holds names and column 1 holds values; setObject and canClose rely on these
    // indices.
    context.addColumn(new ExpressionTable.Column(name));
    context.addColumn(new ExpressionTable.Column(val));
    contextPane = new ExpressionContainer(context);

    final JTabbedPane tab = new JTabbedPane();
    add(tab);
    tab.addTab("General", contentPane);
    tab.addTab("Context", contextPane);
  }
  

  public void setObject (Object bean) {

    theBean = (TriggerApplicationStep)bean;
    
    //Context

    WFContextDefinition ctx = getWFContextDefinition();
    // ctx is null when the step has no container, and that same value reaches every panel and the
    // table.
    ExpressionContext exprContext = new WFExpressionContext(ctx);

    appNameExprPanel.setContext(exprContext);
    appNameExprPanel.setExpression(theBean.getAppName());
    localeExprPanel.setContext(exprContext);
    localeExprPanel.setExpression(theBean.getLocale());
    timeoutExprPanel.setContext(exprContext);
    timeoutExprPanel.setExpression(theBean.getTimeout());
    
    synchButton.setValue(theBean.getSynchronous());
    interruptButton.setValue(theBean.getInterruptible());
    
    context.setContext(exprContext);
    // Fills the name column from the step's names and the value column from its values, each at
    // the same row index.
    context.setExpressionsAt(theBean.getContextAttributeNames(), 0);
    context.setExpressionsAt(theBean.getContextExpressions(), 1);
    
  }
  
  
 public boolean canClose () {

   // Both tabs are parsed before any setter runs, so a parse failure leaves the step unchanged and
   // returns false.
   if (contentPane.parseAll() && contextPane.parseAll()) {
      theBean.setAppName(appNameExprPanel.getExpression());
      theBean.setLocale(localeExprPanel.getExpression());
      theBean.setTimeout(timeoutExprPanel.getExpression());
      theBean.setSynchronous(synchButton.getValue());
      theBean.setInterruptible(interruptButton.getValue());
      // Names and values come from columns 0 and 1 of the same table, which keeps their row order
      // aligned.
      theBean.setContextAttributeNames(context.getExpressionsAt(0));
      theBean.setContextExpressions(context.getExpressionsAt(1));
      return true;
    } 
    return false;
  }
   
 public String getHelpTag(){ return helpTag; }

  /**
   * Returns null while the step is not yet in a workflow.
   */
  public WFContextDefinition getWFContextDefinition () {
    WFWorkflow container = theBean.getContainer();
    if (container == null)
      return null;
    return container.getContextDefinition();
  }


}
