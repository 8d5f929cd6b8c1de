/*
 * Swing editor for the consult transfer step: it shows a contact selector and three expression
 * panels on a single General tab, loads them from a step in setObject and writes them back in
 * canClose. setObject must be called before canClose, because canClose writes into the step that
 * setObject stored. The panels use the step's shared validators, so the editor and the step's
 * compile check the expressions against the same types.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The customizer for the ConsultTransferStep step
 */

public class ConsultTransferStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI, Mnemonics, LogLevels {

    /**
     * Key returned by getHelpTag for locating this step's help content.
     */
    private final static String HELP_TAG = "consulttransfer";

    private ConsultTransferStep theBean = null;
    private JComboBox       contact     = new JComboBox();
    /**
     * The destination and digits panels require String expressions and the timeout panel requires
     * a Number expression, using the step's shared validators.
     */
    private final ExpressionPanel destination = new ExpressionPanel("Destination", ConsultTransferStep.getStringValidator());
    private final ExpressionPanel dtmf        = new ExpressionPanel("Output Digits", ConsultTransferStep.getStringValidator());
    private final ExpressionPanel timeout     = new ExpressionPanel("Timeout", ConsultTransferStep.getTimeoutValidator());

    private final ExpressionContainer contentPane;

    /**
     * create a default ConsultTransferStep customizer
     */
    public ConsultTransferStepCustomizer() {
        super(new BorderLayout());

        new JLabel("Call Contact:").setLabelFor(contact);
        // Preset choices 1 to 10 for the timeout panel; the step reads the timeout in seconds.
        timeout.addItems(new Object[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });

        // The container groups all four editors so that canClose can parse them together with
        // parseAll.
        contentPane = new ExpressionContainer(new JComponent[] { contact, destination, dtmf, timeout });
        JTabbedPane tab = new JTabbedPane();
        add(tab);

        tab.addTab("General", contentPane);
    }

    /**
     * Set the object to be tailored.
     *
     * @param bean the bean
     */
    public void setObject(Object bean) {
        theBean = (ConsultTransferStep)bean;
        WFContextDefinition context = theBean.getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // The digits panel gets the context built with the extra empty-string argument, matching
        // how the step compiles and evaluates that expression.
        ExpressionContext exprContextWES = new WFExpressionContext(context, "");

        destination.setContext(exprContext);
        destination.setExpression(theBean.getDestination());

        dtmf.setContext(exprContextWES);
        dtmf.setExpression(theBean.getDtmf());

        timeout.setContext(exprContext);
        timeout.setExpression(theBean.getTimeout());

        // The sentinel entry comes first, followed by the context's variables of the call type;
        // selecting the sentinel makes the step use the triggering contact.
        contact.addItem("--Triggering Contact--");
        String[] variableNames = theBean.getVariableNamesFromContext(ConsultTransferStep.CALL_TYPE);
        if (variableNames != null) {
            for (int i = 0; i < variableNames.length; i++) {
                contact.addItem(variableNames[i]);
            }
        }

        // Selection happens after all items are added, so that the step's stored name can be
        // matched.
        contact.setSelectedItem(theBean.getContactVarName());
    }

    /**
     * Update the step with the new values.
     *
     * @return true if ok to close, false if not
     */
    public boolean canClose() {
        // Nothing is written to the step unless every expression parses, and returning false keeps
        // the editor open; on success all four values are copied back together.
        if (!contentPane.parseAll()) return false;
        theBean.setContactVarName((String)contact.getSelectedItem());
        theBean.setDestination(destination.getExpression());
        theBean.setDtmf(dtmf.getExpression());
        theBean.setTimeout(timeout.getExpression());
        return true;
    }

    /**
     * Return the tag to use when accessing the help files
     */

    public String getHelpTag() {
        return HELP_TAG;
    }

}
