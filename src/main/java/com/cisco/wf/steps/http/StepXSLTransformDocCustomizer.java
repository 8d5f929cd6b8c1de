/*
 * A Swing editor for the XSL transform step shows a single "General" tab with a stylesheet panel,
 * a two-column parameter table and an output document panel. All three are grouped in an
 * ExpressionContainer so that they can be parsed together. setObject loads the bean's expressions
 * into these widgets, using the workflow's context. canClose writes the expressions back to the
 * bean only when every one of them parses, so setObject must run before canClose.
 */
package com.cisco.wf.steps.http;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Customizer companion class for the StepXSLTransformDoc Bean.
 */
public class StepXSLTransformDocCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {
    protected StepXSLTransformDoc theBean;

    private static final String HELPTAG = "xsltransformdocument"; //$NON-NLS-1$

    /**
     * Constructs the XSL Transform Document customizer
     */
    public StepXSLTransformDocCustomizer() {
        // Field initializers run before this body, so the panels and table used below already
        // exist.
        super(new BorderLayout());

        TransDocList.setButtonVisible(false);

        // The Name column uses the same constant-string validator and vetoer that setOutputParams
        // applies to parameter names.
        ExpressionPanel name = new ExpressionPanel("Name", StepXSLTransformDoc.getParmNameValidator());
        name.getExpression().addVetoer(StepXSLTransformDoc.getParmNameVetoer());
        name.setButtonVisible(false);

        table.addColumn(new ExpressionTable.Column(name));
        table.addColumn(new ExpressionTable.Column(new ExpressionPanel("Value",
                                                                       StepXSLTransformDoc
                                                                           .getParmValueValidator())));

        contentPane = new ExpressionContainer(new JComponent[] {
                xsltFileNameExpressionPanel, table, TransDocList});
        JTabbedPane tab = new JTabbedPane();
        add(tab);

        tab.addTab("General", contentPane);
    }

    /**
     * Handle a Change in the Target Bean
     * 
     * @param bean
     *            the Bean that was changed
     */
    public void setObject(Object bean) {
        theBean = (StepXSLTransformDoc) bean;
        // getContext can return null when the bean has no container or context; that null is
        // passed straight to WFExpressionContext.
        ExpressionContext exprContext = new WFExpressionContext(getContext());
        table.setContext(exprContext);
        // Column 0 holds names and column 1 holds values, the same indexes that canClose reads
        // back.
        table.setExpressionsAt(theBean.getParamNames(), 0);
        table.setExpressionsAt(theBean.getParamExprs(), 1);
        xsltFileNameExpressionPanel.setContext(exprContext);
        xsltFileNameExpressionPanel.setExpression(theBean.getStyleSheetExpression());
        TransDocList.setContext(exprContext);
        TransDocList.setExpression(theBean.getOutputDoc());
    }

    /**
     * Gets the context definition of the workflow containing the bean.
     *
     * @return the context or <code>null</code> if there is no container or the context cannot be obtained.
     */
    WFContextDefinition getContext() {
        // theBean must already be set by setObject, otherwise this line throws
        // NullPointerException.
        WFWorkflow container = theBean.getContainer();
        if (container == null) {
            return null;
        }
        WFContextDefinition context = container.getContextDefinition();
        if (context == null) {
            return null;
        }
        return context;
    }

    public boolean canClose() {
        // If bad expressions abort (message from UI)
        if (!contentPane.parseAll()) {
            return false;
        }

        // The widgets' expressions are copied to the bean only after parseAll has succeeded.
        theBean.setStyleSheetExpression(xsltFileNameExpressionPanel.getExpression());
        theBean.setParamNames(table.getExpressionsAt(0));
        theBean.setParamExprs(table.getExpressionsAt(1));
        theBean.setOutputDoc(TransDocList.getExpression());

        // Done!.
        return true;
    }

    public String getHelpTag() {
        return HELPTAG;
    }

    private final ExpressionPanel xsltFileNameExpressionPanel = new ExpressionPanel("XSL Stylesheet", StepXSLTransformDoc.getDocValidator());
    private final ExpressionPanel TransDocList = new ExpressionPanel("Document", StepXSLTransformDoc.getDocVarValidator());
    private final ExpressionTable table = new ExpressionTable("Parameter");
    private final ExpressionContainer contentPane;
}
