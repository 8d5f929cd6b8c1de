/*
 * Swing editor for the recognition result info step: one General tab holds a combo box of result
 * names, an integer expression panel for the result index, and a list of three attribute variable
 * panels built from the step's ATT_NAMES and validators. setObject loads the bean's current values
 * into these widgets once the bean has a container. canClose checks the name, parses every
 * expression through the shared container, and only then writes all three settings back to the
 * bean.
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
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * GUI for the GetRecoResultInfoStep bean.
 */
public class GetRecoResultInfoStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
    /**
     * Step bean being configured.
     */
    protected GetRecoResultInfoStep theBean;

    private static final String helpTag = "getrecoresultinfo";

    /**
     * Attribute labels / expressions.
     */
    private final ExpressionList attributes = new ExpressionList("Attribute", "Name", "Variable");
    private final ExpressionContainer contentPane;

    private final JComboBox resultNameChoice = new JComboBox();

    /**
     * Reuses the step's Integer validator, so an index accepted here also passes compile and
     * preprocess.
     */
    private final ExpressionPanel resultIndexExprPanel =
            new ExpressionPanel("Result Index", GetRecoResultInfoStep
                    .getIntegerValidator());

    // TODO:Localize
    public GetRecoResultInfoStepCustomizer()
    {
        super(new BorderLayout());

        JLabel l = new JLabel("Result Name:");
        l.setLabelFor(resultNameChoice);
        ExpressionPanel[] panels = new ExpressionPanel[GetRecoResultInfoStep.ATT_NAMES.length];

        for (int i = 0; i < panels.length; i++)
        {
            panels[i] = new ExpressionPanel(GetRecoResultInfoStep.ATT_NAMES[i], GetRecoResultInfoStep
                    .getAttVarValidator()[i]);
            // One panel per ATT_NAMES entry, paired by index with the step's attribute validators
            // so the list rows follow the step's array order.
            panels[i].setButtonVisible(false);
        }
        attributes.setExpressionsPanels(panels);
        // Grouping the three components lets canClose validate them all with one parseAll call.
        contentPane =
                new ExpressionContainer(new JComponent[] { resultNameChoice, resultIndexExprPanel, attributes });
        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
    }

    public void setObject(Object bean)
    {
        theBean = (GetRecoResultInfoStep) bean;
        WFContextDefinition context = getWFContextDefinition();
        // Without a container there is no context definition, so the widgets keep their empty
        // defaults and the combo box stays unpopulated.
        if (context == null)
        {
            return;
        }
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        populateResultNameChoice();
        resultIndexExprPanel.setContext(exprContext);
        resultIndexExprPanel.setExpression(theBean.getResultIndexExpr());
        attributes.setContext(exprContextWEO);
        attributes.setExpressions(theBean.getAttributeVars());
    }

    /**
     * Populate the content of the name choice.
     */
    private void populateResultNameChoice()
    {
        resultNameChoice.removeAllItems();
        Enumeration variableNames = theBean.enumerateResourceNames();
        if (variableNames == null)
        {
            return;
        }
        while (variableNames.hasMoreElements())
        {
            Object resultName = variableNames.nextElement();
            // Only resource names that are strings and whose stored object is itself a String are
            // offered as choices.
            if (resultName instanceof String)
            {
                Object resObj = theBean.getResourceObject((String) resultName);
                if (resObj != null)
                {
                    if (resObj instanceof String)
                    {
                        resultNameChoice.addItem((String) resultName);
                    }
                }
            }

        }
        int numItems = resultNameChoice.getItemCount();
        String resName = theBean.getResultName();
        // The saved name is selected only when items exist and the bean still reports it valid;
        // otherwise the selection is cleared, which makes canClose demand a choice.
        if ((numItems > 0) && (resName != null) && theBean.isResourceValid(resName))
        {
            resultNameChoice.setSelectedItem(resName);
        } else
        {
            resultNameChoice.setSelectedItem(null);
        }
    }

    // Expressions are committed only if everything parses and nothing otherwise.
    public boolean canClose()
    {
        // TODO:Localize
        String resultName = (String) resultNameChoice.getSelectedItem();
        // An empty selection beeps and shows an error dialog, keeping the editor open.
        if (resultName == null || resultName.length() == 0)
        {
            java.awt.Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this, "Please select a valid result name", "Result name",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A parse failure returns before any setter runs, so the bean is left exactly as it was.
        if (contentPane.parseAll() == false)
        {

            return false;
        }

        // Reached only after every check has passed, so the name, index and attribute expressions
        // are committed together.
        theBean.setResultName(resultName);
        theBean.setResultIndexExpr(resultIndexExprPanel.getExpression());
        theBean.setAttributeVars(attributes.getExpressions());
        return true;
    }

    /**
     * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getWFContextDefinition() getWFContextDefinition won't work until
     *      the Customizer is added and setObject has been called on the Step
     */
    public WFContextDefinition getWFContextDefinition()
    {
        // Need to add before initializing
        WFWorkflow container = theBean.getContainer();
        // A bean not yet added to a workflow has no container, and callers must treat the null
        // result as "not ready".
        if (container == null)
        {
            return null;
        }
        return container.getContextDefinition();
    }

    /**
     * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getHelpTag()
     */
    public String getHelpTag()
    {
        return helpTag;
    }
}
