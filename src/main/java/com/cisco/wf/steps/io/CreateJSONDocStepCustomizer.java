/*
 * Editor panel for the JSON document step: a single General tab holding a source-document field
 * and a result-variable field, each checked with the step's own validators. setObject loads the
 * step's current expressions into the fields using the containing workflow's context definition,
 * and canClose writes them back only when every field parses. setObject must run before canClose
 * or getContext, since both read theBean.
 */
package com.cisco.wf.steps.io;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Customizer for the CreateJSONDocStep step. Uses JTabbedPane to create the General tab.
 */

public class CreateJSONDocStepCustomizer
		extends AbstractIoStepCustomizer implements
		ExtendedCustomizerUI
{
	private static final long serialVersionUID = -3006742991208149808L;
	protected CreateJSONDocStep theBean;
	private static final String helpTag = "createjsondocument";
	private final ExpressionPanel ResultList = new ExpressionPanel("Document",
			CreateJSONDocStep.getDocVarValidator());
	private final ExpressionPanel FileList = new ExpressionPanel(
			"Source Document", CreateJSONDocStep.getDocValidator());
	private final ExpressionContainer contentPane;

	public CreateJSONDocStepCustomizer()
	{

		// Only the result field has its button hidden; the source field keeps it.
		ResultList.setButtonVisible(false);

		// The source field is listed before the result field; parseAll in canClose checks both of
		// them.
		contentPane = new ExpressionContainer(new JComponent[]
			{
					FileList, ResultList });

		JTabbedPane tab = new JTabbedPane();
		add(tab);
		//SPECIFIC STEP UI  params contentPane
		tab.addTab("General", contentPane);

	}

	public void setObject(Object bean)
	{
		theBean = (CreateJSONDocStep) bean;

		WFContextDefinition context = getContext();

		// Without a containing workflow there are no variables to parse against, so the fields are
		// left untouched.
		if (context == null)
		{
			return;
		}
		ExpressionContext exprContext = new WFExpressionContext(context);

		// Document List
		FileList.setExpression(theBean.getJSONSourceExpr());
		FileList.setContext(exprContext);

		// Result List
		ResultList.setExpression(theBean.getJSONResultVariable());
		ResultList.setContext(exprContext);

	}

	public boolean canClose()
	{
		boolean closeable = false;
		// If any field fails to parse, nothing is written to the step and false is returned, so
		// the edit cannot be completed.
		if (contentPane.parseAll())
		{
			theBean.setJSONResultVariable(ResultList.getExpression());
			theBean.setJSONSourceExpr(FileList.getExpression());

			closeable = true;
		}
		return closeable;
	}

	/**
	 * Return the context definition of the workflow containing this bean.
	 *
	 * @return the context definition, or null if the bean has no container
	 */
	WFContextDefinition getContext()
	{
		WFContextDefinition context = null;
		WFWorkflow container = theBean.getContainer();

		if (container != null)
		{
			context = container.getContextDefinition();
		}
		return context;
	}

	public String getHelpTag()
	{
		return helpTag;
	}

}
