package com.cisco.wf.steps.iaq;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The SetPriorityStepCustomizer contains widgets to customize the SetPriorityStep workflow step.
 */
public class SetPriorityStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI
{
	/**
	 * The SetPriorityStep object that we are customizing.
	 */
	protected SetPriorityStep theBean;
	
    

    /**
     * The help tag of this step.
     */
    private final static String helpTag = "set_priority";

   	/**
   	 * 10 is offered only for Assign; increase and decrease are capped at 9.
   	 */
   	private static final Integer HIGHEST = Integer.valueOf(10);

	/**
	 * The choice list for contact variable.
	 */
	private final JComboBox contactChoice = new JComboBox();
    
    /**
     * The choice for priority operation.
     */
   	private final JComboBox priorityChoice = new JComboBox();

	/**
	 * Panel in which the assign priority expression is set and tested.
	 */
	private final ExpressionPanel assignPriorityPanel = 
        new ExpressionPanel("Decrease Priority", SetPriorityStep.getIntegerValidator());

	/**
	 * The main container for the customizer. Tracks the contexts and parses all 
	 * expressions before closing.
	 */
	private final ExpressionContainer contentPane;

    /**
     * The vetoer that is used to limit the priority value.
     */
    private IntegerExpressionVetoer vetoer = null;

    /**
     * Constructor.
     */
    public SetPriorityStepCustomizer()
    {
        // Set up the panel with a border layout.
       	super(new BorderLayout());

        // Labels for this customizer
       	JLabel contactLabel = new JLabel("Contact:");
       	contactLabel.setLabelFor(contactChoice);
       	JLabel priorityChoiceLabel = new JLabel("Operation:");
       	priorityChoiceLabel.setLabelFor(priorityChoice);
        
        // Items follow PRIORITY_OPS order, so the selected index equals the step's operation
        // constant.
        for (int i = 0; i < SetPriorityStep.PRIORITY_OPS.length; i++){
	    	  priorityChoice.addItem(SetPriorityStep.PRIORITY_OPS[i]);
        }
       	// The listener is added after the items are filled, so filling cannot call
       	// updatePriorityPanel while vetoer is still null.
       	priorityChoice.addItemListener(new ItemListener() {
   			public void itemStateChanged(ItemEvent e)
   			{
	            if (e.getStateChange() == ItemEvent.SELECTED)
	                updatePriorityPanel();
   			}
       	});
 
        // Presets 1..9; 10 is added or removed by updatePriorityPanel according to the operation.
        for (int i = 1; i < 10; i++) {
		assignPriorityPanel.addItem(Integer.valueOf(i));
        }
   	    contentPane = 
       	    new ExpressionContainer(
       		    new JComponent[]{
                    contactChoice,
                    priorityChoice,
       				assignPriorityPanel
       		   	}
       	    );
        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);

        // Fixes the size computed from the initial contents.
        setPreferredSize(getPreferredSize());
    }
    
    /**
     * Adjusts the allowed maximum and the title of the priority panel to the
     * selected operation; only assigning allows the highest priority.
     */
    private void updatePriorityPanel()
    {
    	int op = priorityChoice.getSelectedIndex();
    	if (op == 0) {
    		// This changes the range on the step's own vetoer, not on a copy.
    		vetoer.setMaximum(10);
    		assignPriorityPanel.addItem(HIGHEST);
        } else {
    		vetoer.setMaximum(9);
	        assignPriorityPanel.removeItem(HIGHEST);
    	}
    	// op indexes PRIORITY_OPS, so the combo must hold exactly those entries.
    	assignPriorityPanel.setTitle(SetPriorityStep.PRIORITY_OPS[op] + " Priority");
    }
    
    /**
     * Set what object we are customizing. Implementation of the Bean, Customizer
     * interface. This is called by the framework after instantiating the
     * customizer. We must set this object first thing before assuming it is OK
     * to make calls upon the customizer.
     * @param bean The object to be customized.
     */
    public void setObject(Object bean)
    {
        // The object to be customized
        theBean = (SetPriorityStep)bean;

        // Get the context
        WFContextDefinition context = getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Initilize the choice for a variable of a call contact type.
       	contactChoice.addItem("--Triggering Contact--");
   	    // Get available contact variables from the current context.
	    String[] contactNameList = theBean.getVariableNamesFromContext(SetPriorityStep.CONTACT_TYPE);
	    for (int m = 0; m < contactNameList.length; m++) {
	       contactChoice.addItem(contactNameList[m]);
	    }
        contactChoice.setSelectedItem(theBean.contactVarName);
        // vetoer must be set before setSelectedIndex, which can fire the listener that uses it.
        vetoer = theBean.getVetoer();
        priorityChoice.setSelectedIndex(theBean.globalGroupSelected);

        // Initialize the priority panel.
		assignPriorityPanel.setContext(exprContext);
        assignPriorityPanel.setExpression(theBean.getAssignPriorityExpr());
        // Called directly because selecting index 0 when it is already selected fires no event.
        updatePriorityPanel();
    }

    /**
     * The customizer framework will have the user click on an "OK" button etc.
     * This method is called when the user is done and wants to close the
     * customizer.
     * @return <CODE>true</CODE> if the customize can be closed.
     */
    public boolean canClose()
    {
        // First validate all expression panels.
    	if (!contentPane.parseAll())
    	    return false;

        //  Set the data members.
    	theBean.contactVarName = (String)contactChoice.getSelectedItem();
   	    // parseAll() has already succeeded, so only parsed expressions reach the step.
   	    theBean.setAssignPriorityExpr(assignPriorityPanel.getExpression());
        theBean.globalGroupSelected = priorityChoice.getSelectedIndex();
        return true;
    }

    /**
     * Return the help tag for the step. Implementation of ExtendedCustomizerUI.
     * @return The help tag for the step.
     */
    public String getHelpTag()
    {
        return helpTag;
    }

    /**
     * Get the workflow context.
     * @return The workflow context or <CODE>null<CODE> if unable to access
     * workflow object or context.
     */
    WFContextDefinition getContext()
    {
        // The object to be customized
        WFWorkflow container = theBean.getContainer();
        // The step may not belong to a workflow yet; callers then get a null context.
        if (container == null)
            return null;

        // Get the context
        WFContextDefinition context = container.getContextDefinition();
        if (context == null)
            return null;

        return context;
    }
}
