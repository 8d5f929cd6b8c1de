/*
 * Provides the Swing editor for a step that reads a value out of a JSON document variable. The
 * constructor places three inputs on one General tab: a combo box of document variables, a path
 * expression panel and a result-variable panel. setObject stores the step in theBean, binds both
 * expression panels to the workflow's context and fills the combo box; canClose later validates
 * the inputs and copies them back into the step. Since theBean is only set in setObject, that call
 * must come before canClose or getContext.
 */
package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.Toolkit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class GetJSONDocValueStepCustomizer extends AbstractIoStepCustomizer
    implements ExtendedCustomizerUI
{
    private static final long serialVersionUID = 2107916134939064280L;
    /**
     * Step being edited; it is null until setObject runs, and getContext, setObject and canClose
     * all dereference it.
     */
    protected GetJSONDocValueStep theBean;
    private static final String HELP_TAG = "extractJSONdocument";

    private final ExpressionPanel JSONDestinationList;
    private final ExpressionPanel JSONPathExprPanel;
    private final JComboBox JSONSourceList;
    private final ExpressionContainer contentPane;

    public GetJSONDocValueStepCustomizer() {
        super();
        // Both validators come from GetJSONDocValueStep, so the panels check expressions by the
        // step's own rules: the result must be an assignable variable and the path must yield a
        // String.
        JSONDestinationList = new ExpressionPanel("Result Data",
            GetJSONDocValueStep.getVarValidator());
        JSONPathExprPanel = new ExpressionPanel("JSON Path",
            GetJSONDocValueStep.getStringValidator());

        JSONSourceList = new JComboBox();
        new JLabel("Document:").setLabelFor(JSONSourceList);
        JSONDestinationList.setButtonVisible(false);
       
        // Create and populate content pane
        contentPane = new ExpressionContainer(new JComponent[] {JSONSourceList, JSONPathExprPanel, JSONDestinationList});

        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
    }
    
    /* (non-Javadoc)
     * @see com.cisco.wf.steps.io.AbstractIoStepCustomizer#getContext()
     */
    WFContextDefinition getContext()
    {
        WFContextDefinition wfContext = null;
        // A step not yet placed in a workflow has no container, and the method then yields null.
        WFWorkflow container = theBean.getContainer();
        if (container != null)
            wfContext = container.getContextDefinition();
        return wfContext;
    }
    
    /**
     * Bean accessor
     */
    public void setObject(Object obj)
    {
        theBean = (GetJSONDocValueStep) obj;

        WFWorkflow container = theBean.getContainer();
        // Without a container or a context definition the method returns before filling anything,
        // leaving the panels unset and the combo box empty, so canClose finds no document to
        // accept.
        if (container == null) {
            return;
        }
        WFContextDefinition wfContext = container.getContextDefinition();
        if (wfContext == null) {
            return;
        }
        
        // One expression context is shared by both panels, so they resolve variable names against
        // the same workflow definition.
        ExpressionContext context = new WFExpressionContext(wfContext);
        JSONPathExprPanel.setContext(context);
        JSONPathExprPanel.setExpression(theBean.getJSONDocumentPathExpr());
        
        JSONDestinationList.setContext(context);
        JSONDestinationList.setExpression(theBean.getJSONDestinationVariable());
        
        // load data from the context
        getVariableInfoFromContext();
        // The two inherited arrays are parallel: types[i] is the declared type of vars[i].
        String[] vars = super.variableNames;
        Class[] types = super.variableTypes;
        if (vars != null) {
            Class ref = Document.class;
            for (int i = 0; i < vars.length; i++) {
                Class type = types[i];
                // Only variables whose type is Document or a subtype are offered; a String
                // variable, for example, is skipped.
                if (ref.isAssignableFrom(type))
                    JSONSourceList.addItem(vars[i]);
            }

            // show current value
            String selected = theBean.getJSONDocumentName();
            // A null or empty saved name clears the selection with index -1, so the user must pick
            // a document explicitly before canClose succeeds.
            if (selected != null && selected.length() != 0)
                JSONSourceList.setSelectedItem(selected);
            else
                JSONSourceList.setSelectedIndex(-1);
        }
    }
    
    /**
     * Validates the input and stores it in the bean.
     */
    public boolean canClose()
    {
        // Expressions are parsed before the document choice is checked, and nothing is written to
        // the bean until every check passes, so a refused close leaves the step unchanged.
        if (!contentPane.parseAll())
            return false;
        String selected = (String) JSONSourceList.getSelectedItem();
        if (selected == null || selected.length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this, "Please select a variable into the \"Document\" field.",
                "Invalid Entry", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        theBean.setJSONDocumentName(selected);
        theBean.setJSONDocumentPathExpr(JSONPathExprPanel.getExpression());
        theBean.setJSONDestinationVariable(JSONDestinationList.getExpression());
        return true;
    }
    
    public String getHelpTag() {
        return HELP_TAG;
    }
}
