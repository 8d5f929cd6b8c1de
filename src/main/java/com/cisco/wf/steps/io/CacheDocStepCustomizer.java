/*
 * Edits a CacheDocStep through two expression fields, the document variable and the maximum buffer
 * size in KB, shown on a "General" tab. setObject binds the bean and, when a workflow context
 * definition exists, loads the bean's expressions into the fields using that context. canClose
 * parses every field and writes both expressions back only if all of them parse. setObject must
 * run before getContext or canClose, because both dereference theBean.
 */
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
 *  Customizer Bean for CacheDocStep
 */

public class CacheDocStepCustomizer extends AbstractIoStepCustomizer 
implements 
    ExtendedCustomizerUI
{

    //////////////
    // fields   //
    //////////////

    private CacheDocStep theBean;

	//////////////
	// Interface members
	//////////////
	
	private static final String helpTag = "cachedocument";
	
    //////////////
	// Choice   //
	//////////////

    private final ExpressionPanel documentChoiceField
        = new ExpressionPanel("Document", 
        					  CacheDocStep.getDocVarValidator());
    
    //////////////
	// TextBox  //
	//////////////

    private final ExpressionPanel bufferSizeExprField
        = new ExpressionPanel("Max Buffer Size (KB)", 
        					  CacheDocStep.getSizeValidator());
        
    //////////////////
    // main panel   //
    //////////////////

    private final ExpressionContainer contentPane;
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////

    public CacheDocStepCustomizer()
    {
    	// The base constructor installs a BorderLayout, so the tabbed pane added below fills the
    	// panel.
    	super();
    	
    	// Hide the button of the document variable field
    	documentChoiceField.setButtonVisible(false);
    	
    	// lay out containing panel
    	contentPane = new ExpressionContainer(
    			new JComponent[] { documentChoiceField, bufferSizeExprField });

		JTabbedPane tab = new JTabbedPane();
		add(tab);

		tab.addTab("General", contentPane);
    }
    
    //////////////////////////////////////////////////    
    // Logic implementation    
    //////////////////////////////////////////////////
    
    WFContextDefinition getContext()
    {
        // Returns null when the bean has no container or the container has no context definition;
        // the base class helpers then report no variables.
        WFWorkflow container = theBean.getContainer();
        if(container == null) return null;
        WFContextDefinition context = container.getContextDefinition();
        if(context == null) return null;
    
        return context;
    }
 
    //////////////////////////////////////////////////
    // Implementation of ExtendedCustomizerUI interface
    //////////////////////////////////////////////////
    
    /**
     * setObject is called when an instance of this panel is assigned to the target class
     */
    public void setObject( Object bean )
    {
        // A bean that is not a CacheDocStep throws ClassCastException here. If there is no
        // container or context, the method returns early and the fields keep their default
        // expressions.
        theBean = (CacheDocStep) bean;
    
        // First try to Get the container
        WFWorkflow container = theBean.getContainer();
        if(container == null) return;
        WFContextDefinition context = container.getContextDefinition();
        if(context == null) return;
        
        ExpressionContext exprContext = new WFExpressionContext(context);
    
        documentChoiceField.setContext(exprContext);
        documentChoiceField.setExpression(theBean.getDocumentVariable());
        
    	bufferSizeExprField.setContext(exprContext);
        bufferSizeExprField.setExpression(theBean.getBufferSizeExpr());
    }


    public boolean canClose()
    {    
            // If any field fails to parse, the dialog stays open and the bean is left untouched,
            // so the bean never receives only one of the two expressions.
            if (!contentPane.parseAll())
                    return false;
                   
            theBean.setDocumentVariable(documentChoiceField.getExpression());
            theBean.setBufferSizeExpr(bufferSizeExprField.getExpression());
            
            return true;
    }
   
    public String getHelpTag()
    {
            return helpTag;
    }

}
