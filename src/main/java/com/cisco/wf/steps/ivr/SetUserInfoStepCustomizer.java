/*
 * Lets a user edit a Set User Info step in a Swing panel. setObject fills a combo with user-type
 * variable names, then string-type ones, then an empty entry, and selects the bean's current
 * variable. It also loads the spoken-name expression into an expression list bound to the
 * workflow's context. canClose parses every expression and requires a non-empty user variable, and
 * only then writes both values back into the bean. setObject must run before canClose or
 * getContext, because both read theBean.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.Expression;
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

public class SetUserInfoStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
    /**
     * These are type codes passed to getVariableNamesFromContext; both kinds are offered because
     * the step's execute accepts either a String user ID or a User object in the chosen variable.
     */
    private static final int STRING_TYPE = 0;
    private static final int USER_TYPE = 5;

    private SetUserInfoStep theBean;
    private static final String helpTag = "SetUserInfo";
    private final JComboBox userIdChoice = new JComboBox();
    private final ExpressionList attributes = new ExpressionList("Attribute", "Name", "Value");
    private final ExpressionContainer contentPane;

    public SetUserInfoStepCustomizer()
    {
        super(new BorderLayout());

        JLabel userLbl = new JLabel("User:");
        userLbl.setLabelFor(userIdChoice);

        // Builds one panel per entry of ATT_NAMES and reuses the step's validator at the same
        // index, so the editor and the step's compile check accept the same value types.
        ExpressionPanel[] panels = new ExpressionPanel[SetUserInfoStep.ATT_NAMES.length];
        for(int i=0; i<panels.length; i++)
            panels[i] = new ExpressionPanel(SetUserInfoStep.ATT_NAMES[i],SetUserInfoStep.getAttValueValidator()[i]);

        attributes.setExpressionsPanels(panels);

        contentPane = new ExpressionContainer(new JComponent[] {userIdChoice, attributes});

        JTabbedPane tab = new JTabbedPane();

        // Add GUIs
        add(tab);

        tab.addTab("General", contentPane);
    }

    public void setObject(Object bean)
    {
        theBean = (SetUserInfoStep) bean;

        WFContextDefinition context = getContext();

        ExpressionContext exprContextWEO = new WFExpressionContext(context, Expression.Empty.VALUE);

        String[] userVarNames = theBean.getVariableNamesFromContext(USER_TYPE);
        if (userVarNames != null)
        {
            for (int i = 0; i < userVarNames.length; i++)
                userIdChoice.addItem(userVarNames[i]);
        }

        String[] stringVarNames = theBean.getVariableNamesFromContext(STRING_TYPE);
        if (stringVarNames != null)
        {
            for (int i = 0; i < stringVarNames.length; i++)
                userIdChoice.addItem(stringVarNames[i]);
        }

        // The empty entry lets the combo show a bean whose userVarName is still the default "",
        // and canClose then refuses to close until a real variable is picked.
        userIdChoice.addItem("");
        userIdChoice.setSelectedItem(theBean.getUserVarName());

        attributes.setContext(exprContextWEO);
        attributes.setExpressions(theBean.getAttributeValues());
    }


    public boolean canClose()
    {
        // Parsing first keeps the dialog open on a bad expression before anything is written into
        // the bean.
        if (!contentPane.parseAll())
            return false;

        String userVarName = (String) userIdChoice.getSelectedItem();
        if (userVarName == null || userVarName.isEmpty())
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this, "Please select a User variable", "Invalid User", JOptionPane.ERROR_MESSAGE);
            userIdChoice.requestFocus();
            return false;
        }

        // Set properties in Bean
        theBean.setUserVarName(userVarName);
        // Replaces the bean's whole attribute array with the edited expressions rather than
        // updating entries in place.
        theBean.setAttributeValues(attributes.getExpressions());

        return true;
    }

    public String getHelpTag()
    {
        return helpTag;
    }

    public WFContextDefinition getContext()
    {
        // A bean not yet placed in a workflow has no container, so this returns null instead of a
        // context definition.
        WFWorkflow container = theBean.getContainer();
        if (container == null)
            return null;

        return container.getContextDefinition();
    }
}
