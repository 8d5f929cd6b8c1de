/*
 * Swing editor for a GetContactInfoStep. A combo box picks the contact source, and an
 * ExpressionList holds one ExpressionPanel per attribute, in ATT_NAMES order, for the target
 * variables. setObject must be called first: it stores the bean and, when the bean's workflow
 * supplies a context definition, fills the combo and loads the bean's expressions. canClose parses
 * every field and writes the choices back to the bean only when parsing succeeds and a contact is
 * selected.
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
import java.awt.Toolkit;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Get Contact Info Step Customizer
 */

public class GetContactInfoStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
    /**
     * Set by setObject; the other methods dereference it, so they need setObject to have run
     * first.
     */
    protected GetContactInfoStep theBean;
    private static final String helpTag = "getcontactinfo";

    private final ExpressionList attributes =
            new ExpressionList("Attribute", "Name", "Variable");

    private final ExpressionContainer contentPane;

    private final JComboBox contactChoice = new JComboBox();

    public GetContactInfoStepCustomizer()
    {
        super(new BorderLayout());

        JLabel contactLabel =new JLabel("Contact:");
        contactLabel.setLabelFor(contactChoice);

        // Panel i uses ATT_NAMES[i] and validator i, so it lines up with slot i of the step's
        // attributeVars.
        ExpressionPanel[] panels = new ExpressionPanel[GetContactInfoStep.ATT_NAMES.length];
        for (int i = 0; i < panels.length; i++)
        {
            panels[i] = new ExpressionPanel(
                    GetContactInfoStep.ATT_NAMES[i],
                    GetContactInfoStep.getAttVarValidator()[i]);
            panels[i].setButtonVisible(false);
        }
        attributes.setExpressionsPanels(panels);

        contentPane = new ExpressionContainer(new JComponent[] {
            contactChoice,
            attributes,
        });

        JTabbedPane tab = new JTabbedPane();
        add(tab);

        tab.addTab("General", contentPane);
    }

    /**
     * Sets the object that the customizer will be customizing.
     *
     * @param bean the Bean thats to be customized.
     */
    public void setObject(Object bean)
    {
        theBean = (GetContactInfoStep) bean;

        // Without a workflow container the combo and list stay empty, and only the bean reference
        // is kept.
        WFContextDefinition ctx = getWFContextDefinition();
        if (ctx == null)
        {
            return;
        }

        ExpressionContext exprContextWEO = new WFExpressionContext(ctx, null);

        // Only context variables of type CONTACT_TYPE are offered as contact sources.
        String[] variableNames = theBean.getVariableNamesFromContext(GetContactInfoStep.CONTACT_TYPE);

        // Listed first so the triggering contact can always be chosen alongside any contact
        // variables.
        contactChoice.addItem("--Triggering Contact--");
        if (variableNames != null)
        {
            for (int i = 0; i < variableNames.length; i++)
            {
                contactChoice.addItem(variableNames[i]);
            }
        }
        contactChoice.setSelectedItem(theBean.getContactVarName());

        attributes.setContext(exprContextWEO);
        attributes.setExpressions(theBean.getAttributeVars());
    }

    /**
     * Checks if it's okay to exit the GUI
     * @return <code>true</code> if it's okay to exit, otherwise <code>false</code>
     */
    public boolean canClose()
    {
        // A field that fails to parse keeps the dialog open and leaves the bean unchanged.
        if (! contentPane.parseAll())
        {
            return false;
        }

        String contactVarName = (String)contactChoice.getSelectedItem();

        // Guards against an empty selection before anything is written back.
        if (contactVarName == null || contactVarName.isEmpty())
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this,
                                          "Please select a contact variable",
                                          "No Contact Variable Selected",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }


        // Save off any changes that the user made.
        theBean.setContactVarName(contactVarName);
        // Replaces the bean's whole attribute array with the list's expressions, in panel order.
        theBean.setAttributeVars(attributes.getExpressions());

        return true;
    }

    /**
     * Get the <code>WFContext</code> for this workflow.
     *
     * @return <code>WFContextDefinition</code> for this workflow.
     */
    public WFContextDefinition getWFContextDefinition()
    {
        // Returns null when the bean has no container, which setObject treats as nothing to load.
        WFWorkflow container = theBean.getContainer();
        if (container == null)
        {
            return null;
        }

        WFContextDefinition context = container.getContextDefinition();

        return context;
    }

    /**
     * Gets the tag (used to index HTML help files)
     * @return The help tag
     */
    public String getHelpTag()
    {
        return helpTag;
    }
}
