package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The GUI.
 * An object of this class will be placed inside each HoldStep step.
 * This object is the JavaBeans Customizer properties editor.
 * Customization Features that need to be supported:
 * Select a variable to name the contact to place on hold.
 */

public class HoldStepCustomizer extends JPanel
    implements Customizer, ExtendedCustomizerUI, Mnemonics, Constants, LogLevels
{



    private static final String helpTag = "HoldStep";

    /**
     * The bean we are currently editing.
     */
    protected HoldStep theBean;

    /**
     * Our log object
     */
    protected transient Log log;

    private final JComboBox contactChoice = new JComboBox();

    // The container for all the expression editors.
    private final ExpressionContainer contentPane;

    public HoldStepCustomizer()
    {
        super(new BorderLayout());
        log = Log.getLog("STEPS_CALL_CONTACT");
        //create the options for which contact and the  variable names in this step context
        JLabel contactLabel = new JLabel("Call Contact:");
        contactLabel.setLabelFor(contactChoice);
        //expressionContainer creates a list of all the editable parameters
        contentPane = new ExpressionContainer(new JComponent[]{contactChoice});
        //get all the paramters into a tabbed box
        JTabbedPane tab = new JTabbedPane();
        add(tab);
        //add the tab
        tab.addTab("General", contentPane);

    }

    /**
     * Associate the Customizer with a bean.
     * The Customizer will take a reference to this bean object.
     * It will also modify itself to reflect the state of that bean.
     *
     * @param bean a reference to the bean object being edited.
     */
    public void setObject(Object bean)
    {
        //Find all elements of type contact in the context
        //populate the drop down
        theBean = (HoldStep) bean;
        // Each returned name becomes a choice after the sentinel.
        String[] variableNames = theBean.getVariableNamesFromContext(HoldStep.CALL_TYPE);
        // The sentinel is the first entry, spelled exactly as HoldStep compares it. Items are
        // appended without clearing the box, so every call adds entries.
        contactChoice.addItem("--Triggering Contact--");
        // A null result leaves the sentinel as the only choice.
        if(variableNames != null) {
            for(int i = 0; i < variableNames.length; i++) {
                contactChoice.addItem(variableNames[i]);
            }
        }
        //Provide current value
        contactChoice.setSelectedItem(theBean.getContactVarName());
    }

    /**
     * Let the Customizer know that it should update and apply any of its changes to the bean.
     *
     * @return true for the OK to be completed, false if the customizer needs to remain visible
     */
    public boolean canClose()
    {
        // When parsing fails, the dialog stays open and the bean is not modified.
        if(!contentPane.parseAll())
            return false;
        //get varible from drop down
        String contactVarName = (String)contactChoice.getSelectedItem();
        // This also refreshes the step description through the bean's listeners.
        theBean.setContactVarName(contactVarName);
       	return true;

    }

    public String getHelpTag()
    {
        return helpTag;
    }

}
