/*
 * Swing editor for the HTTP forward step, with a "General" tab holding a contact chooser and a URI
 * path expression, and a parameters tab holding a two-column key/value expression table. setObject
 * loads the bean's values into the widgets and must be called before canClose or getContext,
 * because both use theBean. canClose validates the selection and parses every expression before it
 * writes anything back, so a rejected close leaves the bean unchanged.
 */
package com.cisco.wf.steps.http;

import com.cisco.config.Config;
import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.Toolkit;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ApplyJSPCustomizer
    extends JPanel
    implements Customizer, ExtendedCustomizerUI,
               Mnemonics, Constants, LogLevels
{
  /**
   * Loaded from configuration on first use. A load failure is swallowed and leaves the value null,
   * so the next call tries to load it again.
   */
  private static Properties parmKeysProperties = null;
  static Properties getParmKeysProperties()
  {
    if (parmKeysProperties == null)
    {
      try { parmKeysProperties =
            Config.getProperties("HttpParmKeys.properties"); }
      catch (Exception e) { ; }
    }
    return parmKeysProperties;
  }
    
  /**
   * Returned by getHelpTag.
   */
  private static final String HELPTAG = "sendjsp";
  /**
   * Set by setObject; getContext and canClose depend on it being set.
   */
  protected ApplyJSP     theBean;
  /**
   * transient, so the log is not part of the serialized customizer.
   */
  protected transient Log log;

  /**
   * Filled in setObject with the triggering-contact entry followed by the contact variable names.
   */
  private final JComboBox contactChoice = new JComboBox();
  
  private final ExpressionPanel templateExpressionPanel
    = new ExpressionPanel("URI Path", ApplyJSP.getURIValidator());

  private final ExpressionTable paramList
    = new ExpressionTable("Parameter");
  
  //-- construction ----------------------------------------------------
  
  private final ExpressionContainer contentPane;
  private final ExpressionContainer parmPane;

  /**
   * Customizer constructor.
   * Adds validators and content to each panel
   */
  public ApplyJSPCustomizer()
  {
    log = Log.getLog(ApplyJSP.SUBFACILITYNAME);

    final JLabel contactChoiceLabel = new JLabel("Http Contact:");
    contactChoiceLabel.setLabelFor(contactChoice);

    /**
     * Parameter inputs
     */
    ExpressionPanel key = new ExpressionPanel("Key", 
                              ApplyJSP.getParmKeyValidator(),
                              getParmKeysProperties());
    key.setButtonVisible(false);
                              
    ExpressionPanel val = new ExpressionPanel("Value", 
                              ApplyJSP.getParmValValidator());

    ExpressionTable.Column kcol = new ExpressionTable.Column(key);
    // The vetoer is built from the key column, so key edits are checked against that column's
    // entries.
    key.addVetoer(new DuplicateExpressionPanelVetoer(kcol));
    paramList.addColumn(kcol);
    // The key column is added first, so keys live at column 0 and values at column 1, the indices
    // used by setObject and canClose.
    paramList.addColumn(new ExpressionTable.Column(val));

    //-- each panel ------------------------------------------------
    contentPane = new ExpressionContainer(
        new JComponent[]{contactChoice, templateExpressionPanel});
    parmPane = new ExpressionContainer(
        new JComponent[]{paramList, null});
    
    //-- customizer master pane ------------------------------------
    JTabbedPane tab = new JTabbedPane();
    add(tab);
    tab.addTab("General", contentPane);
    tab.addTab("\"parameters\" Map", parmPane);
  }

  /**
   * Set the customized object.
   *
   * @param bean - the object to be customized
   */
  public void setObject(Object bean)
  {
    // Any bean other than an ApplyJSP throws ClassCastException.
    theBean = (ApplyJSP) bean;

    ExpressionContext exprContext = new WFExpressionContext(getContext());

    // This entry must match the sentinel string that ApplyJSP checks.
    contactChoice.addItem("--Triggering Contact--");
    String[] contactVariableNames =
        theBean.getVariableNamesFromContext(ApplyJSP.CONTACT_TYPE);
    if (contactVariableNames != null)
    {
      for (int i = 0; i < contactVariableNames.length; i++)
        contactChoice.addItem(contactVariableNames[i]);
    }
    // The combo box is not editable, so a stored name missing from the list leaves the first item,
    // the triggering contact, selected.
    contactChoice.setSelectedItem(theBean.getContactVarName());

    templateExpressionPanel.setContext(exprContext);
    templateExpressionPanel.setExpression(theBean.getTemplateExpression());

    paramList.setContext(exprContext);
    // The keys go to column 0 and the values to column 1, matching the column order set up in the
    // constructor.
    paramList.setExpressionsAt(theBean.getParmKeys(), 0);
    paramList.setExpressionsAt(theBean.getParmVals(), 1);
  }

  public String getHelpTag()
  {
    return HELPTAG;
  }
  
  /**
   * Returns the context for this customizer.
   */
  WFContextDefinition getContext()
  {
    // Returns null when the bean has no container or the container has no context definition.
    WFWorkflow container = theBean.getContainer();
    if (container == null) return null;
    WFContextDefinition context = container.getContextDefinition();
    if (context == null) return null;
    return context;
  }

  /**
   * Validate customizer data each time the user presses OK
   * to close the customizer.
   */
  public boolean canClose()
  {
    String contactVarName = (String) contactChoice.getSelectedItem();

    if ((contactVarName == null) ||
        contactVarName.equals(""))
    {
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(this,
          "Please select a contact variable",
          "No Contact Variable Selected",
          JOptionPane.ERROR_MESSAGE);
      contactChoice.requestFocus();
      return false;
    }
    // Both panes are parsed before any setter runs, so a failed parse returns false without
    // changing the bean.
    if (!contentPane.parseAll())
    return false;
    
    if (!parmPane.parseAll())
    return false;

    // Copies the widget values into the bean only after every check has passed.
    theBean.setContactVarName(contactVarName);
    theBean.setTemplateExpression(templateExpressionPanel.getExpression());
    theBean.setParmKeys(paramList.getExpressionsAt(0));
    theBean.setParmVals(paramList.getExpressionsAt(1));
    return true;
  }
}
