package com.cisco.wf.steps.io;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The customizer for the Write Document Step
 */
public class WriteDocStepCustomizer extends AbstractIoStepCustomizer implements ExtendedCustomizerUI {

    private WriteDocStep theBean;
    private static final String helpTag = "writedocument";
    private final ExpressionPanel documentChoiceField;
    private final ExpressionPanel filenameExprField;
    private final ExpressionContainer contentPane;

    /**
     * Constructs and initializes the UI for the WriteDocStep customizer
     */
    public WriteDocStepCustomizer() {

        documentChoiceField = new ExpressionPanel("Document", WriteDocStep.getDocValidator());
        filenameExprField = new ExpressionPanel("Filename", WriteDocStep.getStringValidator());
        contentPane = new ExpressionContainer(new JComponent[]{documentChoiceField, filenameExprField});
        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
    }

    /**
     * Return the context of the given step
     * @return The context for the given step (if it exists)
     */
    WFContextDefinition getContext() {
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

    /**
     * Sets the object which is being customized
     * @param bean The Java Bean representing the WriteDocStep
     */
    public void setObject(Object bean) {
        theBean = (WriteDocStep) bean;

        WFWorkflow container = theBean.getContainer();
        if (container == null) {
            return;
        }

        WFContextDefinition context = container.getContextDefinition();
        if (context == null) {
            return;
        }

        ExpressionContext exprContext = new WFExpressionContext(context);

        documentChoiceField.setContext(exprContext);
        documentChoiceField.setExpression(theBean.getDocumentExpr());
        filenameExprField.setContext(exprContext);
        filenameExprField.setExpression(theBean.getFilenameExpr());
    }

    /**
     * Called before the UI can be closed to ensure the UI contents
     * are acceptable, and if so to update the bean with the new
     * settings specified in the UI.
     *
     * @return <code>true</code> if contents verify OK.
     */
    public boolean canClose() {
        if (!contentPane.parseAll()) {
            return false;
        }

        theBean.setDocumentExpr(documentChoiceField.getExpression());
        theBean.setFilenameExpr(filenameExprField.getExpression());

        return true;
    }

    /**
     * Returns the key that can be used to locate the help topic for this class.
     * @return the help tag of this step
     */
    public String getHelpTag() {
        return helpTag;
    }
}
