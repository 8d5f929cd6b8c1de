/*
 * Configures and runs a workflow step that copies facts about the current trigger and application
 * task into workflow variables. Seven fixed slots, indexed by the *_ATT constants, line up with
 * ATT_NAMES and with the validators from getAttVarValidator. A further pair of parallel lists
 * reads named values off the trigger into chosen variables. compile reports expression errors
 * without stopping, while preprocess parses every expression and sets the log, so it must run
 * before execute, which uses the log first. The serialized form starts with a version number so
 * that older layouts with fewer fields can still be read.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class GetTriggerInfoStep extends CoreIVRStep
	implements Mnemonics, Constants, LogLevels
{
	final static String STEP_NAME = "Get Trigger Info";
	
	private static final long serialVersionUID = -5430485996704527483L;

	/**
	 * Positions shared by attributeVars, ATT_NAMES and the validator array, so all three must keep
	 * this same order; NUM_ATTS equals the slot count.
	 */
	final static int CONTACT_ATT = 0;
	final static int ABORTING_REASON_ATT = 1;
	final static int NAME_ATT = 2;
	final static int TYPE_ATT = 3;
	final static int APP_NAME_ATT = 4;
	final static int APP_ID_ATT = 5;
	final static int LOCALE_ATT = 6;
	final static int NUM_ATTS = 7;

	final static String[] ATT_NAMES = {"Contact", "Aborting Reason", "Name",
									  "Type", "Application Name",
									  "Application ID", "Language"};
	/**
	 * Both validators are built on first request and then shared by every instance; they are null
	 * until then.
	 */
	private static ExpressionValidator[] attVarValidators = null;
	private static ExpressionValidator ctxVarValidator = null;

	/**
	 * Returns one validator per slot, each limiting the bound variable to the type execute assigns
	 * there: Contact, ApplicationException, String for name, type and application name, Integer
	 * for the ID and Locale for the language. One String validator object fills three slots.
	 */
	static ExpressionValidator[] getAttVarValidator() {
		if (attVarValidators == null) {
			ExpressionValidator strVarValidator = new ModifiableExpressionValidator(String.class);
			ExpressionValidator intVarValidator = new ModifiableExpressionValidator(Integer.class);
			attVarValidators = new ExpressionValidator[] {
				new ModifiableExpressionValidator(Contact.class),
				new ModifiableExpressionValidator(ApplicationException.class),
				strVarValidator,
				strVarValidator,
				strVarValidator,
				intVarValidator,
				new ModifiableExpressionValidator(Locale.class)};
		}
		return attVarValidators;
	}
	
	static ExpressionValidator getCtxNameValidator() {
		return TriggerApplicationStep.getCtxNameValidator();
	}
	
	/**
	 * Built without a type, unlike the per-slot validators, and cached on first use.
	 */
	static ExpressionValidator getCtxVarValidator() {
		if (ctxVarValidator == null) {
			ctxVarValidator = new ModifiableExpressionValidator();
		}
		return ctxVarValidator;
	}

	static ExpressionVetoer getCtxNameVetoer() {
		return TriggerApplicationStep.getCtxNameVetoer();
	}
	
	/**
	 * One variable expression per slot; an empty text counts as not set in getDescription.
	 */
	private TextExpression[] attributeVars = null;
	/**
	 * Parallel arrays: name i is looked up on the trigger and its value goes to
	 * contextAttributeVars[i]; compile and preprocess both check that the lengths match.
	 */
	private TextExpression[] contextAttributeNames = null;
	private TextExpression[] contextAttributeVars = null;

	/**
	 * Transient, so it is null after deserialization and stays null until preprocess assigns it.
	 */
	private transient Log ccLog;

	/**
	 * Starts with one output point, seven empty attribute expressions and no context parameters.
	 */
	public GetTriggerInfoStep () {
		setNumberOfOutputPoints(1);
		initAttributeVars();
		initContextAttributeVars();
	}

	/**
	 * Only fills fields that are still null, so values already set or read survive; reading an old
	 * serialized version relies on this.
	 */
	private void initContextAttributeVars() {
		if (contextAttributeNames == null) {
			contextAttributeNames = new TextExpression[0];
		}
		if (contextAttributeVars == null) {
			contextAttributeVars = new TextExpression[0];
		}
	}
	
	private void initAttributeVars() {
		if (attributeVars == null) {
			attributeVars = new TextExpression[] { new TextExpression(""), 
												   new TextExpression(""),
												   new TextExpression(""),
												   new TextExpression(""),
												   new TextExpression(""),
												   new TextExpression(""),
												   new TextExpression("")
			};
		}
	}

	/**
	 * The trigger and task are read only when the task is a WFAppTask; otherwise both stay null
	 * and every bound slot receives null. A slot is written only when its expression yields a
	 * Modifiable, and a null result skips it and leaves that variable unchanged.
	 */
	public int execute(WFWorkflowTask task)
		throws WFExecutionException {

		if (ccLog.isEnabled(DEBUG))
			ccLog.debug("Task:"+task.getID()+" Executing GetTriggerInfoStep");

		WFContext context = task.getContext();	
		ExpressionContext exprContext = new WFExpressionContext(context);
		// Fixed slots are assigned through this second context, the same kind compile and
		// preprocess use to parse them.
		ExpressionContext exprContextWEO = new WFExpressionContext( context,
																	null );

		ApplicationTrigger appTrigger=null;
		ApplicationTask appTask=null;
		WFAppTask wfatask=null;

		if( task instanceof WFAppTask) 
		{
			wfatask=(WFAppTask) task;
			appTrigger=wfatask.getTrigger();
			appTask=wfatask.getTask();
		}
		Modifiable m;

		m = (Modifiable) attributeVars[CONTACT_ATT].getResult();
		if (m != null) 
		{
			Contact triggeringContact=null;

			// Only a contact-based trigger carries a contact; any other trigger, or none, assigns
			// null and logs a debug note.
			if(appTrigger instanceof ContactApplicationTrigger)
			{
				triggeringContact = ((ContactApplicationTrigger)appTrigger).getContact();
			}
			else if (ccLog.isEnabled(DEBUG))
			{
				ccLog.debug("Task:"+task.getID()+" " +
							"GetTriggerInfoStep: Trigger is not a ContactApplicationTrigger.");
			}
			m.assign(triggeringContact, exprContextWEO);
		}

		m = (Modifiable) attributeVars[ABORTING_REASON_ATT].getResult();
		if (m != null) 
		{
			ApplicationException ae=null;
			if( appTask!=null )
			{
				ae=appTask.isAborting();
			}
			m.assign(ae, exprContextWEO);
		}

		m = (Modifiable) attributeVars[NAME_ATT].getResult();
		if (m != null) 
		{
			String name=null;
			if( appTrigger!=null)
			{
				name = appTrigger.getName();
			}
			m.assign(name, exprContextWEO);
		}

		m = (Modifiable) attributeVars[TYPE_ATT].getResult();
		if (m != null) 
		{
			String type=null;
			if( appTrigger!=null)
			{
				type = appTrigger.getType();
			}
			m.assign(type, exprContextWEO);
		}

		m = (Modifiable) attributeVars[APP_NAME_ATT].getResult();
		if (m != null) 
		{
			String name=null;
			if( appTask!=null)
			{
				// Application name and ID both come from the task's application, not from the
				// trigger, so they are null whenever the task is.
				name = appTask.getApplication().getName();
			}
			m.assign(name, exprContextWEO);
		}

		m = (Modifiable) attributeVars[APP_ID_ATT].getResult();
		if (m != null) 
		{
			Integer id=null;
			if( appTask!=null)
			{
				id = appTask.getApplication().getCfg().getId();
			}
			m.assign(id, exprContextWEO);
		}

		m = (Modifiable) attributeVars[LOCALE_ATT].getResult();
		if (m != null) 
		{
			Locale locale=null;
			if( appTrigger!=null)
			{
				locale = appTrigger.getLocale();
			}
			m.assign(locale, exprContextWEO);
		}

		// Names are evaluated on each run against the workflow context; the value the trigger
		// holds under that name, or null when there is no trigger, goes to the paired variable.
		for (int i = 0; i < contextAttributeNames.length; i++) {
			String name = (String)contextAttributeNames[i].evaluate(exprContext);
			m = (Modifiable) contextAttributeVars[i].getResult();
			Object o=null;
			if( appTrigger!=null)
			{
				o = appTrigger.get(name);
			}
			m.assign(o, exprContext);
		}

		if (ccLog.isEnabled(DEBUG))
			ccLog.debug("Task:"+task.getID()+" Executing GetTriggerInfoStep Ends.");

		// The constructor declares one output point, and 0 is returned on every run.
		return (0);
	}

	/**
	 * Collects every problem in the report instead of throwing. Slot errors use the lower-cased
	 * slot name, so a bad slot 5 reads "Invalid application id variable: ...".
	 */
	public void compile(CompilationReport report) {
		WFContextDefinition context =  getContainer().getContextDefinition();

		ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
		ExpressionContext exprContext;
		exprContext = new WFExpressionContext(context);
		for (int i = 0; i < attributeVars.length; i++) {
			try {
				attributeVars[i].parse(exprContextWEO, getAttVarValidator()[i]);
			} catch (ExpressionException e) {
				report.addCompileError("Get Trigger Info: Invalid " +
									   ATT_NAMES[i].toLowerCase() + 
									   " variable: " + attributeVars[i], e, 1);
			}
		}

		if (contextAttributeNames.length !=
			contextAttributeVars.length)
		{
			report.addCompileError("Get Trigger Info: Number of context parameters names and variables mismatch", 1);
		}

		// Stops at the shorter array, so after a reported length mismatch the matched pairs are
		// still checked without going out of bounds.
		for (int i = 0; i < Math.min(contextAttributeNames.length, contextAttributeVars.length); i++) {
			try{
				contextAttributeNames[i].parse(exprContext, getCtxNameValidator());
			}catch (ExpressionException e) {
				report.addCompileError("Get Trigger Info: Invalid context parameter name: " +
									   contextAttributeNames[i], e, 1);
			}
			try{
				contextAttributeVars[i].parse(exprContext, getCtxVarValidator());
			}catch (ExpressionException e) {
				report.addCompileError("Get Trigger Info: Invalid context parameter variable: " +
									   contextAttributeVars[i], e, 1);
			}
		}
    }

  
	/**
	 * Sets ccLog and parses every expression, which execute needs before it can call getResult and
	 * evaluate. Unlike compile, it stops at the first problem.
	 */
	public void preprocess() throws WFPreprocessException
	{
		ccLog = Log.getLog("GENERAL_STEPS");
		WFContextDefinition context =
			getContainer().getContextDefinition();

		ExpressionContext exprContextWEO = new WFExpressionContext( context,
																	null);
		ExpressionContext exprContext;
		exprContext = new WFExpressionContext(context);
		
		// A mismatch is fatal here because execute reads contextAttributeVars at every index of
		// contextAttributeNames.
		if (contextAttributeNames.length !=
			contextAttributeVars.length) 
		{
			throw new WFPreprocessException(
				"Number of context parameters names and variables mismatch");
		}

		try 
		{
			for (int i = 0; i < attributeVars.length; i++) 
			{
				attributeVars[i].preprocess(exprContextWEO,
											getAttVarValidator()[i]);
			}
			for (int i = 0; i < contextAttributeNames.length; i++) 
			{
				contextAttributeNames[i].preprocess(exprContext,
													getCtxNameValidator());
				contextAttributeVars[i].preprocess(exprContext,
												   getCtxVarValidator());
			}
			
		} catch (Exception e) 
		{
			// Any failure, not only ExpressionException, is rethrown with its message kept and the
			// cause attached.
			throw new WFPreprocessException(e.getMessage(), e);
		}
	}

	public TextExpression[] getAttributeVars() {
		return attributeVars;
	}

	/**
	 * Replaces the whole array as given; the customizer passes the edited list here.
	 */
	void setAttributeVars(TextExpression[] atts) {
		attributeVars = atts;
	}

	/**
	 * Null names become empty text; the other five slots keep their current expressions, or are
	 * created empty if the array is missing.
	 */
	void setAttributeVarNames(String contactVarName, String abortingVarName){
		if (contactVarName == null) {
			contactVarName = "";
		}
		if (abortingVarName == null) {
			abortingVarName = "";
		}

		initAttributeVars();
		attributeVars[CONTACT_ATT].setText(contactVarName);
		attributeVars[ABORTING_REASON_ATT].setText(abortingVarName);
	}

	void setContactVarName(String varName) {
		if (varName == null) {
			varName = "";
		}

		initAttributeVars();
		attributeVars[CONTACT_ATT].setText(varName);
	}
	

	public void setAbortedReasonVarName(String varName) {
		if (varName == null) {
			varName = "";
		}

		initAttributeVars();
		attributeVars[ABORTING_REASON_ATT].setText(varName);
	}

		

	/**
	 * @return returns the contextAttributeNames.
	 */
	public TextExpression[] getContextAttributeNames() {
		return contextAttributeNames;
	}

	/**
	 * @param value The contextAttributeNames to set.
	 */
	public void setContextAttributeNames(TextExpression[] value) {
		this.contextAttributeNames = value;
	}

	/**
	 * @return Returns the contextAttributeVars.
	 */
	public TextExpression[] getContextAttributeVars() {
		return contextAttributeVars;
	}

	/**
	 * @param value The contextAttributeVars to set.
	 */
	public void setContextAttributeVars(TextExpression[] value) {
		this.contextAttributeVars = value;
	}

	//--------------------------------------------------------------------------
	// Prepare for serialization
	//--------------------------------------------------------------------------
	private void readObject(java.io.ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		// Stream layout: an int version, then for the current version the three arrays in field
		// order.
		int objectVersion = in.readInt();
		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	private void writeObject(java.io.ObjectOutputStream out)
		throws IOException {
		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
	}

	private void readObjectCurrentVersion(
		java.io.ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		attributeVars = (TextExpression[])stream.readObject();
		contextAttributeNames = (TextExpression[])stream.readObject();
		contextAttributeVars = (TextExpression[])stream.readObject();
	}


	/**
	 * Version three stored only the attribute array. attributeVars is still null at this point, so
	 * an array whose length is not seven is copied into seven fresh empty slots; for example, a
	 * two-entry array fills Contact and Aborting Reason and leaves the other five empty.
	 */
	private void readObjectVersionThree(java.io.ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		TextExpression[] atts = (TextExpression[])stream.readObject();
		if (atts.length != 7) {				
			initAttributeVars();
			System.arraycopy(atts, 0, attributeVars, 0, atts.length);
		} else {
			attributeVars = atts;
		}
	}

	private void readObjectVersionTwo(java.io.ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		// Version two stored two variable-name strings, the contact one first and then the
		// aborting reason.
		String contactVarName = (String)stream.readObject();
		String abortedReasonVarName = (String)stream.readObject();

		setAttributeVarNames(contactVarName, abortedReasonVarName);
	}

	private void readObjectVersionOne(java.io.ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		// Version one stored only the contact variable name.
		setAttributeVarNames((String)stream.readObject(), "");
	}

	private void writeObjectCurrentVersion(java.io.ObjectOutputStream stream)
		throws IOException {
		stream.writeObject(attributeVars);
		stream.writeObject(contextAttributeNames);
		stream.writeObject(contextAttributeVars);
	}
 
	private void readObjectIncompatibleVersion(int versionID,
											   java.io.ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		// Older layouts stored no context parameters, so both arrays start empty.
		initContextAttributeVars();

		switch (versionID) {
		case 1:
			readObjectVersionOne(stream);
			break;
		case 2:
			readObjectVersionTwo(stream);
			break;
		case 3:
			readObjectVersionThree(stream);
			break;
		default:
			// Any version not listed here, including one newer than CURRENT_VERSION, fails the
			// read.
			throw new IOException("GetTriggerInfoStep: unsupported version " + versionID);
		}
	}
	//--------------------------------------------------------------------------
	// End Prepare for serialization
	//--------------------------------------------------------------------------

	static final private int CURRENT_VERSION = 4;
	/**
	 * Whenever writeObjectCurrentVersion changes, CURRENT_VERSION must be raised and the previous
	 * layout handled in readObjectIncompatibleVersion.
	 */
	private int getVersionID() {
		return CURRENT_VERSION;
	}


	/**
	 * Counts the non-empty variables in both lists. With none set it falls back to the inherited
	 * description. With exactly one, only the Name slot holding x gives "x = Get Trigger Info
	 * (Name)", and a lone context variable y with name n gives "y = Get Trigger Info (n)". Two or
	 * more give "Get Trigger Info ()".
	 */
	public String getDescription() {
		int numset = 0;
		int iaset = -1;
		int icset = -1;
		for (int i = 0; i < attributeVars.length; i++) {
			if (!attributeVars[i].isEmpty()) {
				numset++;
				iaset = i;
			}
		}
		for (int i = 0; i < contextAttributeVars.length; i++) {
			if (!contextAttributeVars[i].isEmpty()) {
				numset++;
				icset = i;
			}
		}
		if (numset == 0) {
			return super.getDescription();
		} else if (numset == 1) {
			if (iaset != -1) {
				return attributeVars[iaset] + " = " + STEP_NAME + " (" +
					ATT_NAMES[iaset] + ")";
			} else {
				return contextAttributeVars[icset] + " = " + STEP_NAME + " (" +
					contextAttributeNames[icset] + ")";
			}
		} else {
			return STEP_NAME + " ()";
		}
	}


}
