package com.cisco.wf.steps.ivr;

import com.cisco.expression.Expression;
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
 * The editor for the step: a contact chooser plus one expression row per attribute, in ATT_NAMES
 * order.
 */
public class HandledSessionStepCustomizer extends JPanel
        implements Customizer, ExtendedCustomizerUI
{

    // the help tag naming the context sensitive help topic of this step.
    private static final String helpTag = "SetContactInfoStep";


    //the widget for entering the parameters
    private final ExpressionList attributes = new ExpressionList(
                            "Attribute", "Name", "Value");
    private final ExpressionContainer contentPane;

    /** The choice of contact variables. **/
    private final JComboBox contactChoice = new JComboBox();

    //HandledSession step bean instance
    protected HandledSessionStep theBean;

    /**
     * Constructor.
     */
    public HandledSessionStepCustomizer()
    {
        super(new BorderLayout());

        JLabel contactLabel = new JLabel("Contact:");
        contactLabel.setLabelFor(contactChoice);

        //form the attributes list UI
        ExpressionPanel[] panels = new ExpressionPanel[HandledSessionStep.ATT_NAMES.length];
        for (int i=0; i<panels.length; i++) {
            // Each row uses the validator at the same index that the step uses in compile and
            // preprocess, so the editor accepts the same value types.
            panels[i] = new ExpressionPanel(HandledSessionStep.ATT_NAMES[i],
                                             HandledSessionStep.getAttValueValidator()[i]);
        }
        // Index 1 must remain the Handled slot.
        panels[1].setButtonVisible(false);//handled does not have selection
        attributes.setExpressionsPanels(panels);

        contentPane = new ExpressionContainer(new JComponent[]{
                                                contactChoice,
                                                attributes
                                             });

        JTabbedPane tab = new JTabbedPane();
        this.add(tab);
        tab.addTab("General", contentPane);
    }

    /**
     * Sets the object to be customized.
     *
     * @param bean the HandledSession step bean instance
     */
    public void setObject(Object bean)
    {
        theBean = (HandledSessionStep) bean;

        //get the variable names.
        WFContextDefinition cd = getWFContextDefinition();
        ExpressionContext expContext = new WFExpressionContext(cd, Expression.Empty.VALUE);
        String[] varNames = theBean.getVariableNamesFromContext(HandledSessionStep.CONTACT_TYPE);

        // The sentinel is listed first and matches the string the step compares against. Because
        // the combo box is not editable, a stored name that is no longer among the contact
        // variables leaves the selection on this entry.
        contactChoice.addItem( "--Triggering Contact--" );
        if ( varNames != null )
        {
            for ( int i=0; i < varNames.length; i++ )
                contactChoice.addItem( varNames[i] );
        }

        //reload the selection
        contactChoice.setSelectedItem( theBean.getContactVarName() );

        attributes.setContext( expContext );
        attributes.setExpressions(theBean.getAttributeValues());
    }

    /**
     * Indicates whether the customizer is in a state that allows it to
     * close down. If the customizer does not like the current values of
     * the properties on the object being edited, the customizer can popup
     * a dialog asking the user to correct the values (such as "you must type
     * in your first name" or "the second date must come after the first
     * date") and return <code>false</code>.
     *
     * @return <code>false</code> to indicate that the Customizer is in
     *   a bad state and can't close.
     */
    public boolean canClose()
    {
        // If any expression fails to parse, the dialog stays open and the bean is left unchanged.
        if (!contentPane.parseAll()) {
            return false;
        }

        // null when nothing is selected.
        String contactVarName=(String)contactChoice.getSelectedItem();
        if ( contactVarName == null || contactVarName.isEmpty() )
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog (this, "Please select a contact variable",
                                                "No Contact Variable Selected",
                                                JOptionPane.ERROR_MESSAGE);

            return false;
        }

        //pass chosen variable name to the step object
        theBean.setContactVarName(contactVarName);
        // The bean is changed only after all checks pass. Expressions come back in row order,
        // which matches the step's slot indices.
        theBean.setAttributeValues(attributes.getExpressions());
        
        return true;
    }

    /**
     * Returns the context definition of the workflow containing the step,
     * or null if there is no container.
     */
    public WFContextDefinition getWFContextDefinition()
    {
        //get the container
        WFWorkflow wf = theBean.getContainer();
        if ( wf == null )
            return null;

        return wf.getContextDefinition();
    }

    /**
     * This method will be called when the user desires help.
     */
    public String getHelpTag()
    {
        return helpTag;
    }

}

//EoF
