package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.List;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Customizer for the Calendar step.  This contains a single
 * tab with a panel for setting the calendar used by the step.
 */
public class CCCalendarStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {

	private static final String GENERAL_LABEL = "General";
	private static final String CALENDAR_LABEL = "Calendar";
	
    /**
     * These are the same count and texts that CCCalendarStep sets on its outputs.
     */
    static final int INITIAL_NUM_CONNECTIONS = 4;
    static final String BUSINESS_HOURS_BRANCH_LABEL = "Business Hours";
    static final String HOLIDAYS_BRANCH_LABEL = "Holidays";
    static final String FAILURE_BRANCH_LABEL = "Failure";
    static final String DEFAULT_BRANCH_LABEL = "The Rest";

	private static final String HELP_TAG = "cccalendar";
	
	private CCCalendarStep calendarBean;

	private JTabbedPane JTabbedPane1 = new JTabbedPane();
	private JPanel viewPanel = new JPanel();
	private ExpressionPanel calendarPanel;
	private JPanel dummyPanel = new JPanel(); // Empty placeholder panel
	private ExpressionContainer calendarContainer;
	private JLabel calendarLabel;
	private List calendarList = new List();

	/**
	 * Constructor for the Customizer object 
	 */
	public CCCalendarStepCustomizer() {
		super(new BorderLayout());

		add(JTabbedPane1);
		// getPreferredSize reports these bounds, 1000 x 500, until the layout resizes the pane.
		JTabbedPane1.setBounds(0, 0, 1000, 500);
		
		calendarLabel = new JLabel("Calendar:");
		calendarPanel = new ExpressionPanel(CALENDAR_LABEL, CCCalendarStep.getCCCalendarValidator());
		calendarList.setMinimumSize(new Dimension(500, 250));				
		calendarPanel.add(calendarList);
		calendarLabel.setLabelFor(calendarPanel);

		calendarContainer = new ExpressionContainer(new JComponent[] {dummyPanel, calendarPanel});
        
		viewPanel.setLayout(new BorderLayout());
		viewPanel.add(calendarContainer, BorderLayout.WEST);
		JTabbedPane1.addTab(GENERAL_LABEL, viewPanel);
	}
	
		
	/**
	 * Parses the expressions and, if they are valid, pushes the
	 * field values from the customizer to the JavaBeans bean.
	 * 
	 * @return true to allow the customizer window to close
	 * @see Customizer#canClose()
	 */
	public boolean canClose() {
		// If any expression fails to parse, the window stays open and the step is left unchanged.
		if (calendarContainer.parseAll() == false) {
			return false;
		}
		
		calendarBean.setCalendarExpr(calendarPanel.getExpression());
		// The displayable text becomes the name shown in the step's description.
		calendarBean.setCalendarVarName(calendarPanel.getExpression().getDisplayableText());

		return true;
	}

	/**
	 * Returns help tag corresponding to this step.
	 * 
	 * @return help context id
	 */
	public String getHelpTag() {
		return HELP_TAG;
	}

		
	/**
	 * Sets an object for the customizer to customize.  Appropriate
	 * field values will be written from the JavaBeans bean to the
	 * customizer.
	 * 
	 * @param bean          the object to customize
	 */
	public void setObject(Object bean) {
		calendarBean = (CCCalendarStep) bean;

		// When the step belongs to no workflow, the panel gets no context and the stored
		// expression is not loaded.
		WFContextDefinition context = getWFContextDefinition();
		if (context == null) {
			return;
		}
		
		// Create a new ExpressionContext object
	    ExpressionContext exprContext = new WFExpressionContext(context);
	    
	    // Load the variables in the expression context onto the panels
	    calendarPanel.setContext(exprContext);

	    TextExpression calExpr = calendarBean.getCalendarExpr();
	    // Show the step's calendar expression
	    calendarPanel.setExpression(calExpr);

	}
	
	/**
	 * Override getPreferredSize() to make our panel the size we really want
	 * 
	 * @return dimension of the panel
	 */
	public Dimension getPreferredSize() {
		Rectangle preferredSize = JTabbedPane1.getBounds();

		return new Dimension(preferredSize.getSize());
	}

	/**
	 * Returns the WFContextDefinition for the current bean
	 * @return the context definition
	 */
	public WFContextDefinition getWFContextDefinition() {
		// setObject must have set calendarBean before this is called. Returns null while the step
		// has no containing workflow.
		WFWorkflow container = calendarBean.getContainer();
		if (container == null) {
			return null;
		}
		WFContextDefinition context = container.getContextDefinition();

		return context;
	}
	
}
