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
 * Customizer for CreateXMLDocStep task
 */
public class CreateXMLDocStepCustomizer extends AbstractIoStepCustomizer implements ExtendedCustomizerUI {
    /**
     * Constructs the CreateXMLDocStepCustomizer.
     */
    public CreateXMLDocStepCustomizer()
    {
        // The panel fields are initialized before this body runs, even though they are declared
        // later, so they are ready to be placed in the container here.
        ResultList.setButtonVisible(false);
        this.contentPane = new ExpressionContainer(new JComponent[] { FileList, SourceIDExpression, ResultList });
        JTabbedPane tab = new JTabbedPane();
        this.add(tab);
        tab.addTab("General", contentPane);
    }

    /**
     * Sets the customizer object.
     * @param bean The Object.
     */
    public void setObject(Object bean)
    {
        // Without a workflow context the method returns early, leaving the panels with no
        // expressions or contexts bound.
        theBean = (CreateXMLDocStep) bean;

        WFContextDefinition context = getContext();
        if (context == null)
            {
                return;
            }
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        FileList.setExpression(theBean.getXMLSourceExpr());
        FileList.setContext(exprContext);
        ResultList.setExpression(theBean.getXMLResultVariable());
        ResultList.setContext(exprContext);
        SourceIDExpression.setExpression(theBean.getXMLSourceIdExpr());
        // The source id panel gets the context built with a null second argument, matching how the
        // step compiles that expression.
        SourceIDExpression.setContext(exprContextWEO);
    }

    /**
     * Checks if customizer can close.
     * @return true if customizer can close, false otherwise.
     */
    public boolean canClose()
    {
        // validate the expressions
        if (contentPane.parseAll() == false)
            {
                return false;
            }

        // Values are copied back to the step only after every panel parses. A failed parse
        // therefore leaves the step unchanged and keeps the customizer open.
        theBean.setXMLSourceIdExpr(SourceIDExpression.getExpression());
        theBean.setXMLResultVariable(ResultList.getExpression());
        theBean.setXMLSourceExpr(FileList.getExpression());
        return true;
    }

    /**
     * Protected reference to the bean.
     */
    protected CreateXMLDocStep theBean;

    /**
     * Gets the context for this step.
     * @see AbstractIoStepCustomizer#getContext
     */
    WFContextDefinition getContext()
    {
        // Returns null when the step has no container yet or the container has no context
        // definition; setObject then skips binding.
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

    /**
     * tag for help messages
     */
    private static final String helpTag = "createxmldocument";

    /**
     * The result list
     */
    private final ExpressionPanel ResultList = new ExpressionPanel("Document", CreateXMLDocStep.getDocVarValidator());

    /**
     * The source id expression
     */
    private final ExpressionPanel SourceIDExpression = new ExpressionPanel("Source ID", CreateXMLDocStep.getStringValidator());

    /**
     * The file list
     */
    private final ExpressionPanel FileList = new ExpressionPanel("Source Document", CreateXMLDocStep.getDocValidator());

    /**
     * Container for all panels
     */
    private final ExpressionContainer contentPane;

    /**
     * Tag to provide help topic ID.
     * @see com.cisco.wfapi.step.ExtendedCustomizerUI#getHelpTag
     */
    public String getHelpTag()
    {
        return helpTag;
    }
}
