/*
 * Provides the Swing editor for the Get XML Document Data step. The constructor places a combo box
 * of document variables, an XML path panel and a result panel on one General tab, using the step's
 * own validators. setObject stores the step, binds both expression panels to the workflow's
 * context and lists the document-typed variables. canClose validates the inputs and then writes
 * the three values back through the step's setters. setObject must run first, because theBean is
 * null until then.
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

public class GetXMLDocValueStepCustomizer extends AbstractIoStepCustomizer implements ExtendedCustomizerUI
{
	protected GetXMLDocValueStep theBean;
    
    private static final String helpTag = "extractxmldocument";

    private final ExpressionPanel XMLDestinationList;
    private final ExpressionPanel xmlPathExprPanel;
    private final JComboBox XMLSourceList;
    private final ExpressionContainer contentPane;
    
    /**
     * Contructor
     */
    public GetXMLDocValueStepCustomizer()
    {
        super();
        
        XMLDestinationList = new ExpressionPanel("Result Data", GetXMLDocValueStep.getVarValidator());
        xmlPathExprPanel = new ExpressionPanel("XML Path", GetXMLDocValueStep.getStringValidator());
        
        XMLSourceList = new JComboBox();
        new JLabel("Document:").setLabelFor(XMLSourceList);
        XMLDestinationList.setButtonVisible(false);
        
        // Create and populate content pane
        contentPane = new ExpressionContainer(new JComponent[] { XMLSourceList,
        	xmlPathExprPanel, XMLDestinationList });
         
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
        // Null is returned both for a step outside any workflow and for a workflow that has no
        // context definition.
        WFWorkflow container = theBean.getContainer();
        if (container == null) {
            return null;
        }

        wfContext = container.getContextDefinition();
        if ( wfContext == null ) {
            return null;
        }
        
        return wfContext;
    }
    
    /**
     * Bean accessor
     */
    public void setObject(Object obj)
    {
        theBean = (GetXMLDocValueStep) obj;

        // A step that is not attached, or one without a context definition, makes the method
        // return early, leaving the panels unset and the document list empty.
        WFWorkflow container = theBean.getContainer();
        if (container == null) {
            return;
        }
        WFContextDefinition wfContext = container.getContextDefinition();
        if (wfContext == null) {
            return;
        }
        
        ExpressionContext context = new WFExpressionContext(wfContext);
        if (context == null) {
            return;
        }
        xmlPathExprPanel.setContext(context);
        xmlPathExprPanel.setExpression(theBean.getXMLDocumentPathExpr());
        
        XMLDestinationList.setContext(context);
        XMLDestinationList.setExpression(theBean.getXMLDestinationVariable());
        
        // load data from the context
        getVariableInfoFromContext();
        // types[i] holds the declared type of vars[i], and only variables of type Document or a
        // subtype are listed.
        String[] vars = super.variableNames;
        Class[] types = super.variableTypes;
        if (vars != null) {
            Class ref = Document.class;
            for (int i = 0; i < vars.length; i++) {
                Class type = types[i];
                if (ref.isAssignableFrom(type))
                    XMLSourceList.addItem(vars[i]);
            }

            // show current value
            String selected = theBean.getXMLDocumentName();
            // With no saved name the selection is cleared, so canClose will ask the user to choose
            // a document.
            if (selected != null && selected.length() != 0)
                XMLSourceList.setSelectedItem(selected);
            else
                XMLSourceList.setSelectedIndex(-1);
        }
    }
    
    /**
     * Validates the input and stores it in the bean.
     */
    public boolean canClose()
    {
        // Expressions are parsed first, then the document choice is checked, and only then are the
        // setters called, so a refused close leaves the step unchanged.
        if (!contentPane.parseAll())
            return false;
        String XMLDocumentName = (String) XMLSourceList.getSelectedItem();
        if (XMLDocumentName == null || XMLDocumentName.length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this, "Please select a variable into the \"Document\" field.",
                "Invalid Entry", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Each of these setters notifies description listeners, so the step's description shows
        // the new values at once.
        theBean.setXMLDocumentName(XMLDocumentName);
        theBean.setXMLDocumentPathExpr(xmlPathExprPanel.getExpression());
        theBean.setXMLDestinationVariable(XMLDestinationList.getExpression());
        return true;
    }
    
    public String getHelpTag() {
    	return helpTag;
    }
}
