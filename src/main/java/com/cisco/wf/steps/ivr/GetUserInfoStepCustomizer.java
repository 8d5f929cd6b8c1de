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

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Customizer for GetUserInfoStep.
 * This class is the helper class which will be used to display the get user information
 * step in the Workflow Designer. This class is responsible for creating the panels,labels,drop down lists
 * that is displayed in the GUI.
 */
public class GetUserInfoStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
    private static final String helpTag = "getuserinfo";
    protected GetUserInfoStep theBean;
    private final JComboBox userChoice = new JComboBox() ;
    private final ExpressionList attributes = new ExpressionList( "Attribute", "Name", "Variable" );
    private final ExpressionContainer contentPane;
    	
    //constructor
    public GetUserInfoStepCustomizer()
    {
    	
        super(new BorderLayout());
        JLabel label = new JLabel("User:");
        label.setLabelFor(userChoice);
        // One panel per attribute, in the step's index order and with its validators, so list row
        // i edits attributeVars[i].
        ExpressionPanel[] panels = new ExpressionPanel[GetUserInfoStep.ATT_NAMES.length];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = new ExpressionPanel(GetUserInfoStep.ATT_NAMES[i], GetUserInfoStep.getAttVarValidator()[i]);
            panels[i].setButtonVisible(false);
        }
        attributes.setExpressionsPanels(panels);

            contentPane = new ExpressionContainer(new JComponent[]{ userChoice, attributes });
            JTabbedPane tab = new JTabbedPane();
            add(tab);
        tab.addTab("General", contentPane);
    }

    /*
     * Sets the lists of panels, labels, and drop downs,
     * based on the current contents of the variables.
     */
    public void setObject( Object bean )
    {
        theBean = (GetUserInfoStep) bean;
        String[] autoIDVars = theBean.getVariableNamesFromContext(GetUserInfoStep.USER_TYPE);
        if (autoIDVars != null) {
            for (int i = 0; i < autoIDVars.length; i++) {
                userChoice.addItem(autoIDVars[i]);
            }
        }
        // The empty entry lets a step with no user variable show an empty selection. canClose
        // rejects it.
        userChoice.addItem("");
        userChoice.setSelectedItem( theBean.getUserVarName() );
        WFContextDefinition context = getWFContextDefinition();
        ExpressionContext exprContextWEO = new WFExpressionContext(context,null);
        attributes.setContext(exprContextWEO);
        // The list is given the bean's own expression array. canClose hands back the list's array
        // in its place.
        attributes.setExpressions(theBean.getAttributeVars());
    }

    /*
     * Sets the current configuration of the bean based on the
     * input entered in the panels, labels, and drop downs.
     */
    public boolean canClose()
    {
        // A parse error keeps the dialog open and leaves the bean unchanged.
        if (! contentPane.parseAll()) {
            return false;
        }
        String userVarName = (String) userChoice.getSelectedItem();
        // The bean is updated only when a user variable is chosen, and then the name and
        // attributes are set together.
        if( userVarName != null && userVarName.length() > 0 ) {
    	theBean.setUserVarName( userVarName );
            theBean.setAttributeVars(attributes.getExpressions());
            return true;
    	}
    	else {
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog( this, "Please select a User Variable",
                                               "No User Variable", JOptionPane.ERROR_MESSAGE );
                return false;
    }
    }
    
    public WFContextDefinition getWFContextDefinition()
    {
        WFWorkflow container = theBean.getContainer();

        // A bean not yet placed in a workflow has no context definition.
        if(container==null)
        {
            return null;
        }

        WFContextDefinition context = container.getContextDefinition();


        return context;
    }
    
    public String getHelpTag()
    {
        return helpTag;
    }
}
