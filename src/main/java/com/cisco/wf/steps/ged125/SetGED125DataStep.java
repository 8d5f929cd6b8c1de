/*
 * Defines a workflow step that assigns call field values and ECC variables to the call data
 * context of a call contact. Its setup is seven parallel TextExpression arrays plus the name of
 * the variable that holds the contact. Three arrays describe fields (value, name, token) and four
 * describe ECC variables (value, name, type, token). compile reports setup errors, preprocess
 * resolves the contact variable and prepares every expression, and execute evaluates the
 * expressions per task. execute then builds CallVar and EccVar objects and passes them to the
 * contact's CallDataContext in a single call. Custom serialization writes a version number before
 * the fields and, when reading, converts older Vector-based layouts into the array form.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallVar;
import com.cisco.call.ECCStep;
import com.cisco.call.EccVar;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.steps.ivr.CoreIVRStep;
import com.cisco.wf.subsystems.ged125.ExpCallVarObject;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Time;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class SetGED125DataStep extends CoreIVRStep implements
SetGED125DataStepConst, Mnemonics, ECCStep{
	
    /**
     * Step title placed in the debug messages that execute writes.
     */
    static final String STEP_NAME = "Set Enterprise Call Info";

	/**
     * Should never change, or deserialization errors will occur.
     */
    private static final long serialVersionUID = 4927682639362492284L;
    
    /**
     * Current version for compatibility and versioning purposes
     */
    private static final int CURRENT_VERSION = 6;
    
    /**
     * Set only in preprocess and not serialized, so it is null on a new or deserialized instance
     * until preprocess runs. execute calls it without a null check, so preprocess must come first.
     */
    private transient Log log;
    
    /**
     * Default value for the contactVar
     */
    private String contactVarName = "--Triggering Contact--";
    /**
     * Context index of the contact variable, or -1 when the triggering contact is used. A
     * deserialized instance gets 0 here rather than -1, because transient fields take the JVM
     * default, so preprocess must reset it before execute reads it.
     */
    private transient int contactVarIndex = -1;
    
    /**
     * Selections used to choose among constants that are provided along
     * with context-specified variables.
     */
    static final Selection allSelection = new Selection("All");
    /**
     * execute compares each evaluated ECC type with this selection and maps a match to array index
     * -1.
     */
    static final Selection scalarSelection = new Selection("Scalar");

    /**
     * Used to validate expressions for selecting from a list.
     */
    private static ExpressionValidator selectionValidator = null;

    /**
     * Used to validate expressions that produce numbers or that select a
     * constant from a list.
     */
    private static ExpressionValidator intSelectionValidator = null;
    
    /**
     * Used to validate expressions that produce strings or that select a
     * constant from a list.
     */
    private static ExpressionValidator strSelectionValidator = null;

    /**
     * Used to validate expressions that set ECC variables.
     */
    private static ExpressionValidator encValueValidator = null;
    
    /**
     * Used to ensure ECC Variable names are not editable in the Studio.
     */
    private static EccVarNameVetoer eccVarNameVetoer = null;

    /**
     * Created on first use and kept in a static field, so every step instance shares one
     * validator. It accepts only constant Selection values and is applied to field names.
     */
    static ExpressionValidator getSelectionValidator() {
        if (selectionValidator == null) {
            selectionValidator = new ConstantExpressionValidator(
                    Selection.class);
        }
        return selectionValidator;
    }

    /**
     * Shared validator for expressions that yield either an Integer or a Selection. It is used for
     * field tokens, ECC tokens and ECC types, so both a number and a constant such as All or
     * Scalar pass.
     */
    static ExpressionValidator getIntSelectionValidator() {
        if (intSelectionValidator == null) {
            intSelectionValidator = new ExpressionValidator(new Class[] {
                    Integer.class, Selection.class }, false, false);
        }
        return intSelectionValidator;
    }
    
    /**
     * Shared validator for ECC names, which may evaluate to a String or to a Selection; execute
     * accepts both result kinds.
     */
    static ExpressionValidator getStrSelectionValidator() {
        if (strSelectionValidator == null) {
            strSelectionValidator = new ExpressionValidator(new Class[] {
                    String.class, Selection.class }, false, false);
        }
        return strSelectionValidator;
    }

    /**
     * Shared validator built around an encoder with a String result type. It is applied to every
     * field value and ECC value, and execute casts their results directly to String.
     */
    static ExpressionValidator getEncValueValidator() {
        if (encValueValidator == null) {
            encValueValidator = new ExpressionValidator(
                    new ExpressionEncoder(String.class));
        }
        return encValueValidator;
    }
    
    /**
     * The eccVarNameVetoer ensures that ECCVarName properties are not editable
     */
    static EccVarNameVetoer getEccVarNameVetoer() {
    	// Created once and then attached to every ECC name expression that setExpVarMap and the
    	// version conversion build.
    	if (eccVarNameVetoer == null) {
    		eccVarNameVetoer = new EccVarNameVetoer();
    	}
    	return eccVarNameVetoer;
    }

    /**
     * Describes the field and ECC variables to set and their values.
     */

    private TextExpression fieldVals[] = new TextExpression[0];
    /**
     * Index i across fieldVals, fieldNames and fieldTokens describes one field, and index i across
     * the four ecc arrays describes one ECC variable. compile reports length mismatches within
     * each group, and preprocess rejects them, because execute indexes each group with a single
     * counter.
     */
    private TextExpression fieldNames[] = new TextExpression[0];
    private TextExpression fieldTokens[] = new TextExpression[0];
    private TextExpression eccVals[] = new TextExpression[0];
    private TextExpression eccNames[] = new TextExpression[0];
    private TextExpression eccTypes[] = new TextExpression[0];
    private TextExpression eccTokens[] = new TextExpression[0];
    
    /**
     * All getters in this group return the live array, not a copy, so changes a caller makes to
     * the elements alter this step.
     */
    public TextExpression[] getFieldVals() {
        return fieldVals;
    }

    /**
     * Stores the given array as is. Its length must match fieldNames and fieldTokens, or
     * preprocess will fail.
     */
    public void setFieldVals(TextExpression[] exprs) {
        fieldVals = exprs;
    }

    public TextExpression[] getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(TextExpression[] expressions) {
        fieldNames = expressions;
    }

    public TextExpression[] getFieldTokens() {
        return fieldTokens;
    }

    public void setFieldTokens(TextExpression[] expressions) {
        fieldTokens = expressions;
    }

    public TextExpression[] getEccVals() {
        return eccVals;
    }

    /**
     * Its length must equal that of eccNames, eccTypes and eccTokens, or preprocess will fail.
     */
    public void setEccVals(TextExpression[] expressions) {
        eccVals = expressions;
    }

    public TextExpression[] getEccNames() {
        return eccNames;
    }

    public void setEccNames(TextExpression[] expressions) {
        eccNames = expressions;
    }
    
    public TextExpression[] getEccTypes() {
        return eccTypes;
    }

    public void setEccTypes(TextExpression[] expressions) {
        eccTypes = expressions;
    }

    public TextExpression[] getEccTokens() {
        return eccTokens;
    }

    public void setEccTokens(TextExpression[] expressions) {
        eccTokens = expressions;
    }
    
    /**
     * <code>SetGED125DataStep</code> constructor. Sets number of output points
     * on Step to 1.
     */
    public SetGED125DataStep() {
        // execute always returns 0, the index of this single output point.
        setNumberOfOutputPoints(1);
    }
    
    /**
     * Checks the configuration of the step and reports any errors.
     */
    public void compile(CompilationReport report) {
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(container.getContextDefinition());
		// The default marker text means the triggering contact is used, so a compile check is
		// needed only when a named variable was chosen.
		if (!contactVarName.equals("--Triggering Contact--")) {
			if (!context.contains(contactVarName)) {
	            report.addCompileError("Variable '" + contactVarName + "' is not defined", 1);
			}
		}
        // A mismatch is reported but checking continues. The loop below visits only indices
        // present in all three arrays; for example, lengths 3, 2 and 3 check indices 0 and 1.
        if (fieldVals.length != fieldNames.length
                || fieldVals.length != fieldTokens.length) {
            report.addCompileError("Set Enterprise Call Info: Number of field names, tokens, and expressions mismatch", 1);
        }
        
        for (int i = 0; i < fieldVals.length && i < fieldNames.length && i < fieldTokens.length; i++) {
            // Each parse has its own try block, so one bad expression does not hide errors in the
            // other expressions at the same index.
            try {
                fieldVals[i].parse(exprContext, getEncValueValidator());
            } catch (ExpressionException e) {
                report.addCompileError(
                        "Set Enterprise Call Info: Invalid field value: "
                                + fieldVals[i], e, 1);
            }
            try {
                fieldNames[i].parse(exprContext, getSelectionValidator());
            } catch (ExpressionException e) {
                report.addCompileError(
                        "Set Enterprise Call Info: Invalid field name: "
                                + fieldNames[i], e, 1);
            }
            try {
                fieldTokens[i].parse(exprContext, getIntSelectionValidator());
            } catch (ExpressionException e) {
                report.addCompileError(
                        "Set Enterprise Call Info: Invalid field token: "
                                + fieldTokens[i], e, 1);
            }
        }
        // Handled like the field group: a mismatch is reported, and the loop covers only indices
        // present in all four ECC arrays.
        if (eccVals.length != eccNames.length
                || eccVals.length != eccTypes.length
                || eccVals.length != eccTokens.length) {
            report.addCompileError("Set Enterprise Call Info: Number of ecc variables, types, tokens, and names mismatch", 1);
        }

        for (int i = 0; i < eccVals.length && i < eccNames.length && i < eccTypes.length && i < eccTokens.length; i++) {
            try {
                eccVals[i].parse(exprContext, getEncValueValidator());
            } catch (ExpressionException e) {
                report.addCompileError(
                        "Set Enterprise Call Info: Invalid ECC value: "
                                + eccVals[i], e, 1);
            }
            try {
            	// Before each parse, the name expression's selections are cleared and refilled
            	// with every variable name that ExpCallVariables currently lists. A name chosen
            	// from that list therefore parses as a valid selection.
            	Enumeration eccEnum = ExpCallVariables.instance().getEnumVar();
            	eccNames[i].removeAllSelections();
            	while (eccEnum.hasMoreElements()) {
                    ExpCallVarObject obj = (ExpCallVarObject) eccEnum.nextElement();
                    Selection srcSelection = new Selection(obj.getVariableName());
            		eccNames[i].addSelection(srcSelection.getSelection());
                }
                eccNames[i].parse(exprContext, getStrSelectionValidator());
            } catch (ExpressionException e) {
                report.addCompileError(
                        "Set Enterprise Call Info: Invalid ECC name: "
                                + eccNames[i], e, 1);
            }
            try {
                eccTypes[i].parse(exprContext, getIntSelectionValidator());
            } catch (ExpressionException e) {
                report.addCompileError(
                        "Set Enterprise Call Info: Invalid ECC type: "
                                + eccTypes[i], e, 1);
            }
            try {
                eccTokens[i].parse(exprContext, getIntSelectionValidator());
            } catch (ExpressionException e) {
                report.addCompileError(
                        "Set Enterprise Call Info: Invalid ECC token: "
                                + eccTokens[i], e, 1);
            }
        }
    }

    /**
     * Resolves the contact variable and preprocesses the field and ECC
     * expressions.
     */
    public void preprocess() throws WFPreprocessException {
        // The log is obtained here rather than at construction, which is why execute depends on
        // preprocess having run.
        log = Log.getLog("STEP_CALL_CONTROL");
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

		// preprocessPublic turns the variable name into a context index. A result of -1 stops
		// preprocessing with an exception instead of falling back to the triggering contact.
		if (!contactVarName.equals("--Triggering Contact--")) {
			contactVarIndex = preprocessPublic(contactVarName);
			if(contactVarIndex== -1){
				throw new WFPreprocessException("no contact variable provided");
			}
		} else {
			contactVarIndex = -1;
		}

        // compile only reports a length mismatch, but here it throws. This guarantees that the
        // loops below and those in execute can use the same index in every array of a group.
        if (fieldVals.length != fieldNames.length
                || fieldVals.length != fieldTokens.length) {
            throw new WFPreprocessException(
                    "Number of field names, tokens, and variables mismatch");
        }

        if (eccVals.length != eccNames.length
                || eccVals.length != eccTypes.length
                || eccVals.length != eccTokens.length) {
            throw new WFPreprocessException(
                    "Number of ecc names, types, tokens, and variables mismatch");
        }

        try {
            for (int i = 0; i < fieldVals.length; i++) {
                fieldVals[i].preprocess(exprContext, getEncValueValidator());
                fieldNames[i].preprocess(exprContext, getSelectionValidator());
                fieldTokens[i].preprocess(exprContext, getIntSelectionValidator());
            }

            for (int i = 0; i < eccVals.length; i++) {
                // Selections are reloaded only for name expressions that are not yet parsed; an
                // expression already parsed by compile keeps the selections it has.
                if (!eccNames[i].isParsed()) {
                	/* This logic makes sure legacy ECC Variables that are valid
                	 * are loaded as selections to the ECC Name expressions.
                	 **/
                	Enumeration eccEnum = ExpCallVariables.instance().getEnumVar();
                	eccNames[i].removeAllSelections();
                	while (eccEnum.hasMoreElements()) {
                        ExpCallVarObject obj = 
                        	(ExpCallVarObject) eccEnum.nextElement();
                        Selection srcSelection = new Selection(obj.getVariableName());
                		eccNames[i].addSelection(srcSelection.getSelection());
                	}
                }
            	// Each expression is preprocessed with the same validator that compile used for
            	// it: string values, String-or-Selection names, and Integer-or-Selection types and
            	// tokens.
            	eccVals[i].preprocess(exprContext, getEncValueValidator());
            	eccNames[i].preprocess(exprContext, getStrSelectionValidator());
            	eccTypes[i].preprocess(exprContext, getIntSelectionValidator());
            	eccTokens[i].preprocess(exprContext, getIntSelectionValidator());

            }
        } catch (Exception e) {
            // Any failure, including a runtime exception, is rethrown as one WFPreprocessException
            // that keeps the original message and cause.
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Executes the step. Evaluates the field and ECC expressions and sets
     * them as variables on the call data context of the contact.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        long taskID = task.getID();
        if (log.isEnabled(LogLevels.DEBUG)) {
			log.debug(new StringBuilder().append("Task:").append(taskID)
					.append(" Executing ").append(STEP_NAME).toString());
        }

        WFContext context = task.getContext();
        ExpressionContext exprContext;
        CallContact callContact = null;
        
        exprContext = new WFExpressionContext(context);

		// An index of -1 or the default marker means no contact variable was configured, so the
		// contact is taken from the task's trigger.
		if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
			// The variable must hold a non-null CallContact; a null value and a value of another
			// type each stop the step with a WFExecutionException.
			Object obj = context.getValue(contactVarIndex);
			if (obj == null) {
				if(log.isEnabled(LogLevels.DEBUG)){
					log.debug("Task: " + taskID
							+ " SetEnterpriseCallInfoStep: contact object, " + contactVarName + ", is NULL.");
				}
				throw new WFExecutionException("Task:" +task.getID() + " SetEnterpriseCallInfoStep: contact object, "
						+contactVarName+", is NULL.");
			} else if (!(obj instanceof CallContact)) {
				if(log.isEnabled(LogLevels.DEBUG)){
					log.debug("Task: " + taskID
							+ " SetEnterpriseCallInfoStep: "+contactVarName+", is not an instance of Call Contact.");
				}
				throw new WFExecutionException("Task: " +task.getID() + " SetEnterpriseCallInfoStep: "+contactVarName
					+", is not an instance of Call Contact.");
			}
			callContact = (CallContact) obj;
		} else {
			// The triggering contact can be reached only through a WFAppTask whose trigger is a
			// ContactApplicationTrigger carrying a CallContact. Each of these three checks throws
			// when it fails.
			if (!(task instanceof WFAppTask)) {
	            String eMsg = "Task:" + task.getID() + " SetEnterpriseCallInfoStep: Wrong task type"
	                + task.getClass().getName();
	            
	            if(log.isEnabled(LogLevels.DEBUG)){
	            	log.debug(eMsg);
	            }
	            
	            throw new WFExecutionException(eMsg);
	        }
			ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();
			String eMsg;
	        if(!(trigger instanceof ContactApplicationTrigger)){
	            eMsg = "Task:" + task.getID() + " SetEnterpriseCallInfoStep: Wrong trigger type"
	                + trigger.getClass().getName();
	            
	            if(log.isEnabled(LogLevels.DEBUG)){
	            	log.debug(eMsg);
	            }
	            
	            throw new WFExecutionException(eMsg);
	        }
			Object contact = ((ContactApplicationTrigger) trigger).getContact();
			if (!(contact instanceof CallContact)) {
				throw new WFExecutionException("Task:" + task.getID()
						+ " SetEnterpriseCallInfoStep: Triggering contact is not an instance of Call Contact.");
			}
			callContact = (CallContact) contact;
		}
		
        // Look up the call data context of the contact
        CallDataContextMap contextMap = CallDataContextMap.instance();
        if (log.isEnabled(LogLevels.DEBUG))
        {
            log.debug("The context map instance is :"+contextMap);
            log.debug("The callcontact is :"+callContact);
        }
        
        // Call data contexts are looked up by the string form of the contact's implementation id.
        // When no context is found, the step only logs, sets nothing and still leaves through
        // output 0.
        CallDataContext callDataContext = contextMap.get(callContact.getImplId().toString());
        if (log.isEnabled(LogLevels.DEBUG))
            log.debug("CallDataContext is :"+callDataContext);
        if (callDataContext == null) {
            if (log.isEnabled(LogLevels.DEBUG))
                log.debug(new StringBuilder().append("Task: ").append(taskID)
                        .append(STEP_NAME).append(": Call Data Context is NULL.")
                        .toString());
        } else {
            // Collects one CallVar per field, followed by one EccVar per ECC entry, in array
            // order, so that setVariables is called once.
            Vector  vars            = new Vector();
            
            for (int i = 0; i < fieldVals.length; i++) {
                // The cast holds because field names are validated as constant Selection values;
                // the chosen field name is the selection's text.
                String fieldName = ((Selection) fieldNames[i]
                        .evaluate(exprContext)).getSelection();
                int tokenIndex = -1;
                // A token that evaluates to a Selection, such as All, becomes -1. Any other result
                // is cast to Integer; for example, a token expression of 2 gives index 2.
                Object tokenObj = fieldTokens[i].evaluate(exprContext);
                if (tokenObj instanceof Selection) {
                    tokenIndex = -1;
                } else {
                    tokenIndex = ((Integer)tokenObj).intValue();
                }
                // The cast relies on the String result type that the value validator enforces in
                // preprocess.
                String decodedValue = (String)fieldVals[i]
                        .evaluate(exprContext);

                // The variable ID is the tag ID that FIELD returns for the chosen name, plus 3.
                // For example, a tag ID of 5 gives a CallVar ID of 8.
                CallVar callVar   = new CallVar(FIELD.toTagID(fieldName) + 3, 
                        decodedValue,tokenIndex);         
                vars.addElement(callVar);
                
                if(log.isEnabled(LogLevels.XDEBUG)){
                   log.debug(LogLevels.XDEBUG,"Set Enterprise Call Info: Added index="+tokenIndex+3+" value="+decodedValue+" to vars.");
                } 
            }
            
            for (int i = 0; i < eccVals.length; i++) {
                int tokenIndex = -1;
                // Same token rule as for fields: a Selection such as All gives -1, and an Integer
                // gives itself.
                Object tokenObj = eccTokens[i].evaluate(exprContext);
                if (tokenObj instanceof Selection) {
                    tokenIndex = -1;
                } else {
                    tokenIndex = ((Integer)tokenObj).intValue();
                }
                // Remains empty if the name evaluates to neither a String nor a Selection.
                String eccNameStr = "";
                try {
                	Object eccNameObj = eccNames[i].evaluate(exprContext);
                	if (eccNameObj instanceof String) {
                		eccNameStr = (String)eccNameObj;
                	} else if (eccNameObj instanceof Selection) {
                		eccNameStr = ((Selection)eccNameObj).getSelection();
                	}
                } catch (ExpressionException ee) {
                	// An evaluation failure is logged together with whatever name text was
                	// resolved so far, then rethrown, which ends the step before any variables are
                	// set.
                	if (log.isEnabled(LogLevels.DEBUG)) {                		
                		log.debug("Invalid variable name: " 
                				+ eccNameStr + ":" + ee.getMessage());
                	}
                	throw ee;
                }
                String decodedValue = (String)eccVals[i]
                        .evaluate(exprContext);
                
                int arrayIndex = -1;
                // A result equal to the Scalar selection gives array index -1. Any other result is
                // cast to Integer and used as the index; for example, 3 gives arrayIndex 3.
                Object typeObj = eccTypes[i].evaluate(exprContext);
                if (scalarSelection.equals(typeObj)) {
                    arrayIndex = -1;
                } else {
                    arrayIndex = ((Integer)typeObj).intValue();
                }
        
                // For example, a scalar entry whose token is All is built with token index -1 and
                // array index -1.
                EccVar eccVar = new EccVar(eccNameStr, decodedValue, tokenIndex, 
                        arrayIndex);

            
                vars.addElement(eccVar);
                
                if(log.isEnabled(LogLevels.XDEBUG)){
                      log.debug("Set Enterprise Call Info: Added ECC variable name="+eccNameStr+", value="+decodedValue+", tokenIndex= "+tokenIndex+" to vars.");
                }
            }
            
            // setVariables is skipped when both arrays are empty, so a step with no entries leaves
            // the call data context untouched.
            if (vars.size()>0) {
                callDataContext.setVariables(vars);
                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug(new StringBuilder().append("Task:").append(
                            taskID).append(" ").append(STEP_NAME).append(
                            ": Set ").append(fieldVals.length).append(" call variable(s).")
                            .toString());
                    log.debug(new StringBuilder().append("Task:").append(
                            taskID).append(" ").append(STEP_NAME).append(
                            ": Set ").append(eccVals.length).append(" expanded call variable(s).")
                            .toString());
                }
            }
        }
        
        // Always leave through the single output point.
        return 0;
    }


    /**
     * Returns the ECC name expressions, the same array that getEccNames returns.
     */
    public TextExpression[] getECCExpr() {
        return eccNames;
    }


	public String getContactVarName() {
		return contactVarName;
	}


	/**
	 * Setting the default marker text selects the triggering contact. Any other value must name a
	 * workflow variable that holds a CallContact at run time.
	 */
	public void setContactVarName(String contactVarName) {
		this.contactVarName = contactVarName;
	}

	 /**
     * Handles object serialization
     *
     * @param stream to read from
     *
     * @throws IOException when a serialization error has been encountered
     * @throws ClassNotFoundException when the given class is not found by the reflection API
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // The stream begins with the version int that writeObject puts first. Only the current
        // version is read field by field here, and numbers 1 to 5 are routed to converters.
        // defaultReadObject is not called, so every non-transient field is restored by hand.
        int objectVersion = stream.readInt();
        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(stream);
        } else {
            readObjectIncompatibleVersion(objectVersion, stream);
        }
    }

    /**
     * Handles object serialization
     *
     * @param stream to write to
     *
     * @throws IOException when a serialization error has been encountered
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // The version must come first, because readObject reads it before anything else to choose
        // a layout.
        stream.writeInt(getVersionID());
        writeObjectCurrentVersion(stream);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Read order must mirror writeObjectCurrentVersion exactly: the contact name, then the
        // three field arrays, then the four ECC arrays.
        contactVarName = (String) stream.readObject();
        fieldVals = (TextExpression[]) stream.readObject();
        fieldNames = (TextExpression[]) stream.readObject();
        fieldTokens = (TextExpression[]) stream.readObject();
        eccVals = (TextExpression[]) stream.readObject();
        eccNames = (TextExpression[]) stream.readObject();
        eccTypes = (TextExpression[]) stream.readObject();
        eccTokens = (TextExpression[]) stream.readObject();
    }

    /**
     * Read the old version Five data and converts it to the new format
     *
     * @param stream the stream to read from
     * @throws IOException when a serialization error has been encountered
     * @throws ClassNotFoundException when the given class is not found by the reflection API
     */
    private void readObjectVersionFive(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Version 5 stores the contact name, a Vector of field maps and a Vector of ECC maps that
        // need no per-element conversion. Only the step into arrays remains.
        contactVarName = (String) stream.readObject();
        Vector fieldNameMap = (Vector) stream.readObject();

        Vector expVarMap = (Vector) stream.readObject();

        convertExpVarMapToVersionSix(fieldNameMap, expVarMap);
    }

    /**
     * Read the old version Four data and converts it to the new format
     *
     * @param stream the stream to read from
     * @throws IOException when a serialization error has been encountered
     * @throws ClassNotFoundException when the given class is not found by the reflection API
     */
    private void readObjectVersionFour(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Versions 2, 3 and 4 use this same layout. Their ECC Vector may still hold VariableMap or
        // VariableArrayMap objects, so it is first converted to the version 5 form.
        contactVarName = (String) stream.readObject();
        Vector fieldNameMap = (Vector) stream.readObject();

        Vector expVarMap = convertExpVarMapToVersionFive((Vector) stream.readObject());

        convertExpVarMapToVersionSix(fieldNameMap, expVarMap);
    }

    /**
     * Read the old version Three data and converts it to the new format
     *
     * @param stream the stream to read from
     * @throws IOException when a serialization error has been encountered
     * @throws ClassNotFoundException when the given class is not found by the reflection API
     */
    private void readObjectVersionThree(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        contactVarName = (String) stream.readObject();
        Vector fieldNameMap = (Vector) stream.readObject();

        // Reads the same three objects as version 4 and runs the same two conversions.
        Vector expVarMap = convertExpVarMapToVersionFive((Vector) stream.readObject());

        convertExpVarMapToVersionSix(fieldNameMap, expVarMap);
    }

    /**
     * Read the old version Two data and converts it to the new format
     *
     * @param stream the stream to read from
     * @throws IOException when a serialization error has been encountered
     * @throws ClassNotFoundException when the given class is not found by the reflection API
     */
    private void readObjectVersionTwo(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        contactVarName = (String) stream.readObject();
        Vector fieldNameMap = (Vector) stream.readObject();

        // Reads the same three objects as version 4 and runs the same two conversions.
        Vector expVarMap = convertExpVarMapToVersionFive((Vector) stream.readObject());

        convertExpVarMapToVersionSix(fieldNameMap, expVarMap);
    }

    /**
     * Read the old version One data and converts it to the new format
     *
     * @param stream the stream to read from
     * @throws IOException when a serialization error has been encountered
     * @throws ClassNotFoundException when the given class is not found by the reflection API
     */
    private void readObjectVersionOne(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Version 1 streams carry no contact variable name, so the triggering contact is assumed
        // and the stream starts directly with the field map Vector.
        contactVarName = "--Triggering Contact--";
        Vector fieldNameMap = (Vector) stream.readObject();
        Vector expVarMap = convertExpVarMapToVersionFive((Vector) stream.readObject());
        convertExpVarMapToVersionSix(fieldNameMap, expVarMap);
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
            throws IOException {

    	// Writes in the same order that readObjectCurrentVersion reads. Adding or reordering a
    	// field needs matching changes in both methods and a new version number, so that streams
    	// in the old layout still reach a converter.
    	stream.writeObject(contactVarName);
        stream.writeObject(fieldVals);
        stream.writeObject(fieldNames);
        stream.writeObject(fieldTokens);
        stream.writeObject(eccVals);
        stream.writeObject(eccNames);
        stream.writeObject(eccTypes);
        stream.writeObject(eccTokens);
    }

    private void readObjectIncompatibleVersion(int versionID,
            ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Dispatches on the stored version. Any number outside 1 to 5 falls into the empty default
        // branch, which reads nothing further.
        switch (versionID) {
        case (1): {
            readObjectVersionOne(stream);
            break;
        }
        case (2): {
            readObjectVersionTwo(stream);
            break;
        }
        case (3): {
            readObjectVersionThree(stream);
            break;
        }
        case (4): {
            readObjectVersionFour(stream);
            break;
        }
        case (5): {
            readObjectVersionFive(stream);
            break;
        }

        default : {
            // shouldn't ever be here
        }
        }
    }

    /**
     * The value that writeObject stores and that readObject compares against.
     */
    private int getVersionID() {
        return CURRENT_VERSION;
    }

    /**
     * Returns null for a null Vector. Otherwise it builds a new Vector with one entry per element
     * and the same order and size, so indices still line up with the later array conversion.
     */
    private Vector convertExpVarMapToVersionFive(Vector eccs) {
        if (eccs == null) {
            return null;
        }
        Vector expVarMap = new Vector();
        for (int ii = 0; ii < eccs.size(); ++ii) {
            Object obj = eccs.get(ii);
            SetECCVariableMap ecc = null;
            // The array type is tested first, so an object that passes both instanceof tests takes
            // the array branch and keeps its array index. The destination is wrapped in double
            // quotes, turning a variable name such as total into a string literal expression.
            if (obj instanceof VariableArrayMap) {
                VariableArrayMap aMap = (VariableArrayMap) obj;
                ecc = new SetECCVariableArrayMap(
                        new TextExpression(aMap.getSourceVariable()), aMap
                                .getTypeName(), new TextExpression("\""
                                + aMap.getDestVariable() + "\""), aMap
                                .getArrayIndex(), aMap.getTokenIndex());
            } else if (obj instanceof VariableMap) {
                VariableMap vMap = (VariableMap) obj;
                ecc = new SetECCVariableMap(new TextExpression(vMap
                        .getSourceVariable()), vMap.getTypeName(),
                        new TextExpression("\"" + vMap.getDestVariable() + "\""),
                        vMap.getTokenIndex());
            } else if (obj instanceof SetECCVariableMap) {
                // An element already in SetECCVariableMap form is passed through unchanged. An
                // element of any other type adds null at its index.
                ecc = (SetECCVariableMap) obj;
            }

            expVarMap.add(ecc);
        }

        return expVarMap;
    }

    /**
     * Rebuilds all seven arrays from the two Vectors with the same rules as setFieldNameMap and
     * setExpVarMap. A null Vector gives empty arrays for its group, which keeps each group's
     * lengths equal.
     */
    private void convertExpVarMapToVersionSix(Vector fieldNameMap, Vector expVarMap) {
        if (fieldNameMap != null) {
            int size = fieldNameMap.size();
            fieldVals = new TextExpression[size];
            fieldNames = new TextExpression[size];
            fieldTokens = new TextExpression[size];
            for (int i = 0; i < size; i++) {
                SetDataVariableMap map = (SetDataVariableMap) fieldNameMap
                        .elementAt(i);
                if (map.getSourceExpr() != null) {
                    fieldVals[i] = map.getSourceExpr();
                    // The map's source expression object itself becomes the field value and is
                    // reset before its encoding is chosen.
                    fieldVals[i].reset();
                    String typeName = map.getTypeName();
                    if (typeName != null) {
                        // A stored type name takes priority: Time gets the Short Time encoding and
                        // Date gets Short Date. Other names leave the encoding unchanged.
                        if (typeName.equals("Time")) {
                            fieldVals[i].setEncodingInfo("Short Time");
                        } else if (typeName.equals("Date")) {
                            fieldVals[i].setEncodingInfo("Short Date");
                        }
                    } else {
                        // java.sql.Time extends java.util.Date, so Time must be tested first;
                        // otherwise every Time result would get the date encoding.
                        if (Time.class.isAssignableFrom(
                                fieldVals[i].getResultType())) {
                            fieldVals[i].setEncodingInfo("Short Time");
                        } else if (Date.class.isAssignableFrom(
                                fieldVals[i].getResultType())) {
                            fieldVals[i].setEncodingInfo("Short Date");
                        }
                    }
                } else {
                    fieldVals[i] = new TextExpression("");
                }

                if (map.getDestVariable() != null) {
                    Selection selection = new Selection(map.getDestVariable());
                    fieldNames[i] = new TextExpression(selection.toString());
                } else {
                    fieldNames[i] = new TextExpression("");
                }
                // Every field name expression is offered ALL_FIELDS as its selections, whether or
                // not a destination was stored.
                fieldNames[i].addSelections(ALL_FIELDS);

                // A token of -1 is stored as the All selection, which execute turns back into -1.
                // Any other token is stored as its decimal text; for example, 4 becomes the
                // expression 4.
                if (map.getTokenIndex() == -1) {
                    fieldTokens[i] = new TextExpression(allSelection.toString());
                } else {
                    fieldTokens[i] = new TextExpression(String.valueOf(map
                            .getTokenIndex()));
                }
                fieldTokens[i].addSelection(allSelection.getSelection());
            }
        } else {
            fieldVals = new TextExpression[0];
            fieldNames = new TextExpression[0];
            fieldTokens = new TextExpression[0];
        }

        if (expVarMap != null) {
            int size = expVarMap.size();
            eccVals = new TextExpression[size];
            eccNames = new TextExpression[size];
            eccTypes = new TextExpression[size];
            eccTokens = new TextExpression[size];
            for (int i = 0; i < size; i++) {
                // A SetECCVariableMap that is not a SetECCVariableArrayMap always gets the Scalar
                // type. The exclusion ensures that array maps reach the next branch.
                if (expVarMap.elementAt(i) instanceof SetECCVariableMap
                        && !(expVarMap.elementAt(i) instanceof SetECCVariableArrayMap)) {
                    SetECCVariableMap map = (SetECCVariableMap) expVarMap
                            .elementAt(i);
                    if (map.getSourceExpr() != null) {
                        eccVals[i] = map.getSourceExpr();
                    } else {
                        eccVals[i] = new TextExpression("");
                    }

                    if (map.getDestExpr() != null) {
                        eccNames[i] = map.getDestExpr();
                    } else {
                        eccNames[i] = new TextExpression("");
                    }
                    // The vetoer is attached whether the name came from the map or was created
                    // empty.
                    eccNames[i].addVetoer(getEccVarNameVetoer());

                    // Scalar
                    eccTypes[i] = new TextExpression(scalarSelection.toString());
                    eccTypes[i].addSelection(scalarSelection.getSelection());

                    // Same token rule as for fields: -1 becomes the All selection, and anything
                    // else becomes its number as text.
                    if (map.getTokenIndex() == -1) {
                        eccTokens[i] = new TextExpression(allSelection.toString());
                    } else {
                        eccTokens[i] = new TextExpression(String.valueOf(map
                                .getTokenIndex()));
                    }
                    eccTokens[i].addSelection(allSelection.getSelection());
                } else if (expVarMap.elementAt(i) instanceof SetECCVariableArrayMap) {
                    SetECCVariableArrayMap map = (SetECCVariableArrayMap) expVarMap
                            .elementAt(i);
                    if (map.getSourceExpr() != null) {
                        eccVals[i] = map.getSourceExpr();
                    } else {
                        eccVals[i] = new TextExpression("");
                    }

                    if (map.getDestExpr() != null) {
                        eccNames[i] = map.getDestExpr();
                    } else {
                        eccNames[i] = new TextExpression("");
                    }
                    eccNames[i].addVetoer(getEccVarNameVetoer());

                    // An array index of -1 means scalar. Otherwise the type expression holds the
                    // map's type index as a number, which execute reads back as the array index.
                    if (map.getArrayIndex() == -1) {
                        // Scalar
                        eccTypes[i] = new TextExpression(scalarSelection
                                .toString());
                    } else {
                        eccTypes[i] = new TextExpression(String.valueOf(map
                                .getTypeIndex()));
                    }
                    // Scalar stays selectable whether the stored type is scalar or numeric.
                    eccTypes[i].addSelection(scalarSelection.getSelection());

                    if (map.getTokenIndex() == -1) {
                        eccTokens[i] = new TextExpression(allSelection
                                .toString());
                    } else {
                        eccTokens[i] = new TextExpression(String.valueOf(map
                                .getTokenIndex()));
                    }
                    eccTokens[i].addSelection(allSelection.getSelection());
                }
            }
        } else {
            eccVals = new TextExpression[0];
            eccNames = new TextExpression[0];
            eccTypes = new TextExpression[0];
            eccTokens = new TextExpression[0];
        }
    }

	/**
	 * Returns the descriptive text to be displayed in the designer UI.
	 *
	 * @return a <code>String</code> that describes the properties
	 *         of this <code>SetGED125DataStep</code>.
	 */
	@Override
	public String getDescription() {
        // With no fields, no ECC entries and the default contact, the inherited description is
        // used.
        if (fieldNames.length + eccNames.length == 0 &&
            contactVarName.equals("--Triggering Contact--")) {
            return super.getDescription();
        } else {
        	String vars = " Variables Used:";
    		// Builds " Variables Used:" followed by the text of each value expression and a comma.
    		// For example, values a and b give " Variables Used:a,b," before trimming.
    		try {
		        if (fieldVals != null) {
			        for(int i=0;i<fieldVals.length;i++) {
			        	vars += fieldVals[i].getText()+",";
			        }
		        }	        
		        if (eccVals != null) {
			        for(int i=0;i<eccVals.length;i++) {
			        	vars += eccVals[i].getText()+",";
			        }
		        }
    		} catch(Exception e) {
    			// If reading any expression text fails, the exception message becomes the whole
    			// description.
    			return e.getMessage();
    		}
            // Drops the last character, normally the trailing comma. With a named contact but no
            // entries, it removes the colon instead, leaving " Variables Used".
            vars = vars.substring(0, vars.length()-1);
            return "Set Enterprise Call Info ("+contactVarName+")" +vars;
        }
	}

    /**
     * Converts the given field variable maps to the field text expressions.
     */
    public void setFieldNameMap(Vector fieldNameMap) {
        // Replaces all three field arrays together so that their lengths stay equal; a null Vector
        // clears them to empty arrays.
        if (fieldNameMap != null) {
            int size = fieldNameMap.size();
            fieldVals = new TextExpression[size];
            fieldNames = new TextExpression[size];
            fieldTokens = new TextExpression[size];
            for (int i = 0; i < size; i++) {
                // Each element must be a SetDataVariableMap, or the cast throws
                // ClassCastException.
                SetDataVariableMap map = (SetDataVariableMap) fieldNameMap.elementAt(i);
                if (map.getSourceExpr() != null) {
                    fieldVals[i] = map.getSourceExpr();
                    fieldVals[i].reset();
                    String typeName = map.getTypeName();
                    if (typeName != null) {
                        if (typeName.equals("Time")) {
                            fieldVals[i].setEncodingInfo("Short Time");
                        } else if (typeName.equals("Date")) {
                            fieldVals[i].setEncodingInfo("Short Date");
                        }
                    } else {
                        if (Time.class.isAssignableFrom(fieldVals[i].getResultType())) {
                            fieldVals[i].setEncodingInfo("Short Time");
                        } else if (java.util.Date.class.isAssignableFrom(fieldVals[i].getResultType()))
                        {
                            fieldVals[i].setEncodingInfo("Short Date");
                        }
                    }
                } else {
                    fieldVals[i] = new TextExpression("");
                }

                if (map.getDestVariable() != null) {
                    Selection selection = new Selection(map.getDestVariable());
                    fieldNames[i] = new TextExpression(selection.toString());
                } else {
                    fieldNames[i] = new TextExpression("");
                }
                fieldNames[i].addSelections(ALL_FIELDS);
                // A token of -1 maps to the All selection and any other token to its decimal text;
                // All is always added as a selectable constant.
                if (map.getTokenIndex() == -1) {
                    fieldTokens[i] = new TextExpression(allSelection.toString());
                } else {
                    fieldTokens[i] = new TextExpression(String.valueOf(map.getTokenIndex()));
                }
                fieldTokens[i].addSelection(allSelection.getSelection());
            }
        } else {
            fieldVals = new TextExpression[0];
            fieldNames = new TextExpression[0];
            fieldTokens = new TextExpression[0];
        }
    }

    /**
     * Converts the given ECC variable maps to the ECC text expressions.
     */
    public void setExpVarMap(Vector expVarMap) {
        // Replaces the four ECC arrays together so that their lengths stay equal. A null Vector
        // clears them, and elements of neither map type leave null entries at their index.
        if (expVarMap != null) {
            int size = expVarMap.size();
            eccVals = new TextExpression[size];
            eccNames = new TextExpression[size];
            eccTypes = new TextExpression[size];
            eccTokens = new TextExpression[size];
            for (int i = 0; i < size; i++) {
                if (expVarMap.elementAt(i) instanceof SetECCVariableMap
                        && !(expVarMap.elementAt(i) instanceof SetECCVariableArrayMap)) {
                    SetECCVariableMap map = (SetECCVariableMap) expVarMap.elementAt(i);
                    if (map.getSourceExpr() != null) {
                        eccVals[i] = (map.getSourceExpr());
                    } else {
                        eccVals[i] = new TextExpression("");
                    }

                    if (map.getDestExpr() != null) {
                        eccNames[i] = (map.getDestExpr());
                    } else {
                        eccNames[i] = new TextExpression("");
                    }
                    // Each name expression, whether taken from the map or created empty, gets the
                    // shared vetoer.
                    eccNames[i].addVetoer(getEccVarNameVetoer());

                    eccTypes[i] = new TextExpression(scalarSelection.toString());
                    eccTypes[i].addSelection(scalarSelection.getSelection());
                    eccTypes[i].reset();

                    if (map.getTokenIndex() == -1) {
                        eccTokens[i] = new TextExpression(allSelection.toString());
                    } else {
                        eccTokens[i] = new TextExpression(String.valueOf(map.getTokenIndex()));
                    }
                    eccTokens[i].addSelection(allSelection.getSelection());
                } else if (expVarMap.elementAt(i) instanceof SetECCVariableArrayMap) {
                    SetECCVariableArrayMap map = (SetECCVariableArrayMap) expVarMap.elementAt(i);
                    if (map.getSourceExpr() != null) {
                        eccVals[i] = (map.getSourceExpr());
                    } else {
                        eccVals[i] = new TextExpression("");
                    }

                    if (map.getDestExpr() != null) {
                        eccNames[i] = (map.getDestExpr());
                    } else {
                        eccNames[i] = new TextExpression("");
                    }
                    eccNames[i].addVetoer(getEccVarNameVetoer());

                    // As in the version conversion, -1 gives the Scalar selection; otherwise the
                    // map's type index, written as a number, is what execute later uses as the
                    // array index.
                    if (map.getArrayIndex() == -1) {
                        eccTypes[i] = new TextExpression(scalarSelection.toString());
                    } else {
                        eccTypes[i] = new TextExpression(String.valueOf(map.getTypeIndex()));
                    }
                    eccTypes[i].addSelection(scalarSelection.getSelection());

                    // A token of -1 becomes the All selection, which execute maps back to -1;
                    // other tokens are stored as decimal text.
                    if (map.getTokenIndex() == -1) {
                        eccTokens[i] = new TextExpression(allSelection.toString());
                    } else {
                        eccTokens[i] = new TextExpression(String.valueOf(map.getTokenIndex()));
                    }
                    eccTokens[i].addSelection(allSelection.getSelection());
                }
            }
        } else {
            eccVals = new TextExpression[0];
            eccNames = new TextExpression[0];
            eccTypes = new TextExpression[0];
            eccTokens = new TextExpression[0];
        }
    }
}
