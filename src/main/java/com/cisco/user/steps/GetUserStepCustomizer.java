/*
 * Swing editor for a GetUserStep bean. setObject loads the bean's output-user variable, lookup
 * value expression and query type into two expression panels and a two-way toggle. canClose
 * validates every field and writes them back. The toggle picks whether the lookup value is a user
 * ID or an agent extension, and its listener retitles the value panel to match. setObject must run
 * before canClose or getWFContextDefinition, because both use the bean it stores.
 */
package com.cisco.user.steps;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Get User Step Customizer
 */

public class GetUserStepCustomizer extends JPanel implements Customizer,
        ExtendedCustomizerUI, Mnemonics, Constants, LogLevels {

    /**
     * Bean that is customized.
     */
    protected GetUserStep theBean;

    private static final String helpTag = "getuser";

    protected transient Log log = null;

    /**
     * Output variable that receives the found user. Its validator comes from GetUserStep, and the
     * constructor hides its button.
     */
    private final ExpressionPanel userChoice = new ExpressionPanel("Output User",
            GetUserStep.getUserVarValidator());

    /**
     * True means the lookup is by user ID and false means by agent extension. The bean's attribute
     * stores these same two strings.
     */
    private final JBooleanField attributeChoice = new JBooleanField("User ID",
            "Agent Extension");
    private final ExpressionPanel valueExprPanel = new ExpressionPanel(
            "Agent Extension", GetUserStep.getStringValidator());

    private final ExpressionContainer contentPane;

    /**
     * Creates a new GetUserStepCustomizer instance
     */
    public GetUserStepCustomizer() {
        super(new BorderLayout());
        log = Log.getLog("STEPS_USER");

        JLabel lblAttribute = new JLabel("Query Type:");
        lblAttribute.setLabelFor(attributeChoice);

        // Keeps the value panel's title in step with the toggle whenever it is flipped.
        attributeChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                updateAttributeTitle();
            }

        });

        userChoice.setButtonVisible(false);
        // Groups the three fields so that canClose can validate all of them with one parseAll
        // call.
        contentPane = new ExpressionContainer(new JComponent[] {
                attributeChoice, valueExprPanel, userChoice });
        JTabbedPane tab = new JTabbedPane();
        add(tab);

        tab.addTab("General", contentPane);

        // Fixes the preferred size as it is computed once all children have been added.
        setPreferredSize(getPreferredSize());
    }

    private void updateAttributeTitle() {
        if (attributeChoice.getValue()) {
            valueExprPanel.setTitle("User ID");
        } else {
            valueExprPanel.setTitle("Agent Extension");
        }

    }

    /**
     * If the bean has no workflow or context definition yet, this returns before touching the
     * panels, so they keep whatever they showed before.
     */
    public void setObject(Object bean) {
        theBean = (GetUserStep) bean;

        WFContextDefinition context = getWFContextDefinition();
        if (context == null) { return; }
        ExpressionContext exprContext = new WFExpressionContext(context);

        userChoice.setContext(exprContext);
        userChoice.setExpression(theBean.getUserVariable());

        valueExprPanel.setContext(exprContext);
        valueExprPanel.setExpression(theBean.getValueExpr());

        String att = theBean.getAttributeVar();
        // Only the exact string "Agent Extension" selects extension mode. Null or any other value
        // falls back to User ID.
        if ("Agent Extension".equals(att)) {
            attributeChoice.setValue(false);
        } else {
            attributeChoice.setValue(true);
        }

        // Syncs the value panel title with the toggle value just loaded.
        updateAttributeTitle();
    }

    public boolean canClose() {

        // If any field fails to parse, nothing is written to the bean and false keeps the dialog
        // open.
        if (!contentPane.parseAll()) { return false; }

        theBean.setUserVariable(userChoice.getExpression());
        if (attributeChoice.getValue()) {
            theBean.setAttributeVar("User ID");
        } else {
            theBean.setAttributeVar("Agent Extension");
        }
        theBean.setValueExpr(valueExprPanel.getExpression());
        return true;
    }

    public WFContextDefinition getWFContextDefinition() {
        WFWorkflow container = theBean.getContainer();

        if (container == null) { return null; }

        return container.getContextDefinition();
    }

    public String getHelpTag() { return helpTag; }

}
