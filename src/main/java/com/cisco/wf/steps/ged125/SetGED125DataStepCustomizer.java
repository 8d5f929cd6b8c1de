/*
 * Builds and drives the property editor for the Set Enterprise Call Info step. It is a two-tab
 * panel: one tab holds a contact chooser and a field table, the other an expanded-call-variable
 * table. The constructor only lays out the columns. setObject must then bind the bean, fill the
 * contact list, load both tables from the bean and gather variable-name choices from the variable
 * subsystem and the workflow's private context. canClose parses both tabs, writes every table back
 * to the bean and records each named variable in a table kept in the private context under a fixed
 * key, creating that table on first use.
 */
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
import com.cisco.util.MultiLevelHashMap;
import com.cisco.wf.subsystems.ged125.ExpCallVarArrayObject;
import com.cisco.wf.subsystems.ged125.ExpCallVarObject;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFModifiableContext;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.Customizer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SetGED125DataStepCustomizer extends JPanel
	implements Customizer, ExtendedCustomizerUI, SetGED125DataStepConst {

	//************************************************************************************
	//*****************           C'TOR AND RELATED METHODS           ********************
	//************************************************************************************

	public SetGED125DataStepCustomizer() {
		super(new BorderLayout());
		log = Log.getLog( "STEPS_CALL_CONTACT" );

		// Integers 0 to 5 are preloaded as quick picks in every token and array-index column.
		Object[] preLoadIntObjects = { new Integer(0), new Integer(1), new Integer(2), 
					new Integer(3), new Integer(4), new Integer(5) };

		JLabel label = new JLabel("Contact:");
		label.setLabelFor(contactChoice);

		// Columns are added in value, name, token order, and setObject and canClose read and write
		// them by those positions 0, 1 and 2.
		ExpressionPanel valueCol = new ExpressionPanel( "Value",
							SetGED125DataStep.getEncValueValidator());
		ExpressionPanel nameCol = new ExpressionPanel( "Name",
							SetGED125DataStep.getSelectionValidator());
		nameCol.getExpression().addSelections(  ALL_FIELDS  );
		ExpressionPanel tokenCol = new ExpressionPanel( "Token",
								SetGED125DataStep.getIntSelectionValidator() );
		// The token column starts with the all-selection as its default expression and offers it
		// as its named choice.
		TextExpression expr = new TextExpression(
							SetGED125DataStep.allSelection.toString());
		expr.addSelection( SetGED125DataStep.allSelection.getSelection() );
		tokenCol.setExpression( expr );
		tokenCol.addItems( preLoadIntObjects );
		
		nameCol.setButtonVisible( false );

		fieldTable.addColumn(new ExpressionTable.Column(valueCol));
		fieldTable.addColumn(new ExpressionTable.Column(nameCol));
		fieldTable.addColumn(new ExpressionTable.Column(tokenCol));
		generalContentPane = new ExpressionContainer( new JComponent[]  {
								contactChoice, fieldTable });
		
		// The local variables are reused for the second table; the first table's columns already
		// hold their own panels, so reassigning the variables does not affect them.
		valueCol = new ExpressionPanel( "Value",
							SetGED125DataStep.getEncValueValidator() );
		nameCol = new ExpressionPanel( "Name",
							SetGED125DataStep.getStrSelectionValidator() );
		ExpressionPanel typeCol = new ExpressionPanel( "Array Index",
							SetGED125DataStep.getIntSelectionValidator() );
		// The array-index column defaults to the scalar selection; canClose treats a Selection
		// result here as a scalar variable and anything else as an indexed one.
		TextExpression typeExpr = new TextExpression(
							SetGED125DataStep.scalarSelection.toString());
		typeExpr.addSelection( SetGED125DataStep.scalarSelection.getSelection() );
		typeCol.setExpression( typeExpr );
		typeCol.addItems( preLoadIntObjects );

		tokenCol = new ExpressionPanel( "Token",
				SetGED125DataStep.getIntSelectionValidator() );
		TextExpression tokenExpr = new TextExpression(
					SetGED125DataStep.allSelection.toString());
		tokenExpr.addSelection( SetGED125DataStep.allSelection.getSelection() );
		tokenCol.setExpression( tokenExpr );
		tokenCol.addItems( preLoadIntObjects );

		// The name column is kept in a field so setObject can later install a template holding the
		// current variable-name choices and attach the warning listener to it.
		nameCol_ = new ExpressionTable.Column(nameCol);

		eccVarTable.addColumn(new ExpressionTable.Column(valueCol));
		eccVarTable.addColumn( nameCol_ );
		eccVarTable.addColumn(new ExpressionTable.Column(typeCol));
		eccVarTable.addColumn(new ExpressionTable.Column(tokenCol));

		expVarContentPane = new ExpressionContainer(new JComponent[] {
								eccVarTable, null });

		JTabbedPane tab = new JTabbedPane();
		add(tab);
		tab.addTab( "General", generalContentPane );
		tab.addTab( "Expanded Call Variables", expVarContentPane );
	}
		
	//************************************************************************************
	//***********                        PUBLIC METHODS                    ***************
	//************************************************************************************
	
	/**
	 * This is a standard Java bean method.
	 * This method must be called soon after the customizer is created.
	 *
	 * @param      bean   a java bean (ie, an object that supports the introspector).
	 */
	public void setObject(Object bean) {
		// The cast throws ClassCastException for any bean that is not a SetGED125DataStep.
		theBean = (SetGED125DataStep)bean;
		WFContextDefinition context = getContext();
		// Without a workflow container or context the method stops here: no bean data is loaded
		// and no warning listener is attached, though theBean is already set.
		if (context == null)
			return;
		ExpressionContext exprContext = new WFExpressionContext(context);

		// Load the Contact Choice
		contactChoice.addItem(  "--Triggering Contact--"  );
		// The placeholder entry comes first, then the names of workflow variables of the contact
		// type; a null array adds nothing.
		String[] variableNames =
		theBean.getVariableNamesFromContext( SetGED125DataStep.CONTACT_TYPE );
		if ( variableNames != null ) {
			for (int i = 0; i < variableNames.length; i++) {
				contactChoice.addItem(variableNames[i]);
			}
		}
		// A non-editable JComboBox ignores an item that is not in its list, so a saved name
		// missing from the choices leaves the placeholder selected.
		contactChoice.setSelectedItem(theBean.getContactVarName());

		// Load the FIELD Table
		fieldTable.setContext( exprContext );
		fieldTable.setExpressionsAt(theBean.getFieldVals(), 0);
		fieldTable.setExpressionsAt(theBean.getFieldNames(), 1);
		fieldTable.setExpressionsAt(theBean.getFieldTokens(), 2);

		// A fresh name panel collects every known variable name and then becomes the template for
		// the name column's new rows.
		ExpressionPanel nameCol = new ExpressionPanel( "Name",
							SetGED125DataStep.getStrSelectionValidator());
		//Check in private context for ECVs
		WFModifiableContext modCtx;
		Hashtable ecvTable = null;
		// Names already recorded in the private context's table are offered first; any exception
		// while reading that table is only logged at debug level, leaving just the subsystem
		// names.
		try {
			modCtx = (WFModifiableContext)getPrivateContext();
			if ( modCtx != null ) {
				if ( modCtx.contains( "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables" ) ) {
					ecvTable = (Hashtable)modCtx.getValue( "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables" );
				}
				if (ecvTable != null) {
					Enumeration keys = ecvTable.keys();
					while(keys.hasMoreElements()) {
						String varName = (String)keys.nextElement();
						Selection eccVariableObj = new Selection(varName);
						String eccVariableObjString = eccVariableObj.getSelection();
						nameCol.getExpression().addSelection( eccVariableObjString );
					}
				}
			}
		}
		catch(Exception e) {
			log.debug(e.getMessage(), e);
		}
		ExpCallVariables ECCList = ExpCallVariables.instance();
		Enumeration varEnum = ECCList.getEnumVar();
		int i = 0;
		while (varEnum.hasMoreElements())
		{
			ExpCallVarObject ECCObj = (ExpCallVarObject) varEnum.nextElement();
			String varName = ECCObj.getVariableName();
			Selection eccVariableObj = new Selection(varName);
			String eccVariableObjString = eccVariableObj.getSelection();
			nameCol.getExpression().addSelection( eccVariableObjString );
			i++;				
		}
		nameCol.getExpression().addVetoer( SetGED125DataStep.getEccVarNameVetoer() );
		nameCol_.setTemplate( nameCol );

		// Each saved name expression has its choices cleared and rebuilt, so rows loaded from the
		// bean offer the current subsystem and private-context names rather than the choices saved
		// with them.
		TextExpression[]  eccNameExps = theBean.getEccNames();
		for (int i1=0; i1 < eccNameExps.length; i1++)
		{
			eccNameExps[i1].removeAllSelections();
			addECCVarNameSelection(	eccNameExps[i1]	);
		}

		// Columns are loaded by position: value 0, name 1, array index 2, token 3.
		eccVarTable.setContext( exprContext );
		eccVarTable.setExpressionsAt( theBean.getEccVals(), 0 );
		eccVarTable.setExpressionsAt( eccNameExps, 1 );
		eccVarTable.setExpressionsAt( theBean.getEccTypes(), 2 );
		eccVarTable.setExpressionsAt( theBean.getEccTokens(), 3 );

		// Warn when an ECC variable name is entered that is not a predefined selection
		nameCol_.addListener( new ExpressionTable.Listener() {
			// Only insert (0) and update (1) events are checked; any other operation never warns.
			public void expressionChanged( ExpressionTable.Event e )
			{	
				String msg="If using Unified IP IVR or Unified QM, loading this script will fail since \n" +
				"Unified IP IVR  and Unified QM require that Expanded Call Variables must \n" +
				"be created in the Editor under Settings->Expanded Call Variables before they \n" +
				"can be used in this step. If using Unified CCX, ignore this message.";

				String title = nameCol_.getTitle() + " Expression Warning";

				switch ( e.getOperation() )
				{
					case 0:	// insert
						try
						{
							// A Selection result means one of the offered names was chosen;
							// anything else, such as a typed plain string, triggers the beep and
							// the warning dialog.
							Object obj = e.getNewExpression().getResult();
							if(!(obj instanceof Selection)) 
								invokeMessageBox(title, msg);							
						}
						catch(IllegalStateException ise)
						{
							// When getResult throws IllegalStateException, no warning is shown and
							// the exception is only logged at debug level.
							if ( log.isEnabled( LogLevels.DEBUG ) )
								log.debug( "Set Enterprise Call Info Step: Caught exception: " + ise );							
						}
						break;

					case 1:	// update
						try
						{
							Object obj = e.getNewExpression().getResult();
							if(!(obj instanceof Selection)) 
								invokeMessageBox(title, msg);							
						}
						catch(IllegalStateException ise)
						{
							if ( log.isEnabled( LogLevels.DEBUG ) )
								log.debug( "Set Enterprise Call Info Step: Caught exception: " + ise );							
						}
						break;

					default:
						break;
				}				
			}
			});
	}
	
	/**
	 * This is a standard Java bean method.
	 * Called to determine when it is OK to close the customizer GUI.
	 *
	 * @return     true if it is OK to close GUI.
	 */
	public boolean canClose() {
		// If either tab fails to parse, the method returns false before anything is written, so
		// the bean keeps its previous values.
		if ( !generalContentPane.parseAll() || !expVarContentPane.parseAll() )
			return false;
		
		String contactVarName = (String)contactChoice.getSelectedItem();
		theBean.setContactVarName(contactVarName);

		// Get the FIELD part to write to bean
		theBean.setFieldVals(fieldTable.getExpressionsAt(0));
		theBean.setFieldNames(fieldTable.getExpressionsAt(1));
		theBean.setFieldTokens(fieldTable.getExpressionsAt(2));

		// Update the Private context
		TextExpression[] eccNames = eccVarTable.getExpressionsAt(1);
		boolean byIndex;
		TextExpression[] eccTypes = eccVarTable.getExpressionsAt(2);
		// Rows are matched by index, so the name and array-index arrays must have the same length.
		for (int i=0; i< eccNames.length; i++)
		{
			// A type result that is a Selection, such as the preset scalar choice, marks the
			// variable scalar; any other result, e.g. a typed index 2, keeps byIndex true and
			// records an array variable.
			byIndex = true;
			Object obj = eccTypes[i].getResult();
			if(obj instanceof Selection)
			{
				byIndex = false;
			}
			// A name that evaluates to a Selection or a String is recorded; other result types are
			// skipped without error.
			Object eccNameObj = eccNames[i].getResult();
			if(eccNameObj instanceof Selection)
				updateToPrivateCtx(((Selection)eccNameObj).getSelection(), null, byIndex);
			else
			if(eccNameObj instanceof String)
				updateToPrivateCtx((String)eccNameObj, null, byIndex);
		}
		
		// Get the array part to write to bean
		theBean.setEccVals(eccVarTable.getExpressionsAt(0));
		theBean.setEccNames(eccNames);
		theBean.setEccTypes(eccTypes);
		theBean.setEccTokens(eccVarTable.getExpressionsAt(3));
		
		return true;
	}
		
	/**
	 * Returns the container's public context definition, or null when the bean has no container or
	 * the container has no context.
	 */
	WFContextDefinition getContext() {
		WFWorkflow container = theBean.getContainer();
		if (container == null)
			return null;
		WFContextDefinition context = container.getContextDefinition();
		if (context == null)
			return null;
		return context;
	}
	
	/**
	 * Works like getContext but returns the container's private definition, where the variable
	 * table is stored.
	 */
	private WFContextDefinition getPrivateContext() {
		WFWorkflow container = theBean.getContainer();
		if (container == null)
			return null;
		WFContextDefinition context = container.getContextDefinitionPrivate();
		if (context == null)
			return null;
		return context;
	}

	/**
	 * Adds one variable to the private context's table. The table is created and registered under
	 * the fixed key on first use. An existing entry for the same name is never replaced, so a
	 * later scalar or array change for a name already recorded has no effect.
	 */
	private void updateToPrivateCtx(String ecv, String desc, boolean byIndex)
	{
		WFContextDefinition ctx = getPrivateContext();
		if (ctx == null)
			return;

		if (ctx instanceof WFModifiableContext ) {
			WFModifiableContext modCtx = (WFModifiableContext)ctx;
			// Locking the context makes the check-then-create of the table and the check-then-put
			// of the entry atomic with respect to other code that also synchronizes on this
			// context.
			synchronized (modCtx) {
				Hashtable ecvTable = null;
				if ( modCtx.contains( "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables" ) ) {
					ecvTable = (Hashtable)modCtx.getValue( "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables" );
				}
				else {
					ecvTable = new Hashtable();
					modCtx.add("C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables","java.util.Hashtable", ecvTable);
				}

				if (!ecvTable.containsKey(ecv)) {
					// A null description is taken from the subsystem's entry for the name, or set
					// to an empty string when the subsystem does not know that name.
					if (desc == null)
					{
						ExpCallVarObject o = ExpCallVariables.instance().getCallVarObj(ecv);
						if(o!=null)
						{
							desc = o.getDescription();
						}
						else
							desc = "";
					}
						
					ExpCallVarObject eccObj = null;
					if (!byIndex)
						eccObj = new ExpCallVarObject(ecv, desc);
					else
						eccObj = new ExpCallVarArrayObject(ecv, desc);

					ecvTable.put(ecv,eccObj);
				}
			}
		}
		else if ( log.isEnabled( LogLevels.DEBUG ) ) {
			// A private context that is not modifiable cannot hold the table, so nothing is
			// recorded and only a debug message is logged.
			log.debug( "Set Enterprise Call Info Step: updateToPrivateCtx: Incompatible Workflow Context" );
		}
	}

	public String getHelpTag() {
		return helpTag;
	}

	//***********************************************************************************
	//*****************        PRIVATE METHODS                    ***********************
	//***********************************************************************************

	/*
		* get expcallvariables from expanded call variables subsystem
		* and from the private workflow context
		*/
	private void addECCVarNameSelection(TextExpression eccNameExpr)
	{
	    // Subsystem names are added first; private-context names are then added only when the
	    // subsystem does not also list them, so a name is not offered twice from the two sources.
	    ExpCallVariables eccList = ExpCallVariables.instance();
	    Enumeration varEnum = eccList.getEnumVar();
	    int i = 0;
	    while (varEnum.hasMoreElements())
	    {
		ExpCallVarObject eccObj = (ExpCallVarObject) varEnum.nextElement();
		String varName = eccObj.getVariableName();
		Selection eccVarsSelection = new Selection(varName);
		String eccVarsSelectionString = eccVarsSelection.getSelection();
		eccNameExpr.addSelection( eccVarsSelectionString );
		i++;
	    }

	    Enumeration enumEcv = getECVFromPrivateCtx();
	    if(enumEcv!=null)
	    {
		while (enumEcv.hasMoreElements())
		{
		    ExpCallVarObject ecc = (ExpCallVarObject)enumEcv.nextElement();
		    String varName = ecc.getVariableName();
		    if(eccList.containsVar(varName))
			continue;
		    Selection selection = new Selection(varName);
		    eccNameExpr.addSelection(selection.getSelection());
		}
	    }
	}
	
	/**
	 * @return An enumeration of ECV from the Private Workflow Context.
	 */
	public Enumeration getECVFromPrivateCtx()
	{
	    // Returns the ExpCallVarObject values of the private table, or null when there is no
	    // private context, when it is not modifiable, or when the table has not been created yet.
	    WFContextDefinition ctx = getPrivateContext();
	    if (ctx == null)
		return null;

	    if (ctx instanceof WFModifiableContext ) {
		WFModifiableContext modCtx = (WFModifiableContext)ctx;
		if ( modCtx.contains( "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables" ) ) {
		    Hashtable ecvTable = (Hashtable)modCtx.getValue( "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables" );
		    return ecvTable.elements();
		}
	    }
	    return null;
	}

	private void invokeMessageBox( String title, String warnMsg)
	{
	    Toolkit.getDefaultToolkit().beep();
	    JOptionPane.showMessageDialog( this, warnMsg, title, JOptionPane.WARNING_MESSAGE);
	}

	//***********************************************************************************
	//*****************           DATA ATTRIBUTES                     *******************
	//***********************************************************************************

	/**
	 * The bean whose properties are being changed.
	 */
	protected SetGED125DataStep theBean;

	private static final String helpTag = "seticmdata";

	private MultiLevelHashMap nameToECCMap = new MultiLevelHashMap();

	private Log log;

	private final JComboBox contactChoice = new JComboBox();

	private final ExpressionTable fieldTable = new ExpressionTable( "Field" );
	private final ExpressionContainer generalContentPane;

	private final ExpressionTable eccVarTable =
						new ExpressionTable( "ECC Variable" );
	private final ExpressionContainer expVarContentPane;
	private final ExpressionTable.Column nameCol_;
}
