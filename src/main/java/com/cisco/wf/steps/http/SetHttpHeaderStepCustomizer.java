/*
 * Editor for the step that sets HTTP headers and cookies. It has three tabs: General for the
 * contact, Headers with name and value columns, and Cookies with name, value and six hidden
 * attribute columns. setObject fills the controls from the step, and canClose checks and copies
 * them back. Both methods address columns by the position at which the constructor adds them, so
 * reordering columns there means changing every index. Name suggestions for both tables come from
 * property sets held by GetHttpHeaderStepCustomizer.
 */
package com.cisco.wf.steps.http;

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

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SetHttpHeaderStepCustomizer extends JPanel
  implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels
{
  private static final String HELPTAG = "sethttpsessioninfo";
  /**
   * Transient, and assigned in the constructor for the same STEPS_HTTP subfacility that
   * RedirectStep traces under.
   */
  protected transient Log log;
  protected SetHttpHeaderStep theBean;

  static Properties getHeaderNameProperties()
  {
    return GetHttpHeaderStepCustomizer.getHeaderNameProperties();
  }

  static Properties getCookieNameProperties() {
    return GetHttpHeaderStepCustomizer.getCookieNameProperties();
  }

  private final ExpressionTable headers = new ExpressionTable("Header");
  private final ExpressionTable cookies = new ExpressionTable("Cookie");
  private final JComboBox contactChoice;
  private final ExpressionContainer contentPane;
  private final ExpressionContainer headerPane;
  private final ExpressionContainer cookiePane;

  public SetHttpHeaderStepCustomizer()
  {
    super(new BorderLayout());
    this.log = Log.getLog("STEPS_HTTP");

    this.contactChoice = new JComboBox();

    JLabel contactLabel = new JLabel("Http Contact:");
    contactLabel.setLabelFor(this.contactChoice);

    this.contentPane = new ExpressionContainer(new JComponent[] { this.contactChoice });

    // Each name field carries the step's name vetoer on its expression and a
    // DuplicateExpressionPanelVetoer bound to its own column. The browse button is hidden.
    ExpressionPanel name = new ExpressionPanel("Name", SetHttpHeaderStep.getNameValidator(), getHeaderNameProperties());

    name.getExpression().addVetoer(SetHttpHeaderStep.getNameVetoer());
    name.setButtonVisible(false);
    ExpressionTable.Column col = new ExpressionTable.Column(name);
    name.addVetoer(new DuplicateExpressionPanelVetoer(col));

    ExpressionPanel val = new ExpressionPanel("Value", SetHttpHeaderStep.getStrEncValidator());

    this.headers.addColumn(col);
    this.headers.addColumn(new ExpressionTable.Column(val));
    this.headerPane = new ExpressionContainer(new JComponent[] { this.headers });

    name = new ExpressionPanel("Name", SetHttpHeaderStep.getNameValidator(), getCookieNameProperties());
    name.getExpression().addVetoer(SetHttpHeaderStep.getNameVetoer());
    name.setButtonVisible(false);
    val = new ExpressionPanel("Value", SetHttpHeaderStep.getStrEncValidator());
    col = new ExpressionTable.Column(name);
    name.addVetoer(new DuplicateExpressionPanelVetoer(col));
    this.cookies.addColumn(col);
    this.cookies.addColumn(new ExpressionTable.Column(val));

    // Comment, Domain, Max Age, Path, Secure and Version become cookie columns 2 to 7, and all six
    // start hidden.
    ExpressionPanel panel = new ExpressionPanel("Comment", SetHttpHeaderStep.getStrValidator());
    col = new ExpressionTable.Column(panel);
    col.setVisible(false);
    this.cookies.addColumn(col);
    panel = new ExpressionPanel("Domain", SetHttpHeaderStep.getStrValidator());
    col = new ExpressionTable.Column(panel);
    col.setVisible(false);
    this.cookies.addColumn(col);
    panel = new ExpressionPanel("Max Age", SetHttpHeaderStep.getIntValidator());
    panel.addItems(new Object[] { new Integer(-1), new Integer(0), new Integer(30), new Integer(60), new Integer(120), new Integer(180), new Integer(240), new Integer(300) });

    col = new ExpressionTable.Column(panel);
    col.setVisible(false);
    this.cookies.addColumn(col);
    panel = new ExpressionPanel("Path", SetHttpHeaderStep.getStrValidator());
    col = new ExpressionTable.Column(panel);
    col.setVisible(false);
    this.cookies.addColumn(col);
    panel = new ExpressionPanel("Secure", SetHttpHeaderStep.getBoolValidator());
    col = new ExpressionTable.Column(panel);
    col.setVisible(false);
    this.cookies.addColumn(col);
    panel = new ExpressionPanel("Version", SetHttpHeaderStep.getIntValidator());
    panel.addItems(new Object[] { new Integer(0), new Integer(1) });
    col = new ExpressionTable.Column(panel);
    col.setVisible(false);
    this.cookies.addColumn(col);
    this.cookiePane = new ExpressionContainer(new JComponent[] { this.cookies });

    JTabbedPane tab = new JTabbedPane();
    add(tab);

    tab.addTab("General", this.contentPane);
    tab.addTab("Headers", this.headerPane);
    tab.addTab("Cookies", this.cookiePane);
  }

