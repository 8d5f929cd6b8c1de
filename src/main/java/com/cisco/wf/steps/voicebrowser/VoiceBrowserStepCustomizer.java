package com.cisco.wf.steps.voicebrowser;

import com.cisco.config.Config;
import com.cisco.contact.Contact;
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

import java.awt.Toolkit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Customizer provides the GUI to configure the Voice Browser step: the contact, the interruptibility, the VXML
 * document, and the &lt;exit&gt; attributes (expr and namelist). Whenever the bean is customized, the setObject method
 * is called which passes the bean to this Customizer so that it knows the bean to be customized; canClose validates
 * the input and stores it back into the bean.
 */

public class VoiceBrowserStepCustomizer extends AbstractIoStepCustomizer implements ExtendedCustomizerUI {
  private static Properties retParamNameProperties = null;

  static Properties getRetParamNameProperties() {
    // A failed load leaves the field null, so the next call tries again. Until then the Name
    // column gets null properties.
    if (retParamNameProperties == null) {
      // names offered for the <namelist> parameters
      try {
        retParamNameProperties = Config.getProperties("namelistVarNames.properties"); //$NON-NLS-1$
      } catch (Exception e) {
        // ignored; the properties stay null and loading is tried again on the next call
      }
    }
    return retParamNameProperties;
  }

  protected VoiceBrowserStep theBean; // A referenced step
  // help tag for online help
  private final static String helpTag = "VoiceBrowser";

  // GUI components
  private final JComboBox contactChoice = new JComboBox(); // :Contact

  // :Interruptibility
  private final JBooleanField cbInterruptible = new JBooleanField();
  private final JBooleanField cbContinue = new JBooleanField();

  private final ExpressionPanel urlDocExprPanel = new ExpressionPanel("VXML Document", VoiceBrowserStep
      .getDocValidator());

  private final ExpressionTable namelist = new ExpressionTable("<namelist> Variable");

  private final ExpressionPanel exprChoice = new ExpressionPanel("<expr>", VoiceBrowserStep.getStringVarValidator());

  private final ExpressionContainer contentPane;
  private final ExpressionContainer promptPane;
  private final ExpressionContainer exitPane;

  public VoiceBrowserStepCustomizer() {
    // These labels will be used with accessibility tools
    JLabel label = new JLabel("Contact:");
    label.setLabelFor(contactChoice);

    label = new JLabel("Interruptible:");
    label.setLabelFor(cbInterruptible);

    label = new JLabel("Continue On Prompt Errors:");
    label.setLabelFor(cbContinue);
    // always set and not editable
    cbContinue.setEnabled(false);

    exprChoice.setButtonVisible(false);

    ExpressionPanel name = new ExpressionPanel("Name", VoiceBrowserStep.getParmNameValidator(),
        getRetParamNameProperties());

    name.getExpression().addVetoer(VoiceBrowserStep.getParmNameVetoer());
    name.setButtonVisible(false);

    ExpressionPanel var = new ExpressionPanel("Script Variable", VoiceBrowserStep.getParmVarValidator());
    var.setButtonVisible(false);

    namelist.addColumn(new ExpressionTable.Column(name));
    namelist.addColumn(new ExpressionTable.Column(var));

    // Create panels for the tabs
    contentPane = new ExpressionContainer(new JComponent[] { contactChoice, cbInterruptible, urlDocExprPanel });

    promptPane = new ExpressionContainer(new JComponent[] { cbContinue, null });

    exitPane = new ExpressionContainer(new JComponent[] { exprChoice, namelist });

    JTabbedPane tab = new JTabbedPane();
    this.add(tab);
    tab.addTab("General", contentPane);
    tab.addTab("<exit> Attributes", exitPane);
    tab.addTab("Prompt", promptPane);
  }

  public void setObject(Object bean) {
    theBean = (VoiceBrowserStep) bean;
    WFContextDefinition context = getContext();
    // With no context the combo box stays empty, so canClose keeps rejecting until a contact can
    // be chosen.
    if (context == null) {
      return;
    }
    // create two types of expression contexts
    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

    // Update the GUI with the contents of the passed step...
    String[] variableNames = getVariableNamesFromContext();

    // Retrieve all variable that describe a Contact.
    if (variableNames != null) {
      Class[] variableTypes = getVariableTypesFromContext();
      for (int i = 0; i < variableNames.length; i++) {
        // variableTypes[i] belongs to variableNames[i] only because both arrays come from the same
        // getNames() order.
        if (Contact.class.isAssignableFrom(variableTypes[i])) {
          // Items are appended and never cleared, so each call to setObject adds the entries
          // again.
          contactChoice.addItem(variableNames[i]);
        }
      }
    }
    // This entry is always offered. If it is picked, canClose stores this literal text as the
    // contact name.
    contactChoice.addItem("--Triggering Contact--");
    String contactVarName = theBean.getContactVarName();
    if (contactVarName == null || contactVarName.length() == 0) {
      // The model selects the first item added, so the selection is cleared here. That makes
      // canClose demand an explicit choice.
      contactChoice.setSelectedIndex(-1);
    } else {
      // A name that is not in the list leaves the selection unchanged, so the first entry stays
      // selected.
      contactChoice.setSelectedItem(contactVarName);
    }

    urlDocExprPanel.setContext(exprContext);
    urlDocExprPanel.setExpression(theBean.getUrlDocExpression());

    cbInterruptible.setValue(theBean.getInterruptible());
    // This is always true and canClose never writes it back to the bean.
    cbContinue.setValue(true);

    namelist.setContext(exprContext);
    // Column 0 holds the names and column 1 the variables, matching the indices read back in
    // canClose.
    namelist.setExpressionsAt(theBean.getReturnParamNames(), 0);
    namelist.setExpressionsAt(theBean.getReturnParamVars(), 1);

    exprChoice.setContext(exprContextWEO);
    exprChoice.setExpression(theBean.getExprVar());
  }

  // access the workflow containers context; null if there is no container or no context.
  WFContextDefinition getContext() {
    // theBean must be set first. setObject assigns it before calling this method.
    WFWorkflow ctnr = theBean.getContainer();
    if (ctnr == null) {
      return null;
    }
    WFContextDefinition context = ctnr.getContextDefinition();
    if (context == null) {
      return null;
    }
    return context;
  }

  /**
   * Validate all expressions on OK. Also require a contact variable to be selected before the values are stored in
   * the bean.
   */
  public boolean canClose() {
    // && stops at the first pane that fails, so later panes are not parsed in that pass.
    if (!(contentPane.parseAll() && promptPane.parseAll() && exitPane.parseAll())) { // parse all fields
      return false;
    }
    // No selection is mapped to "", so one length check covers both no selection and an empty
    // item.
    String contactVarName = (contactChoice.getSelectedIndex() != -1) ? (String) contactChoice.getSelectedItem() : "";
    if (contactVarName.length() == 0) {
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(this, "Please select contact variable.", "Contact", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The bean is changed only after every check has passed. Returning false leaves it untouched.
    theBean.setContactVarName(contactVarName);
    theBean.setUrlDocExpression(urlDocExprPanel.getExpression());

    theBean.setInterruptible(cbInterruptible.getValue());

    theBean.setReturnParamNames(namelist.getExpressionsAt(0));
    theBean.setReturnParamVars(namelist.getExpressionsAt(1));
    theBean.setExprVar(exprChoice.getExpression());

    return true;
  }

  public String getHelpTag() {
    return helpTag;
  }
}
