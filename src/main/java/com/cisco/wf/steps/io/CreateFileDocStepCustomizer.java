package com.cisco.wf.steps.io;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import javax.swing.JTabbedPane;

/**
 * Provides a custom editor for Create File Document (CreateFileDocStep).
 */
public class CreateFileDocStepCustomizer extends AbstractIoStepCustomizer implements ExtendedCustomizerUI {

    /**
     * Set only by setObject. canClose and getContext assume setObject has already been called.
     */
    protected CreateFileDocStep theBean;

    private static final String helpTag = "createfiledocument";

    /**
     * Uses the same validators as compile and preprocess, so the dialog rejects what compilation
     * would reject.
     */
    private final ExpressionPanel fileNameExprPanel = new ExpressionPanel("Filename",
            CreateFileDocStep.getStringValidator());
    private final ExpressionPanel lstDocument = new ExpressionPanel("Document",
            CreateFileDocStep.getDocVarValidator());

    private final ExpressionContainer contentPane = new ExpressionContainer(new ExpressionPanel[] { fileNameExprPanel,
            lstDocument });

    /**
     * Instantiates a new create file doc step customizer.
     */
    public CreateFileDocStepCustomizer() {
        JTabbedPane tab = new JTabbedPane();
        add(tab);

        lstDocument.setButtonVisible(false);

        // show the interface
        tab.addTab("General", contentPane);
    }

    /**
     * Sets the bean object to be customized and fills the expression panels from it.
     * 
     * @param object  The <code>CreateFileDocStep</code> to customize.
     */
    @Override
    public void setObject(Object object) {
        // The bean is stored before the context check because getContext reads it. Without a
        // context the panels stay unfilled.
        theBean = (CreateFileDocStep) object;
        
        // set the context
        WFContextDefinition context = getContext();
        if (context == null)
            return;
        ExpressionContext exprContext = new WFExpressionContext(context);
        
        // now set the expression panels
        fileNameExprPanel.setContext(exprContext);
        // The panels receive the bean's own expression objects.
        fileNameExprPanel.setExpression(theBean.getFileNameExpr());

        lstDocument.setContext(exprContext);
        lstDocument.setExpression(theBean.getDocVariable());
    }

    /**
     * Can the dialog box be closed.
     * 
     * @return <code>true</code> if the bean can be closed, <code>false</code> if not.
     */
    public boolean canClose() {
        
        // first validate incoming entries
        if (!contentPane.parseAll())
            return false;

        // now set entries bean
        theBean.setFileNameExpr(fileNameExprPanel.getExpression());
        // The bean is changed only after every panel parses. On failure the bean keeps its old
        // expressions and the dialog stays open.
        theBean.setDocVariable(lstDocument.getExpression());

        return true;
    }

    /**
     * Gets the context for the expression panels.
     * 
     * @return The context to be used in the expression panel.
     */
    @Override
    WFContextDefinition getContext() {
        // Returns null when the step is not yet in a workflow or the workflow has no context
        // definition.
        WFWorkflow container = theBean.getContainer();
        if (container == null)
            return null;
        WFContextDefinition context = container.getContextDefinition();
        if (context == null)
            return null;
        return context;
    }

    /**
     * Returns the help attachement to describe what to do.
     * 
     * @return The helpfile.
     */
    public String getHelpTag() {
        return helpTag;
    }
}
