/*
 * A Swing editor for an AttachToEMailStep, with one "General" tab holding two parts. One is a
 * combo box of the context variables whose type is Contact, sorted by name; the other is a
 * two-column expression table of attachment names and documents. setObject must be called first:
 * it binds the bean, fills the combo and loads the bean's arrays into the table. canClose parses
 * all expressions and requires a contact, and only then writes the choices back into the bean.
 * Name expressions use the same validator and empty-string vetoer as the step.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.config.Config;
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

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 *  Attach To eMail Customizer
 *
 *
 */
public class AttachToEMailStepCustomizer extends JPanel implements Customizer,
                                                                   ExtendedCustomizerUI, Mnemonics,
                                                                   Constants, LogLevels
{
  private static final String helpTag = "attachtoemail";

  // expression properties
  //
  private static Properties nameProperties = null;

  static Properties getNameProperties()
  {
    // On a load failure the field stays null, so each later call tries to load it again.
    if (nameProperties == null) {
      try {
        // retrieve the properties for the attachment name
        nameProperties = Config.getTempProperties("AttachmentNames.properties");
      }
      catch (Exception e) {}
    }

    return nameProperties;
  }

  private AttachToEMailStep theBean;

  protected transient Log log = Log.getLog("STEPS_EMAIL");

  private final JComboBox choiceIDName = new JComboBox();
  /**
   * Column 0 holds names and column 1 holds documents, matching the indexes used in setObject and
   * canClose.
   */
  private final ExpressionTable multiListAttachDocs = new ExpressionTable("Attachment", false);
  private final ExpressionContainer contentPane;

  public AttachToEMailStepCustomizer()
  {
    super(new BorderLayout(  ));

    // set labels
    //
    JLabel choiceIDNameLabel = new JLabel("eMail Contact:");
    choiceIDNameLabel.setLabelFor(choiceIDName);

    // var name panel
    ExpressionPanel name = new ExpressionPanel("Name", AttachToEMailStep.getNameValidator(), getNameProperties());
    // The name column gets the same vetoer as the step, so an empty name fails in the editor as it
    // does in the step.
    name.getExpression().addVetoer(AttachToEMailStep.getEmptyStringVetoer());

    multiListAttachDocs.addColumn(new ExpressionTable.Column(name));

    // document panel
    ExpressionPanel doc = new ExpressionPanel("Document", AttachToEMailStep.getDocValidator());
    multiListAttachDocs.addColumn(new ExpressionTable.Column(doc));

    // parseAll in canClose checks the expressions of both components held by this container.
    contentPane = new ExpressionContainer(new JComponent[] { choiceIDName,
                                                           multiListAttachDocs});

    JTabbedPane tab = new JTabbedPane(  );
    add(tab);
    tab.addTab("General", contentPane);
  }

  public void setObject(Object bean)
  {
    theBean = (AttachToEMailStep)bean;

    WFContextDefinition context = getContext();
    ExpressionContext exprContext = new WFExpressionContext(context);

    // Null when the bean has no container or context, in which case the combo stays empty.
    String[] tempNames = getVariableNamesFromContext();
    for (int ii = 0; tempNames != null && ii < tempNames.length; ii++)
    {
      choiceIDName.addItem(tempNames[ii]);
    }

    String IDName = theBean.getVarNameField();
    if ( (IDName != null) && (IDName.length() > 0))
    {
      // A non-editable combo ignores a name that is not in its list, leaving the current
      // selection.
      choiceIDName.setSelectedItem(IDName);
    }
    else
    {
      // Clears the selection that adding the first item sets by default, so canClose makes the
      // user choose a contact.
      choiceIDName.setSelectedIndex( -1);
    }

    multiListAttachDocs.setContext(exprContext);
    multiListAttachDocs.setExpressionsAt(theBean.getNames(), 0);
    multiListAttachDocs.setExpressionsAt(theBean.getDocs(), 1);
  }    // end setObject

  public boolean canClose() {
    // Returns before touching the bean, so a failed parse leaves the step unchanged.
    if (!contentPane.parseAll()) {
      return false;
    }

    String IDName = (String) choiceIDName.getSelectedItem();

    if ( (IDName == null) || (IDName.length() == 0)) {
      invokeMessageBox("Invalid Entry!",
                       "Please select an eMail Contact.");
      choiceIDName.requestFocus();
      return false;
    }

    // The bean is updated only after every check has passed.
    theBean.setVarNameField(IDName);
    theBean.setNames(multiListAttachDocs.getExpressionsAt(0));
    theBean.setDocs(multiListAttachDocs.getExpressionsAt(1));
    return true;
  }

  public String getHelpTag() {
    return helpTag;
  }

  public WFContextDefinition getContext()
  {
    WFWorkflow container = theBean.getContainer();

    // Null when the step is not yet in a workflow.
    if (container == null) {
      return null;
    }

    WFContextDefinition context = container.getContextDefinition();

    return context;
  }    // End method

  public void invokeMessageBox(String title, String message)
  {
    // Beeps, then shows a modal error dialog over this panel.
    java.awt.Toolkit.getDefaultToolkit().beep();

    JOptionPane.showMessageDialog(this,
                                  message,
                                  title,
                                  JOptionPane.ERROR_MESSAGE);
  }

  private String[] getVariableNamesFromContext()
  {
    WFWorkflow container = theBean.getContainer();

    if (container == null) {
      return null;
    }

    WFContextDefinition context = container.getContextDefinition();

    if (context == null) {
      return null;
    }

    // Returns null when there is no container or context; otherwise it returns the names of
    // variables whose type name equals the Contact class name exactly, with case counted, in
    // sorted order.
    Enumeration nameEnum = context.getNames();

    // Create a Vector to fill with the sorted objects.
    //
    Vector resultArray = new Vector();

    while (nameEnum.hasMoreElements()) {
      // Insertion sort: each new name goes before the first listed name that compares greater with
      // String.compareTo, or at the end. For example, with [a, c] and new "b", "c" is the first
      // greater name, so the result is [a, b, c].
      Enumeration resultEnum = resultArray.elements();
      Object newElement = nameEnum.nextElement();

      String VAR_TYPE = context.getTypeName( (String) newElement);
      if (VAR_TYPE.equals("com.cisco.contact.Contact")) {
        // insertion sort that uses the string representations of the object to
        // determine the ordering
        //
        int index = 0;
        boolean foundIndex = false;
        while (resultEnum.hasMoreElements()) {
          Object resultElement = resultEnum.nextElement();
          String newString = new String(newElement.toString());
          String resultString = new String(resultElement.toString());

          if (newString.compareTo(resultString) < 0) {
            // The index comes from indexOf on the matched element, which gives its position in the
            // sorted list.
            index = resultArray.indexOf(resultElement);
            foundIndex = true;
            break;
          }
        }

        if (foundIndex) {
          resultArray.insertElementAt(newElement, index);
        } else {
          resultArray.addElement(newElement);
        }
      }
    }    // end while

    // Frees the spare capacity before the names are copied into an array of the exact size.
    resultArray.trimToSize();

    String[] result = new String[resultArray.size()];

    resultArray.copyInto(result);

    return result;
  }    // end getVariableNamesFromContext
}    // end class
