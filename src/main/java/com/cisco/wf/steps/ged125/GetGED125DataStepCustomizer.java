package com.cisco.wf.steps.ged125;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.ged125.ExpCallVarArrayObject;
import com.cisco.wf.subsystems.ged125.ExpCallVarObject;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFModifiableContext;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Customizer class for Get ICM data step
 * @see     com.cisco.wf.steps.ged125.GetGED125DataStep
 */

public class GetGED125DataStepCustomizer 
							extends JPanel 
							implements Customizer, 
							ExtendedCustomizerUI, 
							GetGED125DataStepConst {
	/// A reference to the bean of the Step
	protected GetGED125DataStep theBean;

	private static final String helpTag = "geticmdata"; 

	private final Log log = Log.getLog("STEPS_CALL_CONTACT");

	/// The Trigger Context Variable Chooser
	private final JComboBox contactChoice = new JComboBox();

	/// Field List Table
	private final ExpressionTable fieldTable = 
		new ExpressionTable("Field");

//-------------------------------------------------------------
	/// General Table Pane
	private final ExpressionContainer generalContentPane;
	/// ExpCallVar Table
	private final ExpressionTable eccVarTable = 
		new ExpressionTable("ECC Variable");

	/// Table pane
	private final ExpressionContainer expVarContentPane;

	private final ExpressionTable.Column nameCol;
//-------------------------------------------------------------


	public GetGED125DataStepCustomizer() {
		super(new BorderLayout());
		// These six integers, 0 through 5, preload both Token columns and the Array Index column
		// as ready-made choices next to typed values.
		Object [] preLoadIntObjects = {
			new Integer(0),
			new Integer(1),
			new Integer(2),
			new Integer(3),
			new Integer(4),
			new Integer(5)	
		};

		// Label the Controls
    	new JLabel("Contact:").setLabelFor(contactChoice);

    	// Build the Column Templates
    	ExpressionPanel name = 
    		new ExpressionPanel(
    			"Name", 
    			GetGED125DataStep.
    				getSelectionValidator());
    	// The General tab's Name column offers the fixed field list from ALL_FIELDS. Its button is
    	// hidden further down.
    	name.getExpression().addSelections(ALL_FIELDS);

    	ExpressionPanel token = 
    		new ExpressionPanel(
    			"Token", 
    			GetGED125DataStep.
    				getIntSelectionValidator());
    	// Add 'All Tokens' to Token Column
		TextExpression expr = new TextExpression(
			GetGED125DataStep.allSelection.toString());
		// Token starts on the "all" selection. The text and the selection both come from
		// allSelection, so they always agree.
		expr.addSelection(GetGED125DataStep.
			allSelection.getSelection());
    	token.setExpression(expr);
    	token.addItems(preLoadIntObjects);

    	// Get an TextExpression/Vetoer pair
    	ExpressionPanel variable = 
    		new ExpressionPanel(
    			"Variable", 
    			GetGED125DataStep.getDecVarValidator());

    	name.setButtonVisible(false);
    	variable.setButtonVisible(false);


    	// Set up the TextExpressionTables
    	fieldTable.addColumn(new ExpressionTable.Column(name));
    	fieldTable.addColumn(new ExpressionTable.Column(token));
    	fieldTable.addColumn(new ExpressionTable.Column(variable));

    	// Layout controls on panel
    	generalContentPane = new ExpressionContainer(
			new JComponent[] {
				contactChoice,
				fieldTable});

    //-------------------------------------------------------------
    // Create components for the 2 tab

    	name = 
    		new ExpressionPanel(
    			"Name", 
    			GetGED125DataStep.
    				getStrSelectionValidator());

    	ExpressionPanel type = 
    		new ExpressionPanel(
    			"Array Index", 
    			GetGED125DataStep.
    				getIntSelectionValidator());

    	// Array Index starts on the scalar selection. canClose treats any Selection result in this
    	// column as scalar and anything else as an array index.
    	TextExpression typeExpr = new TextExpression(
			GetGED125DataStep.scalarSelection.toString());
		typeExpr.addSelection(GetGED125DataStep.
			scalarSelection.getSelection());
    	type.setExpression(typeExpr);
    	type.addItems(preLoadIntObjects);

    	token = 
    		new ExpressionPanel(
    			"Token", 
    			GetGED125DataStep.
    				getIntSelectionValidator());

    	TextExpression tokenExpr = new TextExpression(
			GetGED125DataStep.allSelection.toString());
		tokenExpr.addSelection(GetGED125DataStep.
			allSelection.getSelection());
    	token.setExpression(tokenExpr);
    	token.addItems(preLoadIntObjects);

    	variable = 
    		new ExpressionPanel(
    			"Variable", 
    			GetGED125DataStep.getDecVarValidator());
    	variable.setButtonVisible(false);

    	// Set up the TextExpressionTable
    	nameCol = new ExpressionTable.Column(name);
    	
    	// nameCol is kept in a field so setObject can swap in a template whose selections come
    	// from the workflow's contexts.
    	eccVarTable.addColumn(nameCol);
    	eccVarTable.addColumn(new ExpressionTable.Column(type));
    	eccVarTable.addColumn(new ExpressionTable.Column(token));
    	eccVarTable.addColumn(new ExpressionTable.Column(variable));

    	// Layout controls on panel
    	expVarContentPane = new ExpressionContainer(
    		new JComponent[] { eccVarTable, null});

    	JTabbedPane tab = new JTabbedPane();
    	add(tab);
    	tab.addTab("General", generalContentPane);
    	tab.addTab("Expanded Call Variables", expVarContentPane);
	}

	/**
	 * The bean must be a GetGED125DataStep. Without a container context this returns before any
	 * widget is filled, so the tables stay empty.
	 */
	public void setObject(Object bean) {
		theBean = (GetGED125DataStep) bean;

		// Initialize the context panel's widgets
		WFContextDefinition context = getContext();
		if (context == null) {
			return;
		}
		ExpressionContext exprContext = new WFExpressionContext(context);

		// Fill the contact chooser with the matching variables in context.
		contactChoice.addItem("--Triggering Contact--");
		String [] variableNames = theBean.getVariableNamesFromContext(GetGED125DataStep.CONTACT_TYPE);
		if (variableNames != null) {
			for (int i = 0; i<variableNames.length; i++) {
				contactChoice.addItem(variableNames[i]);
			}
		}
		contactChoice.setSelectedItem(theBean.getContactVarName());

//-------------------------------------------------------------
//
		// Initialize the Table widgets

		// Set ExpressionContext on the fields table		
		fieldTable.setContext(exprContext);

		// Columns 0, 1 and 2 hold names, tokens and variables. canClose reads them back at the
		// same indexes.
		fieldTable.setExpressionsAt(theBean.getFieldNames(),	0);
		fieldTable.setExpressionsAt(theBean.getFieldTokens(),	1);
		fieldTable.setExpressionsAt(theBean.getFieldVars(),	2);



    	// This Name template is built here rather than in the constructor because its selections
    	// depend on the workflow's private context.
    	ExpressionPanel name = 
    		new ExpressionPanel(
    			"Name", 
    			GetGED125DataStep.
    				getStrSelectionValidator());
		// Any failure while reading the private context, including a cast, is only logged at debug
		// level. The template then lacks those names.
		try {
			WFModifiableContext modCtx = 
				(WFModifiableContext)getPrivateContext();
			if (modCtx != null) {
				Hashtable ecvTable = null;
				// Under this key the private context holds a Hashtable keyed by ECC variable name.
				// updateToPrivateCtx creates and fills it.
				if (modCtx.contains("C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables"))
					ecvTable = (Hashtable)modCtx.getValue("C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables");

				if (ecvTable != null) {
					Enumeration keyEnum = ecvTable.keys();	
					while (keyEnum.hasMoreElements()) {
						String varName = (String)keyEnum.nextElement();
						Selection eccVarsSelection = new Selection(varName);
						name.getExpression().addSelection(eccVarsSelection.getSelection());
					}
				}
			}
		}
		catch (Exception e) {
				log.debug(e.getMessage(),e);
		}


		ExpCallVariables eccList = ExpCallVariables.instance();
		Enumeration varEnum = eccList.getEnumVar();
		int i = 0;
		while(varEnum.hasMoreElements()) {
			ExpCallVarObject eccObj = (ExpCallVarObject)varEnum.nextElement();
			String varName = eccObj.getVariableName();
			// Make Selection object representation of Expanded Call Variable
			Selection eccVarsSelection = new Selection(varName);
			// Add Selection to list of selections for the expression
			name.getExpression().addSelection(
								eccVarsSelection.getSelection());
			++i;
		}



//-------------------------------------------------------------
		// Add the vetoer to insure uniqueness of each variable
		name.getExpression().addVetoer(GetGED125DataStep.
			getEccVarNameVetoer());
		// The template serves new rows. Rows already stored get their selection lists rebuilt just
		// below.
		nameCol.setTemplate(name);		
		TextExpression [] eccNameExps = theBean.getEccNames();
		for (int eccIndex = 0; eccIndex < eccNameExps.length; eccIndex++) {
			// Old selections are dropped before adding the current ones, so each stored name
			// expression offers only today's annotated and private names.
			eccNameExps[eccIndex].removeAllSelections();
			addECCVarNameSelection(eccNameExps[eccIndex]);
		}

		eccVarTable.setContext(exprContext);
    	// Columns 0 to 3 are name, array index, token and variable, the same order canClose reads.
    	eccVarTable.setExpressionsAt(eccNameExps,		0);
    	eccVarTable.setExpressionsAt(theBean.getEccTypes(),	1);
    	eccVarTable.setExpressionsAt(theBean.getEccTokens(),	2);
    	eccVarTable.setExpressionsAt(theBean.getEccVars(),	3);
	}


	/**
	 * Called when the step's data should be updated.
	 * Updates beans'fields from the customizer's gui 
	 */
	
	public boolean canClose() {
		// Parse the context panel
		String contactVarName = (String) contactChoice.getSelectedItem();
		// The contact is stored even when parsing fails below and canClose returns false.
		theBean.setContactVarName(contactVarName);

		// Both tabs must parse. Otherwise the bean keeps its previous field and ECC values and
		// false is returned.
		if (generalContentPane.parseAll() && 
			expVarContentPane.parseAll()) {

			// TextExpressionTables return an array of TextExpression's
			theBean.setFieldNames(
				fieldTable.getExpressionsAt(0));
			theBean.setFieldTokens(
				fieldTable.getExpressionsAt(1));
			theBean.setFieldVars(
				fieldTable.getExpressionsAt(2));


			// Names and types are paired by row index within the same table.
			TextExpression [] eccExpVars = eccVarTable.getExpressionsAt(0);
			TextExpression [] eccTypes = eccVarTable.getExpressionsAt(1);
			for (int i = 0; i < eccExpVars.length; i++) {
				boolean isArrayIndex = true;
				// Check if the type is Scalar
				Object obj = eccTypes[i].getResult();
				if (obj instanceof Selection) {
					// A Selection marks a scalar Expanded Call Variable
					isArrayIndex = false;
				}
				// Every row whose name is a Selection or a typed String is registered in the
				// private context; other results are skipped. Names already registered keep their
				// earlier scalar or array kind.
				Object eccNameObj = eccExpVars[i].getResult(); 
				if (eccNameObj instanceof Selection) {
					updateToPrivateCtx(
						((Selection)eccNameObj).getSelection(), null, isArrayIndex);
				}
				else if (eccNameObj instanceof String) {
					updateToPrivateCtx((String)eccNameObj, null, isArrayIndex);
				}
			}

			theBean.setEccNames(eccExpVars);
			theBean.setEccTypes(eccTypes);
			theBean.setEccTokens(eccVarTable.getExpressionsAt(2));
			theBean.setEccVars(eccVarTable.getExpressionsAt(3));


			return(true);
		}
		else {
			return(false);
		}
	}

	/**
	 * Returns null when the step has no container or the container has no private context.
	 */
	private WFContextDefinition getPrivateContext() {

		WFWorkflow container = theBean.getContainer();
		if (container == null) {
			return(null);
		}

    	WFContextDefinition context = 
        	container.getContextDefinitionPrivate();	
    	if (context == null) {
        	return(null);
    	}
		return(context);
	}

	// Update the private context with a given ECC Variable and 
	// description
	private void updateToPrivateCtx(String ecv, 
			String desc, boolean isArrayIndex) {

		// With no private context nothing is recorded. A context that is not modifiable is only
		// logged at debug level.
		WFContextDefinition ctx = getPrivateContext();
		if (ctx == null)
			return;

    	if (ctx instanceof WFModifiableContext) {
    		WFModifiableContext modCtx = (WFModifiableContext)ctx;
    		// The lock covers the lookup, possible creation of the table and the put, so threads
    		// sharing this context do not create two tables.
    		synchronized (modCtx) {
    				Hashtable ecvTable = null;
    				if (modCtx.contains("C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables"))
    					ecvTable = (Hashtable)modCtx.getValue("C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables");
    				else {
    					ecvTable = new Hashtable();
    					modCtx.add("C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables", "java.util.Hashtable", ecvTable);
    				}

    				// Existing entries are never replaced, even by a different kind or
    				// description.
    				if (! ecvTable.containsKey(ecv)) {
    					// A null description takes the annotated variable's description, or ""
    					// when the name is not annotated.
    					if (desc == null) {
    						ExpCallVarObject o = 
    							ExpCallVariables.instance().getCallVarObj(ecv);
    						if (o != null)
    							desc = o.getDescription();
    						else
    							desc = "";
    					}

						//
						// Create a Expanded Call Variable Object
						//
						ExpCallVarObject eccObj = null;
						Object o;
						// A scalar row stores an ExpCallVarObject and an array row an
						// ExpCallVarArrayObject.
						if (isArrayIndex == false) {
							o = new ExpCallVarObject(ecv, desc);
						} 
						else {
							o = new ExpCallVarArrayObject(ecv, desc);
						}
    					ecvTable.put(ecv, o);
    				}
    			}
		} else {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("Get Enterprise Call Info Step: "
                + "updateToPrivateCtx: Incompatible Workflow Context");
            }           
		}
	}

	/**
	 * ExtendedCustomizerUI Method
	 */
	public String getHelpTag() {
		return(this.helpTag);
	}

	/**
	 * This is the container's shared context, not the private one read by getPrivateContext.
	 */
	WFContextDefinition getContext() {
		// Get the context from the step's container
		WFWorkflow container = theBean.getContainer();
		if (container == null) {
			return(null);
		}

    	WFContextDefinition context = container.getContextDefinition();
    	if (context == null) {
        	return(null);
    	}
		return(context);
	}

	/**
	 * Add Selection for all annotated Expanded Call Variables and for
	 * those stored in the private context.
	 * @param eccNameExpr The expression to add Selections
	 * @see com.cisco.wf.subsystems.ged125.ExpCallVarObject
	 */

	private void addECCVarNameSelection(
		TextExpression eccNameExpr)	{
		ExpCallVariables eccList = ExpCallVariables.instance();

		// Add all annotated Expanded Call Variables to selected Ext.Call Var.
		Enumeration varEnum = eccList.getEnumVar();
		int i = 0;

		while (varEnum.hasMoreElements()) {
			ExpCallVarObject eccObj = 
				(ExpCallVarObject)varEnum.nextElement();
			String varName = eccObj.getVariableName();
			// Make Selection object representation of Expanded Call Variable
			Selection eccVarsSelection = new Selection(varName);
			// Add Selection to list of selections for the expression
			eccNameExpr.addSelection(
								eccVarsSelection.getSelection());
			++i;
		}

		// Add all edited expanded call variables to list of Selections
		Enumeration enumEcv = getECVFromPrivateCtx();
		if (enumEcv != null) {
			while (enumEcv.hasMoreElements()) {
				ExpCallVarObject ecc = 
					(ExpCallVarObject)enumEcv.nextElement();
				String varName = ecc.getVariableName();
				// If the Expanded Call Variable is already added,
				// lets not add the same thing again - even if it is
				// a different value
				if (eccList.containsVar(varName)) 
					continue;
				Selection selection = new Selection(varName);
				eccNameExpr.addSelection(selection.getSelection());
			}
		}
	}


	/**
	 * Returns null when there is no private context, it is not modifiable, or the ECC table was
	 * never created. Callers must check for null.
	 */
	public Enumeration getECVFromPrivateCtx() {
		WFContextDefinition ctx = getPrivateContext();
		if (ctx == null)
			return(null);

		// Iterate over the list of Expanded Call Variables
		if (ctx instanceof WFModifiableContext) {
			WFModifiableContext modCtx = (WFModifiableContext)ctx;

			if (modCtx.contains("C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables")) {
				Hashtable ecvTable = null;
				ecvTable = (Hashtable)modCtx.getValue("C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables");
				return(ecvTable.elements()); 	
			}
		}
		return(null);
	}
}
