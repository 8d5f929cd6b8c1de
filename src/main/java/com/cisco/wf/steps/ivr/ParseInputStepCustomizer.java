/*
 * Swing editor for a ParseInputStep, with its fields spread over four tabs: General, Prompt, Input
 * and Filter. setObject must run first: it stores the bean and copies its values into the widgets,
 * using expression contexts and contact variables taken from the bean's workflow. canClose then
 * parses every tab and writes all values back to the bean in one pass, but only when everything is
 * valid. The bean reference set by setObject is shared by both methods and by the context lookups.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.contact.Contact;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.DigitGroup;
import com.cisco.swing.JBooleanField;
import com.cisco.swing.JDigitKeypad;
import com.cisco.swing.JDigitList;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ParseInputStepCustomizer extends JPanel
  implements Customizer, ExtendedCustomizerUI
{
  static final String NONE = "None";
  private static final String helpTag = "parseinput";
  protected ParseInputStep theBean;
  private final JComboBox contactChoice = new JComboBox();
  /**
   * The result variable is checked with the string-variable validator, and its button is hidden in
   * the constructor.
   */
  private final ExpressionPanel inputVarChoice = new ExpressionPanel("Result Digit String", ParseInputStep.getStringVarValidator());
  private final JBooleanField InterruptRadioBtn = new JBooleanField();
  private final ExpressionPanel promptExprPanel = new ExpressionPanel("Prompt", ParseInputStep.getPromptValidator());

  private final JBooleanField bargeInRadioButton = new JBooleanField();

  private final JBooleanField COPERadioButton = new JBooleanField();

  private final ExpressionPanel inputLengthField = new ExpressionPanel("Input Length", ParseInputStep.getIntegerValidator());

  private final JDigitList terminatingKeyChoice = new JDigitList("#*N");
  private final JDigitList cancelKeyChoice = new JDigitList("*#N");

  private final ExpressionPanel maxRetriesChoice = new ExpressionPanel("Maximum Retries", ParseInputStep.getIntegerValidator());

  private final ExpressionPanel initialTimeoutChoice = new ExpressionPanel("Initial Timeout", ParseInputStep.getIntegerValidator());

  private final ExpressionPanel interdigitTimeoutChoice = new ExpressionPanel("Interdigit Timeout", ParseInputStep.getIntegerValidator());

  private final JBooleanField FlushInputRadioBtn = new JBooleanField();

  private final JBooleanField ClrBufRadioBtn = new JBooleanField();
  private final JDigitKeypad filter = new JDigitKeypad();
  private final ExpressionContainer contentPane;
  private final ExpressionContainer promptPane;
  private final ExpressionContainer inputPane;
  private final ExpressionContainer filterPane;

  public ParseInputStepCustomizer()
  {
    super(new BorderLayout());

    // These labels are never added to the layout. setLabelFor only records each label on its
    // component's labeledBy client property.
    new JLabel("Contact:").setLabelFor(this.contactChoice);
    new JLabel("Interruptible:").setLabelFor(this.InterruptRadioBtn);
    new JLabel("Barge In:").setLabelFor(this.bargeInRadioButton);
    new JLabel("Continue On Prompt Errors:").setLabelFor(this.COPERadioButton);

    new JLabel("Terminating Digit:").setLabelFor(this.terminatingKeyChoice);
    new JLabel("Cancel Digit:").setLabelFor(this.cancelKeyChoice);

    new JLabel("Flush Input Buffer:").setLabelFor(this.FlushInputRadioBtn);

    new JLabel("Clear Input Buffer On Retry:").setLabelFor(this.ClrBufRadioBtn);
    new JLabel("Digits Filter:").setLabelFor(this.filter);



    this.inputVarChoice.setButtonVisible(false);

    // The same 0–8 preset array is given to both timeout panels. Retries get their own 0–5 list.
    Object[] timeoutItems = { Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8) };

    this.initialTimeoutChoice.addItems(timeoutItems);
    this.interdigitTimeoutChoice.addItems(timeoutItems);
    this.maxRetriesChoice.addItems(new Object[] { Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5) });

    DigitGroup dg = new DigitGroup();
    dg.add(this.filter);
    dg.add(this.terminatingKeyChoice);
    dg.add(this.cancelKeyChoice);

    // Each ExpressionContainer holds the components of one tab, and canClose parses each container
    // as a unit.
    this.contentPane = new ExpressionContainer(new JComponent[] { this.contactChoice, this.InterruptRadioBtn, this.inputVarChoice });

    this.promptPane = new ExpressionContainer(new JComponent[] { this.promptExprPanel, this.bargeInRadioButton, this.COPERadioButton });

    this.inputPane = new ExpressionContainer(new JComponent[] { this.initialTimeoutChoice, this.interdigitTimeoutChoice, this.maxRetriesChoice, this.FlushInputRadioBtn, this.ClrBufRadioBtn });

    this.filterPane = new ExpressionContainer(new JComponent[] { this.inputLengthField, this.filter, this.terminatingKeyChoice, this.cancelKeyChoice });

    JTabbedPane tab = new JTabbedPane();
    add(tab);

    tab.addTab("General", this.contentPane);
    tab.addTab("Prompt", this.promptPane);
    tab.addTab("Input", this.inputPane);
    tab.addTab("Filter", this.filterPane);
  }

  /**
   * The four parseAll calls short-circuit, so once one tab fails, the later tabs are not parsed
   * and false is returned. The bean is changed only on the path that returns true.
   */
  public boolean canClose()
  {
    if ((this.contentPane.parseAll()) && (this.promptPane.parseAll()) && (this.inputPane.parseAll()) && (this.filterPane.parseAll()))
    {
      String contactName = (String)this.contactChoice.getSelectedItem();

      // The empty string is the blank entry that setObject appends to the contact list. Choosing
      // it is refused and focus goes back to the combo.
      if (contactName.equals("")) {
        invokeMessageBox("Contact Variable", "Please select an contact variable.");

        this.contactChoice.requestFocus();
        return false;
      }

      // All setters run only after every pane has parsed and a contact is chosen, so a rejected
      // close never leaves the bean half-updated.
      this.theBean.setContactVarName(contactName);
      this.theBean.setInputVariable(this.inputVarChoice.getExpression());
      this.theBean.setInputLengthExpr(this.inputLengthField.getExpression());
      this.theBean.setTerminatingKey(this.terminatingKeyChoice.getValue());
      this.theBean.setCancelKey(this.cancelKeyChoice.getValue());
      this.theBean.setPromptExpr(this.promptExprPanel.getExpression());
      this.theBean.setMaxNumRetriesExpr(this.maxRetriesChoice.getExpression());
      this.theBean.setInitialTimeoutExpr(this.initialTimeoutChoice.getExpression());
      this.theBean.setInterdigitTimeoutExpr(this.interdigitTimeoutChoice.getExpression());

      this.theBean.setFlushInputBufferFlag(this.FlushInputRadioBtn.getValue());
      this.theBean.setInterruptibleFlag(this.InterruptRadioBtn.getValue());
      this.theBean.setBargeIn(this.bargeInRadioButton.getValue());
      this.theBean.setContinueOnPromptErrors(this.COPERadioButton.getValue());
      this.theBean.setClearDTMFBufferFlag(this.ClrBufRadioBtn.getValue());
      this.theBean.setFilter(this.filter.getValue());

      return true;
    }
    return false;
  }

  /**
   * If the bean has no container or context definition, this returns right after storing the bean,
   * and every widget keeps its constructor state.
   */
  public void setObject(Object bean)
  {
    this.theBean = ((ParseInputStep)bean);
    WFContextDefinition context = getContextDefinition();
    if (context == null) {
      return;
    }
    ExpressionContext exprContext = new WFExpressionContext(context);
    // The prompt panel alone gets the context built with an explicit null second argument. All the
    // other expression panels share the single-argument context.
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

    // The sorted contact variable names come first, followed by the triggering-contact entry and
    // the blank entry, so those two always sit at the end of the list.
    String[] variableNames = getContactVariableNamesFromContext();
    if (variableNames != null) {
      for (int i = 0; i < variableNames.length; i++) {
        this.contactChoice.addItem(variableNames[i]);
      }
    }
    this.contactChoice.addItem("--Triggering Contact--");
    this.contactChoice.addItem("");

    // The combo is not editable, so a stored name missing from the list leaves the current
    // selection unchanged.
    this.contactChoice.setSelectedItem(this.theBean.getContactVarName());

    this.promptExprPanel.setContext(exprContextWEO);
    this.promptExprPanel.setExpression(this.theBean.getPromptExpr());

    this.inputVarChoice.setContext(exprContext);
    this.inputVarChoice.setExpression(this.theBean.getInputVariable());

    this.inputLengthField.setContext(exprContext);
    this.inputLengthField.setExpression(this.theBean.getInputLengthExpr());

    this.initialTimeoutChoice.setContext(exprContext);
    this.initialTimeoutChoice.setExpression(this.theBean.getInitialTimeoutExpr());

    this.interdigitTimeoutChoice.setContext(exprContext);
    this.interdigitTimeoutChoice.setExpression(this.theBean.getInterdigitTimeoutExpr());

    this.maxRetriesChoice.setContext(exprContext);
    this.maxRetriesChoice.setExpression(this.theBean.getMaxNumRetriesExpr());

    this.filter.setValue(this.theBean.getFilter());
    this.terminatingKeyChoice.setValue(this.theBean.getTerminatingKey());
    this.cancelKeyChoice.setValue(this.theBean.getCancelKey());
    this.FlushInputRadioBtn.setValue(this.theBean.getFlushInputBufferFlag());
    this.InterruptRadioBtn.setValue(this.theBean.getInterruptibleFlag());

    this.bargeInRadioButton.setValue(this.theBean.getBargeIn());

    this.COPERadioButton.setValue(this.theBean.getContinueOnPromptErrors());

    this.ClrBufRadioBtn.setValue(this.theBean.getClearDTMFBufferFlag());
  }

  /**
   * Collects the names of context variables whose type is Contact or a subtype, sorted by
   * insertion. It returns null when the bean has no container or the container has no context
   * definition, and an empty array when no variable matches. For example, contact names arriving
   * as "b", "a", "c" give [b], then [a,b] because "a" sorts before "b", then [a,b,c] because "c"
   * is not smaller than any entry and is appended.
   */
  String[] getContactVariableNamesFromContext()
  {
    WFWorkflow container = this.theBean.getContainer();
    if (container == null) {
      return null;
    }

    WFContextDefinition context = container.getContextDefinition();
    if (context == null) {
      return null;
    }

    Enumeration nameEnum = context.getNames();
    Vector resultArray = new Vector();
    while (nameEnum.hasMoreElements()) {
      // A fresh enumeration of the partial result is taken on each pass, so every scan sees the
      // previous insertions.
      Enumeration resultEnum = resultArray.elements();
      Object newElement = nameEnum.nextElement();

      if (Contact.class.isAssignableFrom(context.getType((String)newElement))) {
        int index = 0;
        boolean foundIndex = false;
        while (resultEnum.hasMoreElements()) {
          Object resultElement = resultEnum.nextElement();
          String newString = new String(newElement.toString());
          String resultString = new String(resultElement.toString());

          // The strict less-than means a name equal to an existing entry is placed after it rather
          // than before, so duplicates are kept.
          if (newString.compareTo(resultString) < 0) {
            index = resultArray.indexOf(resultElement);
            foundIndex = true;
            break;
          }
        }

        if (foundIndex) {
          // The name is inserted before the first existing entry that sorts after it. When no
          // entry sorts after it, the name is appended at the end.
          resultArray.insertElementAt(newElement, index);
        }
        else
          resultArray.addElement(newElement);
      }
    }
    resultArray.trimToSize();

    String[] result = new String[resultArray.size()];
    resultArray.copyInto(result);
    return result;
  }

  /**
   * Performs the same container and context lookup as the start of
   * getContactVariableNamesFromContext, returning null at either missing step.
   */
  private WFContextDefinition getContextDefinition()
  {
    WFWorkflow container = this.theBean.getContainer();

    if (container == null) {
      return null;
    }
    WFContextDefinition context = container.getContextDefinition();
    if (context == null) {
      return null;
    }

    return context;
  }

  private void invokeMessageBox(String title, String msg)
  {
    Toolkit.getDefaultToolkit().beep();
    // Type 0 is JOptionPane.ERROR_MESSAGE. The dialog is modal and centred on this panel, and the
    // beep plays before it opens.
    JOptionPane.showMessageDialog(this, msg, title, 0);
  }

  /**
   * Returns the same literal that the helpTag constant holds.
   */
  public String getHelpTag()
  {
    return "parseinput";
  }
}
