/*
 * Editor panel for a redirect step, with one General tab that holds a contact selector and a URL
 * expression field. setObject loads the step's values into the controls, and canClose writes them
 * back only when every expression in the panel parses.
 */
package com.cisco.wf.steps.http;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RedirectStepCustomizer extends JPanel
  implements Customizer, ExtendedCustomizerUI
{
  protected RedirectStep theBean;
  private static final String helpTag = "httpredirect";
  private final JComboBox contactChoice;
  private final ExpressionPanel urlExprPanel;
  private final ExpressionContainer contentPane;

  public RedirectStepCustomizer()
  {
    super(new BorderLayout());

    this.contactChoice = new JComboBox();

    JLabel contactLabel = new JLabel("Http Contact:");
    contactLabel.setLabelFor(this.contactChoice);

    // Uses the same validator that the step uses in compile and preprocess.
    this.urlExprPanel = new ExpressionPanel("URL", RedirectStep.getStringValidator());

    this.contentPane = new ExpressionContainer(new JComponent[] { this.contactChoice, this.urlExprPanel });

    JTabbedPane tab = new JTabbedPane();
    add(tab);

    tab.addTab("General", this.contentPane);
  }

  public void setObject(Object bean)
  {
    this.theBean = ((RedirectStep)bean);

    // The triggering-contact entry always comes first, followed by every variable of the contact
    // type. Selecting the step's current name then picks the matching entry.
    this.contactChoice.addItem("--Triggering Contact--");
    String[] contactVariableNames = this.theBean.getVariableNamesFromContext(RedirectStep.CONTACT_TYPE);

    if (contactVariableNames != null) {
      for (int i = 0; i < contactVariableNames.length; i++) {
        this.contactChoice.addItem(contactVariableNames[i]);
      }
    }
    this.contactChoice.setSelectedItem(this.theBean.getContactVarName());

    WFContextDefinition context = getContext();
    // Without a workflow context the URL panel gets no context and no expression, though the
    // contact list is already filled.
    if (context == null) {
      return;
    }

    ExpressionContext exprContext = new WFExpressionContext(context);

    this.urlExprPanel.setContext(exprContext);

    this.urlExprPanel.setExpression(this.theBean.getUrlExpression());
  }

  WFContextDefinition getContext()
  {
    // Returns null when the step is not in a workflow or the workflow has no context definition.
    WFWorkflow container = this.theBean.getContainer();
    if (container == null) {
      return null;
    }
    WFContextDefinition context = container.getContextDefinition();
    if (context == null) return null;
    return context;
  }

  public boolean canClose()
  {
    // A parse failure keeps the panel open and leaves the step untouched, since values are copied
    // only after everything parses.
    if (!this.contentPane.parseAll()) {
      return false;
    }
    String contactVarName = (String)this.contactChoice.getSelectedItem();
    this.theBean.setContactVarName(contactVarName);

    this.theBean.setUrlExpression(this.urlExprPanel.getExpression());

    return true;
  }

  public String getHelpTag()
  {
    return "httpredirect";
  }
}
