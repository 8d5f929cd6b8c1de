package com.cisco.wf.steps.iaq;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Customizer for the RouteRequestStep.  See RouteRequestStep for details.
 *
 */
public class RouteRequestStepCustomizer extends JPanel
						implements Customizer,ExtendedCustomizerUI
{

    /**
     * Reference to the object being customized.
     */
    protected RouteRequestStep theBean;

    /**
     * The help page for this step.
     */
    private static final String helpTag = "RouteRequestStep";

    /**
     * Variable to receive the selected route.
     */
    private final ExpressionPanel routeSelectChoice ;
    /**
     * Timeout of the route request.
     */
    private final ExpressionPanel routeReqTimeoutExprPanel ;
    private final JComboBox contactChoice ;
    private final ExpressionContainer contentPane ;

    /**
     * Initialize the customizer with its GUI components.
     */
    public RouteRequestStepCustomizer()
    {
        // Uses BorderLayout so that the tab pane, added below with no constraint, goes to the
        // center and fills the panel.
        super(new BorderLayout());
        contactChoice=new JComboBox();
        routeSelectChoice=new ExpressionPanel("Route Selected",RouteRequestStep.getRouteVarValidator());
        routeReqTimeoutExprPanel =new ExpressionPanel("Timeout",RouteRequestStep.getIntegerValidator());
        JLabel l;// used to set label for the contact choice
        l = new JLabel("Contact:");
        l.setLabelFor(contactChoice);
        routeSelectChoice.setButtonVisible(false);
        //Enter default values for timeout
        Object []timeoutvals=new Object[10];
        // Timeout presets run from 1 to 10. Slot 0 holds 1 and slot 9 holds 10.
        for(int i=0;i<10;i++)
            timeoutvals[i]=i+1;
        routeReqTimeoutExprPanel.addItems(timeoutvals);
        contentPane = new ExpressionContainer(new JComponent[] {
            contactChoice,
            routeReqTimeoutExprPanel,
            routeSelectChoice});

        JTabbedPane tab = new JTabbedPane();
        this.add(tab);
        /* Add content pane individually so tab lines up on view. */
        tab.addTab("General", contentPane);
    }

    /**
     * Startup initialization. Updates form from underlying bean.
     *
     * @param bean the underlying RouteRequestStep instance
     */
    public void setObject(Object bean)
    {
        theBean = (RouteRequestStep)bean ;
        WFContextDefinition context = getContext();

        // If null, then error.
        if(context == null) {
            // Without a context, every field is left empty, including the contact list.
            return;
        }

        ExpressionContext ectxt = new WFExpressionContext(context) ;
        // Added first, so it is the default selection. setSelectedItem below leaves it selected
        // when the stored contact name is not in the list, because the combo box is not editable.
        contactChoice.addItem("--Triggering Contact--") ;
        String []names = theBean.getVariableNamesFromContext(RouteRequestStep.CONTACT_TYPE) ;

        for (int i=0; i<names.length; i++) {
            contactChoice.addItem(names[i]) ;
        }
	contactChoice.setSelectedItem(theBean.getContactVarName());
        routeReqTimeoutExprPanel.setContext(ectxt);
        routeReqTimeoutExprPanel.setExpression(theBean.getRouteReqTimeoutExpr());
        routeSelectChoice.setContext(ectxt);

        routeSelectChoice.setExpression(theBean.getRouteSelectVar());
    }

    public boolean canClose()
    {
        // Nothing is written to the bean unless every field parses. On failure the bean is
        // unchanged and false is returned.
        if(!contentPane.parseAll()) {
            return(false);
        }
        // When the placeholder is selected, its text "--Triggering Contact--" is itself stored as
        // the contact name.
        theBean.setContactVarName((String)contactChoice.getSelectedItem());
        theBean.setRouteReqTimeoutExpr(routeReqTimeoutExprPanel.getExpression());
        theBean.setRouteSelectVar(routeSelectChoice.getExpression());
	return(true);
    }

    public String getHelpTag()
    {
	return(helpTag);
    }

    /**
     * Retrieve the ContextDefinition associated with the step. This will return
     * null if a valid ContextDefinition cannot be obtained.
     */
    WFContextDefinition getContext()
    {
        // theBean must already have been set by setObject, or this dereferences null.
        WFWorkflow container = theBean.getContainer() ;

	// If the container is null, then there is no context from which
	// to retrieve variables. return null.
	if (container == null) {
	    return(null) ;
	}

	// Retrieve the workflow context. If there is none, return null.
	WFContextDefinition context = container.getContextDefinition() ;

	if (context == null) {
	    return(null) ;
	}
	// If we got this far, we got it.
	return(context) ;
    }
}
