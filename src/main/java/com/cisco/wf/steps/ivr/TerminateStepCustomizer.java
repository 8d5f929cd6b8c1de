package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Editing panel for a TerminateStep, with one "General" tab holding a combo box of candidate
 * contacts. setObject fills the box and selects the step's current variable, and canClose writes
 * the selection back to the step only after the expression container parses.
 */
public class TerminateStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
	private static final String helpTag = "TerminateStep";
    protected TerminateStep theBean;
    
    private final JComboBox contactChoice = new JComboBox();
    
    private final ExpressionContainer contentPane;

    public TerminateStepCustomizer()
    {

        super(new BorderLayout());

        JLabel contactLabel = new JLabel("Contact:");
        contactLabel.setLabelFor(contactChoice);

		contentPane = new ExpressionContainer( new JComponent[] { contactChoice } );

		JTabbedPane tab = new JTabbedPane();
		this.add(tab);
		tab.addTab( "General" , contentPane );
	}

    public void setObject( final Object bean )
    {
        theBean = (TerminateStep) bean;

        // Added first, the sentinel becomes the initial selection and stays selected when
        // setSelectedItem below gets a name not in the list, since a non-editable JComboBox
        // ignores such items.
        contactChoice.addItem("--Triggering Contact--");
       
       
        // Only context variables of the contact type are offered; a null array leaves just the
        // sentinel.
        String[] variableNames = theBean.getVariableNamesFromContext(TerminateStep.CONTACT_TYPE);
        if(variableNames != null) 
           for(int i = 0; i < variableNames.length; i++)
        	   contactChoice.addItem(variableNames[i]);

        contactChoice.setSelectedItem(theBean.getContactVarName());
    }

    public boolean canClose()
    {
		// A parse failure keeps the dialog open and leaves the step unchanged.
		if ( !contentPane.parseAll() )
		{
			return false;
		}

		String contactName = (String)contactChoice.getSelectedItem();
        theBean.setContactVarName(contactName);

        return true;
    }

    public String getHelpTag()
    {
    	return helpTag;
    }
}
