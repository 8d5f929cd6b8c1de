/*
 * Edits a GetSessionInfoStep in a one-tab Swing panel. A combo box chooses the contact source, and
 * an expression list holds one panel per attribute slot in ATT_NAMES order. setObject must be
 * called first, because it stores the step and fills both controls from it. canClose then
 * validates every expression and, only if all of them parse, writes the chosen contact and the
 * expressions back to the step.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionList;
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

public class GetSessionInfoStepCustomizer extends JPanel implements
        Customizer, ExtendedCustomizerUI {

    protected GetSessionInfoStep theBean;

    private static final String helpTag = "getcallcontactinfo";

    private final JComboBox contactChoice = new JComboBox();

    private final ExpressionList attributes =
            new ExpressionList("Attribute", "Name", "Variable");

    private final ExpressionContainer contentPane;

    public GetSessionInfoStepCustomizer() {
        super(new BorderLayout());

        JLabel contactLabel = new JLabel("Call Contact:");
        contactLabel.setLabelFor(contactChoice);

        // One panel per ATT_NAMES entry, each using the validator with the same index, so the
        // editor checks each slot with the rules compile applies; the panel's button is hidden.
        ExpressionPanel[] panels =
                new ExpressionPanel[GetSessionInfoStep.ATT_NAMES.length];
        for (int i = 0; i < panels.length; i++) {
            panels[i] =
                    new ExpressionPanel(GetSessionInfoStep.ATT_NAMES[i],
                            GetSessionInfoStep.getAttVarValidators()[i]);
            panels[i].setButtonVisible(false);
        }
        attributes.setExpressionsPanels(panels);

        contentPane =
                new ExpressionContainer(new JComponent[] {
                        contactChoice, attributes});

        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);

    }

    /* (non-Javadoc)
     * @see java.beans.Customizer#setObject(java.lang.Object)
     */
    public void setObject(Object bean) {
        theBean = (GetSessionInfoStep) bean;

        // The sentinel is always the first choice, followed by the names the step returns for
        // CALL_TYPE; a null result adds nothing.
        contactChoice.addItem("--Triggering Contact--");
        String[] variableNames = theBean
                .getVariableNamesFromContext(GetSessionInfoStep.CALL_TYPE);
        if (variableNames != null) {
            for (int i = 0; i < variableNames.length; i++) {
                contactChoice.addItem(variableNames[i]);
            }
        }
        contactChoice.setSelectedItem(theBean.getContactVarName());

        WFContextDefinition context = getWFContextDefinition();
        ExpressionContext exprContextWEO = new WFExpressionContext(
                context, null);

        attributes.setContext(exprContextWEO);
        // The list receives the step's own array, so its slots appear in *_ATT order.
        attributes.setExpressions(theBean.getAttributeVars());

    }

    /**
     * Returns null while the step has no containing workflow.
     */
    public WFContextDefinition getWFContextDefinition() {
        WFWorkflow container = theBean.getContainer();
        if (container == null)
            return null;
        WFContextDefinition context =
                container.getContextDefinition();
        return context;
    }

    /* (non-Javadoc)
     * @see com.cisco.wfapi.step.ExtendedCustomizerUI#canClose()
     */
    public boolean canClose() {
        // If any control fails to parse, the dialog stays open and the step is left unchanged.
        if (!contentPane.parseAll())
            return false;

        String contactVarName = (String) contactChoice.getSelectedItem();
        theBean.setContactVarName(contactVarName);

        // Replaces the step's whole array with the list's expressions.
        theBean.setAttributeVars(attributes.getExpressions());

        return true;
    }

    /* (non-Javadoc)
     * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getHelpTag()
     */
    public String getHelpTag() {
        return helpTag;
    }

}
