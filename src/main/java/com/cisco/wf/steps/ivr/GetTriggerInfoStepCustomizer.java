/*
 * Provides the editing panel for the step, with two tabs. General lists the seven fixed slots,
 * each checked by the step's matching validator, and Context is a two-column table of parameter
 * names and variables. setObject loads the step's expressions into these editors and must come
 * first, since canClose and getWFContextDefinition read the stored step. canClose writes the edits
 * back only when every entry in both tabs parses.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionList;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.WFExpressionContext;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GetTriggerInfoStepCustomizer 
	extends JPanel
	implements Customizer, ExtendedCustomizerUI
{
  private static final String helpTag = "GetTriggerInfoStep";

  protected GetTriggerInfoStep theBean;

	static Properties getCtxNameProperties() {
		return TriggerApplicationStepCustomizer.getCtxNameProperties();
	}

	private final ExpressionList attributes =
		new ExpressionList("Attribute", "Name", "Variable");
	private final ExpressionContainer contentPane;
	private final ExpressionContainer contextPane;
	private final ExpressionTable context =
		new ExpressionTable("Parameter");
	
    public GetTriggerInfoStepCustomizer () {
		super(new BorderLayout());
		// One panel per ATT_NAMES entry, indexed like the step's slots, so slot i's validator
		// checks the variable entered on row i.
		ExpressionPanel[] panels =
			new ExpressionPanel[GetTriggerInfoStep.ATT_NAMES.length];
		for (int i = 0; i < panels.length; i++) {
			panels[i] = new ExpressionPanel(
				GetTriggerInfoStep.ATT_NAMES[i],
				GetTriggerInfoStep.getAttVarValidator()[i]);
			panels[i].setButtonVisible(false);
		}
		attributes.setExpressionsPanels(panels);
		contentPane = new ExpressionContainer(
            new JComponent[]{attributes});
		// The name column is added first and the variable column second, so they are columns 0 and
		// 1, the indexes setObject and canClose use to match the step's two parallel arrays.
		ExpressionPanel name = 
			new ExpressionPanel("Name",
								GetTriggerInfoStep.getCtxNameValidator(),
								getCtxNameProperties());
		// The step's vetoer gets the chance to reject a name as it is entered.
		name.getExpression()
			.addVetoer(GetTriggerInfoStep.getCtxNameVetoer());
		name.setButtonVisible(false);
		ExpressionPanel var = new ExpressionPanel("Variable",
												  GetTriggerInfoStep.getCtxVarValidator());
		var.setButtonVisible(false);
		context.addColumn(new ExpressionTable.Column(name));
		context.addColumn(new ExpressionTable.Column(var));
		contextPane = new ExpressionContainer(context);
		JTabbedPane tab = new JTabbedPane();
		  add(tab);
		tab.addTab("General", contentPane);
		tab.addTab("Context", contextPane);
	}

	public void setObject(Object bean) {
		theBean = ( GetTriggerInfoStep ) bean;
		WFContextDefinition ctx = getWFContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(ctx);
		// The attribute list uses the same two-argument context as the step's compile and
		// preprocess, and the table uses the plain one.
		ExpressionContext exprContextWEO = new WFExpressionContext(ctx, null);
		attributes.setContext(exprContextWEO);
		attributes.setExpressions(theBean.getAttributeVars());
		context.setContext(exprContext);
		context.setExpressionsAt(theBean.getContextAttributeNames(), 0);
		context.setExpressionsAt(theBean.getContextAttributeVars(), 1);
    }

	public boolean canClose() {
		// Both tabs are parsed before anything is written, so a failed parse leaves the step
		// unchanged and returns false.
		if (contentPane.parseAll() && contextPane.parseAll()) {
			theBean.setAttributeVars(attributes.getExpressions());
			theBean.setContextAttributeNames(context.getExpressionsAt(0));
			theBean.setContextAttributeVars(context.getExpressionsAt(1));
			return true;
		} else {
			return false;
		}
    }

	public String getHelpTag() {
		return helpTag;
	}

	/**
	 * Returns null while the step belongs to no workflow yet; setObject then builds its contexts
	 * from null.
	 */
	public WFContextDefinition getWFContextDefinition() {
		WFWorkflow container = theBean.getContainer();
		if (container == null)
			return null;
		return container.getContextDefinition();
	}


}