  public void setObject(Object bean)
  {
    this.theBean = ((SetHttpHeaderStep)bean);

    WFContextDefinition context = getContext();
    // With no workflow context this returns before anything is filled, unlike the redirect
    // customizer. The contact list then stays empty, and canClose rejects the empty selection.
    if (context == null) return;
    ExpressionContext exprContext = new WFExpressionContext(context);

    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

    this.contactChoice.addItem("--Triggering Contact--");
    String[] contactVariableNames = this.theBean.getVariableNamesFromContext(SetHttpHeaderStep.CONTACT_TYPE);

    if (contactVariableNames != null) {
      for (int i = 0; i < contactVariableNames.length; i++) {
        this.contactChoice.addItem(contactVariableNames[i]);
      }
    }
    this.contactChoice.setSelectedItem(this.theBean.getContactVarName());

    this.headers.setContext(exprContext);
    // Index 0 is the name column and index 1 the value column, in the order the constructor adds
    // them.
    this.headers.setExpressionsAt(this.theBean.getHeaderNames(), 0);
    this.headers.setExpressionsAt(this.theBean.getHeaderVals(), 1);

    // The context built with a null second argument is applied to the whole cookie table first.
    // Columns 0 and 1 are then switched back to the ordinary context, so only the six attribute
    // columns keep it.
    this.cookies.setContext(exprContextWEO);

    this.cookies.getColumn(0).setContext(exprContext);
    this.cookies.getColumn(1).setContext(exprContext);
    // Indexes 0 to 7 follow the constructor's order: name, value, comment, domain, max age, path,
    // secure, version.
    this.cookies.setExpressionsAt(this.theBean.getCookieNames(), 0);
    this.cookies.setExpressionsAt(this.theBean.getCookieVals(), 1);
    this.cookies.setExpressionsAt(this.theBean.getCookieComments(), 2);
    this.cookies.setExpressionsAt(this.theBean.getCookieDomains(), 3);
    this.cookies.setExpressionsAt(this.theBean.getCookieMaxAges(), 4);
    this.cookies.setExpressionsAt(this.theBean.getCookiePaths(), 5);
    this.cookies.setExpressionsAt(this.theBean.getCookieSecures(), 6);
    this.cookies.setExpressionsAt(this.theBean.getCookieVersions(), 7);
  }

  public String getHelpTag()
  {
    return "sethttpsessioninfo";
  }

  WFContextDefinition getContext()
  {
    WFWorkflow container = this.theBean.getContainer();
    if (container == null) return null;
    WFContextDefinition context = container.getContextDefinition();
    if (context == null) return null;
    return context;
  }

  public boolean canClose()
  {
    String contactVarName = (String)this.contactChoice.getSelectedItem();
    // A null or empty selection beeps, shows a dialog of type 0 (JOptionPane.ERROR_MESSAGE) and
    // returns focus to the combo box without touching the step.
    if ((contactVarName == null) || (contactVarName.equals(""))) {
      Toolkit.getDefaultToolkit().beep();

      JOptionPane.showMessageDialog(this, "Please select a contact variable", "No Contact Variable Selected", 0);

      this.contactChoice.requestFocus();
      return false;
    }

    // The || chain stops at the first pane that fails, so later panes are not parsed. The step
    // keeps its old values whenever this returns false.
    if ((!this.contentPane.parseAll()) || (!this.headerPane.parseAll()) || (!this.cookiePane.parseAll()))
    {
      return false;
    }
    this.theBean.setContactVarName(contactVarName);

    // Each table column is read back by the same index it was filled from in setObject.
    this.theBean.setHeaderNames(this.headers.getExpressionsAt(0));
    this.theBean.setHeaderVals(this.headers.getExpressionsAt(1));
    this.theBean.setCookieNames(this.cookies.getExpressionsAt(0));
    this.theBean.setCookieVals(this.cookies.getExpressionsAt(1));
    this.theBean.setCookieComments(this.cookies.getExpressionsAt(2));
    this.theBean.setCookieDomains(this.cookies.getExpressionsAt(3));
    this.theBean.setCookieMaxAges(this.cookies.getExpressionsAt(4));
    this.theBean.setCookiePaths(this.cookies.getExpressionsAt(5));
    this.theBean.setCookieSecures(this.cookies.getExpressionsAt(6));
    this.theBean.setCookieVersions(this.cookies.getExpressionsAt(7));

    return true;
  }
}
