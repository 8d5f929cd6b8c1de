/*
 * Swing editor for the URL document step, with fields for the URL, timeout, method, a two-column
 * name/value parameter table and the document variable. setObject loads the bean's expressions
 * into these fields, and canClose validates them and writes them back, so setObject must come
 * first because canClose and getContext read theBean. The fields use the step's shared validators
 * and the name vetoer, so the editor refuses the same input that compile would report. Only a bean
 * whose workflow has a context definition is loaded.
 */
package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class CreateURLDocStepCustomizer extends AbstractIoStepCustomizer implements ExtendedCustomizerUI
{
    protected CreateURLDocStep theBean;

    private final ExpressionPanel urlExprPanel = 
        new ExpressionPanel("URL", CreateURLDocStep.getURLValidator());
    private final ExpressionPanel timeoutExprPanel = 
        new ExpressionPanel("Timeout", CreateURLDocStep.getTimeoutValidator());
    // GET or POST
    private final JBooleanField method = new JBooleanField("Get", "Post");
    // Parameters (name, value) shown in a table
    private final ExpressionTable table;

    private static final String PARAM_TITLE = "Parameter";

    // Document variable
    private final ExpressionPanel docChoice = 
        new ExpressionPanel("Document", CreateURLDocStep.getDocVarValidator());
    
    private final ExpressionContainer contentPane;

    public CreateURLDocStepCustomizer()
    {
        super();

        // Column 0 holds names and column 1 values, matching paramNames and paramExprs index by
        // index.
        table = new ExpressionTable(PARAM_TITLE);

        ExpressionPanel name = new ExpressionPanel("Name", CreateURLDocStep.getParmNameValidator());
        // Gives the name column the same non-empty vetoer that convertToNames adds.
        name.getExpression().addVetoer(CreateURLDocStep.getParmNameVetoer());
        name.setButtonVisible(false);
        table.addColumn(new ExpressionTable.Column(name));
        table.addColumn(new ExpressionTable.Column(
            new ExpressionPanel("Value", CreateURLDocStep.getParmValueValidator())));
        
        new JLabel("Method:").setLabelFor(method);
        // Populate combo lists
        timeoutExprPanel.addItems(new Object[] {
            0, new Integer(100), new Integer(500),
            new Integer(1000), new Integer(5000), new Integer(10000), new Integer(30000) });
        // Groups the fields so that canClose can parse them all in one call.
        contentPane = new ExpressionContainer(new JComponent[] { urlExprPanel, timeoutExprPanel, 
            method, table, docChoice });

        JTabbedPane tab = new JTabbedPane();
        add(tab);
        // Only show doc choice panel as a list
        docChoice.setButtonVisible(false);
        tab.addTab("General", contentPane);
    }

    /**
     * Without a container or context definition, it returns before loading anything, and the
     * fields keep what they showed before.
     */
    public void setObject(Object bean)
    {
        theBean = (CreateURLDocStep)bean;
        WFContextDefinition context = getContext();

        if (context == null)
        {
            return;
        }

        ExpressionContext exprContext = new WFExpressionContext(context);
        urlExprPanel.setContext(exprContext);
        urlExprPanel.setExpression(theBean.getUrlExpression());

        timeoutExprPanel.setContext(exprContext);
        timeoutExprPanel.setExpression(theBean.getTimeoutExpression());
        
        docChoice.setContext(exprContext);
        docChoice.setExpression(theBean.getDocVariable());

        method.setValue(!theBean.getMethod().equalsIgnoreCase("POST"));

        table.setContext(exprContext);
        table.setExpressionsAt(theBean.getParamNames(), 0);
        table.setExpressionsAt(theBean.getParamExprs(), 1);
   }

    /**
     * Returns false and leaves the bean unchanged when any field fails to parse or a Document
     * value would be sent with Get; only when both checks pass are all six properties written
     * back.
     */
    public boolean canClose()
    {
        // Check all GUI entries
        if (!contentPane.parseAll())
        {
            return false;
        }
        
        // Check if a document parameter is used
        String hasDocName = null;
        TextExpression[] paramNames = table.getExpressionsAt(0);
        TextExpression[] paramExprs = table.getExpressionsAt(1);
        // When several values are Document-typed, the message names the last one.
        for (int i=0; i<paramExprs.length; i++)
        {
            if (Document.class.isAssignableFrom(paramExprs[i].getNonEncodedResultType()))
            {
                hasDocName = paramNames[i].toString();
            }
        }
        boolean get = method.getValue();

        if (hasDocName != null && get)
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this,
                "Post method must be used for Document parameter: " + hasDocName,
                "Invalid Method", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        theBean.setUrlExpression(urlExprPanel.getExpression());
        theBean.setTimeoutExpression(timeoutExprPanel.getExpression());
        theBean.setDocVariable(docChoice.getExpression());
        theBean.setMethod(get ? "GET" : "POST");
        theBean.setParamNames(paramNames);
        theBean.setParamExprs(paramExprs);

        return true;
    }
    
    /**
     * Returns null when the bean has no container or the container has no context definition.
     */
    WFContextDefinition getContext()
    {
        WFWorkflow container = theBean.getContainer();
        if (container == null)
        {
            return null;
        }
        WFContextDefinition context = container.getContextDefinition();
        if (context == null)
        {
            return null;
        }
        return context;
    }

    private static final String helpTag = "createurldocument";
    public String getHelpTag() { return helpTag; }
}
