/*
 * Swing editor for the Send Http Response step, with a combo box for the contact and an expression
 * panel for the reply document on a single "General" tab. setObject fills both controls from the
 * step and its workflow context. canClose checks the selection and parses the expression, and
 * writes both values back to the step only when every check passes.
 */
package com.cisco.wf.steps.http;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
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

/**
 * StepSendHTTPCustomizer implementation. 
 *
 */
public class StepSendHTTPCustomizer extends JPanel 
    implements Customizer, ExtendedCustomizerUI 
{
    protected StepSendHTTP theBean;

    private static final String helpTag = "sendresponse";

    private final JComboBox contactChoice = new JComboBox();
    /**
     * Uses the step's own validator, so the dialog accepts the same documents that compile does.
     */
    private final ExpressionPanel  docExprPanel = 
        new ExpressionPanel( "Document", StepSendHTTP.getDocValidator() );
    private final ExpressionContainer contentPane;

    public StepSendHTTPCustomizer() {
        super(new BorderLayout());

        JLabel contactLabel = new JLabel( "Http Contact:" );
        contactLabel.setLabelFor( contactChoice );
    
        JComponent[] contents = new JComponent[ ]{
            contactChoice,
                docExprPanel,
                };

        // Grouping the controls lets canClose parse all of them with one parseAll call.
        contentPane = new ExpressionContainer( contents );

        JTabbedPane tab = new JTabbedPane();
        this.add( tab );

        tab.addTab( "General", contentPane );
    }

    /**
     * Populate the dialog from the object values we set
     * in the parent.
     *
     * @param bean 
     */
    public void setObject(Object bean) {
        this.theBean = (StepSendHTTP) bean;
        WFContextDefinition context = getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // The sentinel is listed first and must match the text StepSendHTTP compares against, or
        // the trigger path would never be chosen.
        contactChoice.addItem("--Triggering Contact--");

        // A null result means no variables of the contact type, leaving only the sentinel to
        // choose.
        String [] contactVariableNames = this.theBean.getVariableNamesFromContext(StepSendHTTP.CONTACT_TYPE);
        if (contactVariableNames != null) {
            for (int i = 0; i < contactVariableNames.length; i++) {
                contactChoice.addItem(contactVariableNames[i]);
            }
        }
        // A non-editable JComboBox ignores a name that is not in its list, so a stale variable
        // name leaves the sentinel selected.
        contactChoice.setSelectedItem(this.theBean.getContactVarName());
        
        // The context can be null when the step has no container yet; it is passed on unchanged.
        docExprPanel.setContext(exprContext);
        docExprPanel.setExpression(
                this.theBean.getDocumentExpression());
    }

    /**
     * Returns null when the step has no container or the container has no context definition.
     */
    WFContextDefinition getContext() {
        WFWorkflow container = theBean.getContainer();

        if ( container == null ) {
            return null;
        }

        WFContextDefinition context = container.getContextDefinition();

        if ( context == null ) {
            return null;
        }

        return context;
    }

    /**
     * Validates the contact variable name
     * and calls the validation of all items
     *
     * @return true if the bean can close.
     */
    public boolean canClose() {
        String contactVarName = (String)contactChoice.getSelectedItem();
    
        // An empty or null selection beeps, shows an error dialog and keeps the dialog open with
        // focus on the combo box.
        if (contactVarName == null || contactVarName.equals("")) {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog( this, 
                                           "Please select a contact variable",
                                           "No Contact Variable Selected", 
                                           JOptionPane.ERROR_MESSAGE);
            contactChoice.requestFocus();
            return false;
        }
        
        // A parse failure keeps the dialog open and leaves the step unchanged.
        if ( !contentPane.parseAll() ) {
            return false;
        }
        
        // The step is changed only here, after both checks pass, so a cancelled or invalid edit
        // leaves its old values in place.
        this.theBean.setContactVarName(contactVarName);
        this.theBean.setDocumentExpression(docExprPanel.getExpression());
        return true;
    }

    /**
     * Used by the parent to dynamically get the
     * help tag.
     *
     * @return the help tag associated with the customizer.
     */
    public String getHelpTag() {
        return helpTag;
    }
}
