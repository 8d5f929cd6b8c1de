/*
 * Editing panel for a Start Monitor step. setObject loads the bean's settings into a contact
 * selector, a monitoring-type selector, a target expression panel, an allowed-agents flag, and
 * supervisor and failure-code expression panels. canClose parses all the expression panels
 * together and writes the values back to the bean only if every one parses. The workflow's context
 * definition, reached through the bean's container, supplies both the expression contexts and the
 * list of Contact variables.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.contact.Contact;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class StartMonitoringStepCustomizer extends JPanel implements Customizer, ExtendedCustomizerUI {
	
	private StartMonitoringStep theBean;
	private static final String helpTag = "start_monitor";
	
	private final JComboBox contactChoice = new JComboBox();
	
	private final JComboBox monitoringChoice = new JComboBox();
	
	private final ExpressionPanel expPanel =
		new ExpressionPanel(
			"Resource Target",
			StartMonitoringStep.getExpValidator());
	
	private final ExpressionPanel expressionPanelSuper =
		new ExpressionPanel(
			"Supervisor",
			StartMonitoringStep.getSuperIdValidator());
		
	private final ExpressionPanel failureCodeChoice =
		new ExpressionPanel ("Failure Code",
								StartMonitoringStep.getIntVarValidator());
	
	private final JBooleanField enableAllowedAgent = new JBooleanField();
	
	private final ExpressionContainer contentPane;

	public StartMonitoringStepCustomizer() {
		
		super(new BorderLayout());

		new JLabel("Enable Allowed Agents:")
			.setLabelFor(enableAllowedAgent);
		
		new JLabel("Contact:").setLabelFor(contactChoice);
		
		new JLabel("Monitoring Type:").setLabelFor(monitoringChoice);
		
		monitoringChoice.addItem(StartMonitoringStep.CSQ_MONITORING);
		monitoringChoice.addItem(StartMonitoringStep.AGENT_MONITORING);
		// The listener runs for every item event, including the deselection of the previous
		// choice. Each time it retitles the target panel and clears its expression, so switching
		// type discards any target entered for the other type.
		monitoringChoice.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(e.getItem().equals(StartMonitoringStep.AGENT_MONITORING)) {
						expPanel.setTitle("Resource Target");
					} else {
						expPanel.setTitle("CSQ Target");
					}
					expPanel.clear();
				}
			});
		
		// Grouping all six editors lets canClose validate them with a single parseAll call.
		contentPane = new ExpressionContainer(new JComponent[]{ contactChoice, monitoringChoice, expPanel, enableAllowedAgent, expressionPanelSuper, failureCodeChoice });
	
		JTabbedPane tab = new JTabbedPane();
		add(tab);
		tab.addTab("General", contentPane);
	}

	/**
	 * Expects the bean to be a StartMonitoringStep. The target panel gets the single-argument
	 * context, and the supervisor and failure-code panels get the two-argument one, matching how
	 * the step's compile and preprocess parse those expressions.
	 */
	public void setObject(Object bean) {
		theBean = (StartMonitoringStep) bean;
		
		WFContextDefinition context = getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);
		ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
		
		// Append our Contact variable name options
		contactChoice.addItem("--Triggering Contact--");
		
		String[] variableNames = getContactVariableNamesFromContext();
		if (variableNames != null) {
			for (int i = 0; i < variableNames.length; i++) {
				contactChoice.addItem(variableNames[i]);
			}
		}
		
		contactChoice.setSelectedItem(theBean.getContactObjExpr());
		
		// Selecting a type can fire the item listener, which clears the target panel, so the
		// bean's target expression is loaded only after this block.
		if (theBean.getUseExt()) {
			expPanel.setTitle("Resource Target");
			monitoringChoice.setSelectedItem(StartMonitoringStep.AGENT_MONITORING);
		} else {
			expPanel.setTitle("CSQ Target");
			monitoringChoice.setSelectedItem(StartMonitoringStep.CSQ_MONITORING);
		}
		
		expPanel.setContext(exprContext);
		expPanel.setExpression(theBean.getExpression());
		
		failureCodeChoice.setContext (exprContextWEO);
		failureCodeChoice.setExpression (theBean.getFailureCodeExpr ());
		
		enableAllowedAgent.setValue(theBean.getEnableAllowed());
		expressionPanelSuper.setContext(exprContextWEO);
		expressionPanelSuper.setExpression(theBean.getSuperExpr());
	}
	
	/**
	 * Returns null when the bean has no container or the container has no context definition.
	 */
	WFContextDefinition getContext() {
		WFWorkflow container = theBean.getContainer();
		if (container == null) { return null; }
		
		WFContextDefinition context = container.getContextDefinition();
		if (context == null) { return null; }
		
		return context;
	}	
	
	/**
	 * If any expression fails to parse, returns false before touching the bean, which leaves its
	 * settings unchanged. useExt becomes true only when the Resource Extension type is selected.
	 */
	public boolean canClose() {
		if(!contentPane.parseAll()) {
			return false;
		}
		theBean.setContactObjExpr((String)contactChoice.getSelectedItem());
		theBean.setUseExt(monitoringChoice.getSelectedItem().equals(StartMonitoringStep.AGENT_MONITORING));
		theBean.setExpression(expPanel.getExpression());
		theBean.setFailureCodeExpr (failureCodeChoice.getExpression());
		theBean.setEnableAllowed(enableAllowedAgent.getValue());
		theBean.setSuperExpr(expressionPanelSuper.getExpression());
		return true;
	}
	
	// Pull Contact variables from the step container's workflow context
	String[] getContactVariableNamesFromContext() {
		WFContextDefinition context = getContext();
		if (context == null) { return null; }
		
		// Keeps only names whose declared type is Contact or a subtype, in the enumeration's
		// order. With no such variables the result is an empty array, while null means no context
		// was available.
		Enumeration nameEnum = context.getNames();
		Vector result = new Vector();
		while (nameEnum.hasMoreElements()) {
			String name = (String) nameEnum.nextElement();
			if (Contact.class.isAssignableFrom(context.getType(name))) {
				result.addElement(name);
			}	
		}
		result.trimToSize();
		String[] resultArray = new String[result.size()];
		result.copyInto(resultArray);
		return resultArray;
	}
	
	public String getHelpTag()
	{
		return helpTag;
	}
}
