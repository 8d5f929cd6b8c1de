/*
 * Provides the Swing editing panel for a SelectResourceStep: the constructor builds a single
 * "General" tab holding a contact choice, a routing target type choice, a target expression, a
 * connect toggle, a timeout and a resource variable. setObject copies the bean's values into those
 * widgets using the workflow's context definition, and canClose validates every field with
 * parseAll before writing them back and refreshing the step's output labels. The connect toggle's
 * listener reaches theBean through getContext, so it relies on setObject having run first.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class defines the SelectResourceStep customizer panel.
 *
 */
public class SelectResourceStepCustomizer extends JPanel
						implements Customizer,ExtendedCustomizerUI
{

    /**
     * Reference to the object being customized.
     */
    protected SelectResourceStep theBean;

    /**
     * The help page for this step.
     */
    private static final String helpTag = "SelectResourceStep";

    /**
     * Holds "--Triggering Contact--" followed by the context's contact variable names; canClose
     * stores the selected string as the bean's contact variable name.
     */
    private final JComboBox contactChoice ;
    private final ExpressionContainer contentPane ;
    /**
     * Lists SelectResourceStep.RoutingTypes; the selected string decides whether queuingExprPanel
     * validates a resource target or a CSQ target.
     */
    private final JComboBox routingChoice;

    /**
     * Variable to receive the selected resource.
    */
    final ExpressionPanel rsrcSelectedChoice ;
    /**
     * Title and validator are swapped by the routing choice, and its expression is cleared on each
     * swap.
     */
    final ExpressionPanel queuingExprPanel;
    /**
     * Enabled only while the connect toggle is on.
     */
    final ExpressionPanel ringTimeExprPanel;
    /**
     * Mirrors the bean's toConnect flag.
     */
    final JBooleanField ConnRadioButton ;

    public SelectResourceStepCustomizer()
    {
        super(new BorderLayout());
        contactChoice=new JComboBox();
	rsrcSelectedChoice = new ExpressionPanel("Resource Selected",
	SelectResourceStep.getUserVarValidator()) ;
	queuingExprPanel = new ExpressionPanel(
	"Resource Target",
	SelectResourceStep.getUserValidator()) ;
        ConnRadioButton = new JBooleanField() ;
        ringTimeExprPanel =new ExpressionPanel("Timeout",SelectResourceStep.getIntegerValidator());
        routingChoice=new JComboBox();
        JLabel l;
        l = new JLabel("Routing Target Type:");
        l.setLabelFor(routingChoice);
        // Items are added before the listener is attached, so the automatic selection of the first
        // item does not clear the queuing panel.
        for(int i=0;i<SelectResourceStep.RoutingTypes.length;i++){
            routingChoice.addItem(SelectResourceStep.RoutingTypes[i]);
        }
        routingChoice.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e){
                // A selection change fires a DESELECTED event for the old item and then a SELECTED
                // event for the new one, so the last call leaves the title and validator matching
                // the new choice. For example, Resource to CSQ ends with "CSQ Target".
                if(e.getItem().equals("Resource")){
                    queuingExprPanel.setTitle("Resource Target");
                    queuingExprPanel.setValidator(SelectResourceStep.getUserValidator());
                } else {
                    queuingExprPanel.setTitle("CSQ Target");
                    queuingExprPanel.setValidator(SelectResourceStep.getCSQValidator());
                }
                queuingExprPanel.clear();
            }
        });
		
	l = new JLabel("Contact:");
	l.setLabelFor(contactChoice);
        l = new JLabel("Connect:");
        l.setLabelFor(ConnRadioButton) ;
        ConnRadioButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                if(ConnRadioButton.getValue()) {
                    ringTimeExprPanel.setEnabled(true);
                    // Mirrors the choice made in setObject: the two-argument context is used while
                    // connecting, and the one-argument context otherwise.
                    rsrcSelectedChoice.setContext(new WFExpressionContext(getContext(), null));
                } else {
                    ringTimeExprPanel.setEnabled(false);
                    rsrcSelectedChoice.setContext(new WFExpressionContext(getContext()));
                }
            }
        });
	rsrcSelectedChoice.setButtonVisible(false);
        // Fills the timeout suggestions 1 through 10, since i+1 runs from 1 when i is 0 to 10 when
        // i is 9.
        Object []timeoutvals=new Object[10];
        for(int i=0;i<10;i++)
		timeoutvals[i]=i+1;
	ringTimeExprPanel.addItems(timeoutvals);
        // These components are the ones that parseAll checks in canClose.
        contentPane = new ExpressionContainer(new JComponent[] {
		contactChoice,
                routingChoice,
                queuingExprPanel,
	        ConnRadioButton,
	        ringTimeExprPanel,
        	rsrcSelectedChoice});

        JTabbedPane tab = new JTabbedPane();
        this.add(tab);
        /* Add content pane individually so tab lines up on view. */
        tab.addTab("General", contentPane);
    }

    /**
     * Startup initialization. Updates form from underlying bean.
     *
     * @param bean the underlying SelectResourceStep instance
     */
    public void setObject(Object bean)
    {
        theBean = (SelectResourceStep)bean ;
        WFContextDefinition context = getContext();

        // If null, then error.
        if(context == null)
            return;

        ExpressionContext ectxt = new WFExpressionContext(context) ;
	// This two-argument context is given to the resource variable only when toConnect is true.
	ExpressionContext ectxtWEO = new WFExpressionContext(context,null) ;
        contactChoice.addItem("--Triggering Contact--") ;
        String []names = theBean.getVariableNamesFromContext(SelectResourceStep.CONTACT_TYPE) ;

        for (int i=0; i<names.length; i++)
            contactChoice.addItem(names[i]) ;

    	contactChoice.setSelectedItem(theBean.getContactVarName());
        // When this changes the selection, the routing listener fires and clears queuingExprPanel,
        // which is why that panel's expression is set last.
        routingChoice.setSelectedItem(theBean.routingTypeStr);
	boolean toConnect = theBean.toConnect ;
	ConnRadioButton.setValue(toConnect) ;
	rsrcSelectedChoice.setContext(toConnect ? ectxtWEO : ectxt);
        rsrcSelectedChoice.setExpression(theBean.getRsrcSelectedVariable());
        ringTimeExprPanel.setContext(ectxt);
        ringTimeExprPanel.setExpression(theBean.getRingTimeExpr());
	ringTimeExprPanel.setEnabled(toConnect);
        queuingExprPanel.setContext(ectxt);
        // Repeats the listener's logic because no item event fires when the stored type already
        // matches the current selection.
        if(theBean.routingTypeStr.equals("Resource")){
            queuingExprPanel.setTitle("Resource Target");
            queuingExprPanel.setValidator(SelectResourceStep.getUserValidator());
        } else{
            queuingExprPanel.setTitle("CSQ Target");
            queuingExprPanel.setValidator(SelectResourceStep.getCSQValidator());
        }
        queuingExprPanel.setExpression(theBean.getQueuingExpr());
    }

    @Override
    public boolean canClose()
    {
        // When any field fails to parse, the bean is left unchanged and the panel stays open.
        if(!contentPane.parseAll())
            return(false);
        theBean.setRsrcSelectedVariable(rsrcSelectedChoice.getExpression());
        theBean.setQueuingExpr(queuingExprPanel.getExpression());
        theBean.setRingTimeExpr(ringTimeExprPanel.getExpression());
	theBean.setContactVarName((String)contactChoice.getSelectedItem()) ;
	theBean.toConnect = ConnRadioButton.getValue() ;
        theBean.routingTypeStr = (String)routingChoice.getSelectedItem();
	// Called only after every field, including toConnect and routingTypeStr, has been written to
	// the bean.
	theBean.setOutputLabels() ;
        return(true);
    }

    @Override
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
