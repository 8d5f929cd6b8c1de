/*
 * Provides the design-time editor for a SendEMailStep. setObject fills a contact chooser with the
 * workflow's Contact variables and loads the bean's To and From expressions into their panels.
 * canClose validates the entries and writes them back to the bean only when all checks pass. The
 * From panel also offers choices from a properties file that is loaded once and shared by all
 * editors.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.config.Config;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SendEMailStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
    private static final String helpTag = "SendeMail";

    private SendEMailStep theBean;

    private static Properties fromProperties = null;
    /**
     * Loaded on the first call. If loading fails, the field stays null, so the next call tries
     * again, and the From panel built meanwhile receives null.
     */
    static Properties getFromProperties()
    {
        if (fromProperties == null)
        {
            try
            {
                fromProperties = Config.getTempProperties("EMailFroms.properties");
            }
            catch (Exception e)
            {
                // leave fromProperties unset when they cannot be loaded
            }
        }
        return fromProperties;
    }

    private final JComboBox choiceIDName = new JComboBox();
    private final ExpressionPanel expressionPanelTo =
        new ExpressionPanel("To", SendEMailStep.getToValidator());
    private final ExpressionPanel expressionPanelFrom =
        new ExpressionPanel("From", SendEMailStep.getFromValidator(), getFromProperties());

    /**
     * Shown but disabled, and canClose never reads it, so the step stores no send mode.
     */
    private final JBooleanField sendHow = new JBooleanField("Immediate", "Queued");

    private final ExpressionContainer contentPane;

    public SendEMailStepCustomizer()
    {
        super(new BorderLayout());

        new JLabel("eMail Contact:").setLabelFor(choiceIDName);
        new JLabel("Send:").setLabelFor(sendHow);

        // disable this field
        this.sendHow.setEnabled(false);

        // The container holds the four fields in display order, and canClose calls its parseAll
        // before any other check.
        this.contentPane = new ExpressionContainer(new JComponent[] 
            {
                choiceIDName, expressionPanelFrom, expressionPanelTo,sendHow
            });

        JTabbedPane tab = new JTabbedPane();
        this.add(tab);
        tab.addTab("General", this.contentPane);
    }

    public void setObject(Object JBstep)
    {
        this.theBean = (SendEMailStep) JBstep;

        WFWorkflow container = this.theBean.getContainer();
        // Without a container or context definition, the editor is left empty: no variables are
        // listed and no expressions are loaded.
        if (container == null)
            return;

        WFContextDefinition context = container.getContextDefinition();
        if (context == null)
            return;

        ExpressionContext exprContext = new WFExpressionContext(context);

        Enumeration e = context.getNames();
        while (e.hasMoreElements())
        {
            String variableName = (String)e.nextElement();
            String typeName = context.getTypeName(variableName);
            // Only variables whose type name equals the Contact class name exactly are offered.
            if (typeName.equals("com.cisco.contact.Contact"))
            {
                this.choiceIDName.addItem(variableName);
            }
        }

        String IDName = this.theBean.getVarNameField();
        // A stored name that is not among the listed items leaves the selection unchanged, so the
        // first listed variable, which addItem selected, stays chosen. An empty name clears the
        // selection.
        if ( (IDName != null) && (IDName.length() > 0))
            this.choiceIDName.setSelectedItem(IDName);
        else
            this.choiceIDName.setSelectedIndex(-1);

        this.expressionPanelTo.setContext(exprContext);
        this.expressionPanelTo.setExpression(this.theBean.getToExpression());
        this.expressionPanelFrom.setContext(exprContext);
        this.expressionPanelFrom.setExpression(this.theBean.getFromExpression());
    }

    /**
     * Returning false keeps the edit window open. The bean changes only after the expressions
     * parse and a contact is chosen, so a rejected close leaves its old values in place.
     */
    public boolean canClose()
    {
        if (!this.contentPane.parseAll())
            return false; // stay in the add/edit window

        String IDName = (String) this.choiceIDName.getSelectedItem();
        if ( (IDName == null) || (IDName.length() == 0))
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this, "Please select an eMail Contact.",
                "Invalid Entry!", JOptionPane.ERROR_MESSAGE);
            this.choiceIDName.requestFocus();
            return false; // stay in the add/edit window
        }
        this.theBean.setVarNameField(IDName);

        this.theBean.setToExpression(this.expressionPanelTo.getExpression());
        this.theBean.setFromExpression(this.expressionPanelFrom.getExpression());
        return true;
    }

// Method of ExtendedCustomizerUI interface implemented
    public String getHelpTag()
    {
        return helpTag;
    }
}
