package com.cisco.wf.steps.iaq;

import com.cisco.app.WFWorkflowAppTask;
import com.cisco.cluster.Cluster;
import com.cisco.dialog.RTPPort;
import com.cisco.dialog.RTPProperties;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.User;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Workflow step with five output points that stores its settings in a hand-written, versioned
 * serial form; compile() reports every bad setting, while preprocess() stops at the first one.
 */
public class StartMonitoringStep extends CoreIAQStep implements Mnemonics, com.cisco.wf.subsystems.rmcm.Constants, LogLevels {

	/**
	 * Kept fixed so the stream class descriptor stays compatible; changes to the field layout are
	 * tracked by CURRENT_VERSION instead.
	 */
	static final long serialVersionUID = 2872997012544151178L;

	static final String STEP_NAME = "Start Monitor(UnSupported)";
	

	
	/**
	 * Necessary for serialized formats.
	 */
	private static final long CURRENT_VERSION = 3;

	
	/**
	 * These labels are the customizer's combo items; only the useExt boolean is saved, so renaming
	 * them does not affect stored steps.
	 */
	static final String CSQ_MONITORING = "Contact Service Queue";
	static final String AGENT_MONITORING = "Resource Extension";

	private transient Log tLog = null;
	
	/**
	 * A reference to the Contact on which to operate.
	 */
	private String contactObjExpr = "--Triggering Contact--";
	/**
	 * -1 stands for the triggering contact; recomputed in preprocess and never serialized.
	 */
	private transient int contactObjExprIndex = -1;
	
	/**
	 * A flag to indicate whether to use extensions or CSQs for monitor target
	 */
	private boolean useExt = true;
	
	/**
	 * The expression to parse to find the extension, CSQ
	 */
	private TextExpression expExpr = new TextExpression("");
	
	/**
	 * Flag to indicate whether or not we can enable monitoring on 
	 * destination agents who are in "allow monitoring" mode.
	 */
	private boolean enableAllowed = false;
	
	/**
	 * The supervisor
	 */
	private TextExpression supervisorExpr=new TextExpression("");

	/**
	 * Target of the step's result code; it must be an assignable Integer expression, and
	 * getDescription shows it as "code = ...".
	 */
	private TextExpression failureCodeFormula = new TextExpression("");

	/* ----------------------------------------------------------------------- */

	static final String STEP_CONNECTION_0 = "WaitForCall";
	
	static final String STEP_CONNECTION_1 = "Monitor";
	
	static final String STEP_CONNECTION_2 = "NotAnswered";
	
	static final String STEP_CONNECTION_3 = "Error";

	static final String STEP_CONNECTION_4 = "Done";

	/**
	 * These indexes must match the label order set in the constructor and stay below the count of
	 * 5 passed there.
	 */
	static final int STEP_CONNECTION_WaitForCall = 0;
	
	static final int STEP_CONNECTION_Monitor = 1;
	
	static final int STEP_CONNECTION_NotAnswered = 2;
	
	static final int STEP_CONNECTION_Error = 3;

	static final int STEP_CONNECTION_Done = 4;

	/** ---------------------------------------------------------------------- */
	private static ExpressionValidator superIdValidator = null;

	/**
	 * Lazily created and shared by all steps and the customizer's panels; accepts a String or User
	 * result.
	 */
	static ExpressionValidator getSuperIdValidator() {
		if ( superIdValidator == null ) {
			superIdValidator = new ExpressionValidator( new Class [] {String.class, User.class}, false, true );
		}
		return superIdValidator;
	}

/** ---------------------------------------------------------------------- */
	private static ExpressionValidator expValidator = null;

	static ExpressionValidator getExpValidator() {
		if ( expValidator == null ) {
			expValidator = new ExpressionValidator( String.class, false, false );
		}
		return expValidator;
	}

	private static ExpressionValidator intVarValidator = null;

	/**
	 * Modifiable validator, so the failure code must name something that can be assigned, not just
	 * any Integer value.
	 */
	static ExpressionValidator getIntVarValidator() {
		if ( intVarValidator == null ) {
			intVarValidator = new ModifiableExpressionValidator( Integer.class );
		}
		return intVarValidator;
	}
	
	/* ----------------------------------------------------------------------- */

	public StartMonitoringStep() {
		super();
		// One output point per STEP_CONNECTION_ index, 0 through 4.
		this.setNumberOfOutputPoints(5);
		setOutputLabelAt(STEP_CONNECTION_WaitForCall, STEP_CONNECTION_0);
		setOutputLabelAt(STEP_CONNECTION_Monitor, STEP_CONNECTION_1);
		setOutputLabelAt(STEP_CONNECTION_NotAnswered, STEP_CONNECTION_2);
		setOutputLabelAt(STEP_CONNECTION_Error, STEP_CONNECTION_3);
		setOutputLabelAt(STEP_CONNECTION_Done, STEP_CONNECTION_4);
	}

	public void compile(CompilationReport report) {
		
		WFContextDefinition context = container.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		// The supervisor and failure code are checked against this second context, and the target
		// against the first; preprocess and the customizer use the same pairing.
		ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
		
		// Check if a stored Contact variable exists
		// Case where "--Triggering Contact--" is specified will come out as true here
		if(!contactObjExpr.equals("--Triggering Contact--") && !context.contains(contactObjExpr)) {
			  report.addCompileError(STEP_NAME + ": Variable '"+contactObjExpr
			  			+"' is not defined", 1);

		}

		// Try to parse the expression
		try{
			expExpr.parse(exprContext, StartMonitoringStep.getExpValidator());
		} catch(Exception e) {
			//should give a different error depending on whether monitoring a csq or extension
			if(useExt) {
				report.addCompileError(STEP_NAME +": Invalid resource extension: "+expExpr, e, 1);
			}
			else { 
				report.addCompileError(STEP_NAME +": Invalid CSQ: "+expExpr, e, 1);
			}
		}
		
		// Each expression has its own try block, so one parse failure does not hide errors in the
		// others.
		try {
			supervisorExpr.parse(exprContextWEO, StartMonitoringStep.getSuperIdValidator());
		} catch (Exception e) {
			report.addCompileError(STEP_NAME +": Invalid supervisor: "+supervisorExpr, e, 1);
		}
		try {
			failureCodeFormula.parse(exprContextWEO, StartMonitoringStep.getIntVarValidator());
		} catch (Exception e) {
			report.addCompileError(STEP_NAME +": Invalid failure code variable: "+failureCodeFormula, e, 1);
		}
	}

	/**
	 * Get a custom step property. In this case, there aren't any.
	 *
	 * @return null if there aren't any.
	 */
	public Object getStepProperty(WFWorkflowAppTask task, int property) {
		return null;
	}
	
	/** ---------------------------------------------------------------------- */

	public void preprocess() throws WFPreprocessException {
		// Load the log
		tLog = Log.getLog("STEP_ICD");
		Cluster.getCluster().getLicense();
	    
		// Remote monitoring is only supported for payloads 2 through 5
		int [] systemPayloads = RTPPort.getRTPPayload();
		for(int i=0;i<systemPayloads.length;i++) {
	    	if(systemPayloads[i] <2 || systemPayloads[i] >5) {
	    		throw new WFPreprocessException(STEP_NAME+": " +
	    				"Remote monitoring is not supported for " +
	    				RTPProperties.Payload.toString(systemPayloads[i])+" installation site");
	    	}
		}	    
	    
	    if (!contactObjExpr.equals("--Triggering Contact--")) {
			// Resolved once here so execution does not look up the variable name again.
			contactObjExprIndex = preprocessPublic(contactObjExpr);
	    } else {
	    	contactObjExprIndex = -1;
	    }

		// Try to parse the expressions
		
		WFContextDefinition context = container.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
		
		// Unlike compile, the first failing expression stops preprocessing, and its message is
		// passed on.
		try{
			expExpr.preprocess(exprContext, StartMonitoringStep.getExpValidator());
			supervisorExpr.preprocess(exprContextWEO, StartMonitoringStep.getSuperIdValidator());
			failureCodeFormula.preprocess(exprContextWEO, StartMonitoringStep.getIntVarValidator());
		} catch(Exception e) {
			throw new WFPreprocessException(e.getMessage(), e);
		}
	}
	
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		return STEP_CONNECTION_Done;
	}

	/**
	 * Get a description of this step.
	 * 
	 * @return A description of the step.
	 **/
	public String getDescription() {
		// With no target expression there is nothing specific to show, so the superclass text is
		// used.
		if(expExpr.isEmpty()) {
			return super.getDescription();
		}

		// Example: "c = Start Monitor(UnSupported) Resource Extension (--Triggering Contact--,
		// ext, Supervisor: s, Enable Allowed Agents)".
		StringBuffer buf = new StringBuffer();
		if(!failureCodeFormula.isEmpty()) {
			buf.append(failureCodeFormula).append(" = ");
		}
		buf.append(STEP_NAME);
		if(useExt)
			buf.append(" Resource Extension (");
		else
			buf.append(" CSQ (");
		buf.append(contactObjExpr);
		buf.append(", ");
		buf.append(expExpr);
		if(!supervisorExpr.isEmpty()) {
			buf.append(", Supervisor: ").append(supervisorExpr);
		}
		if(enableAllowed) {
			buf.append(", Enable Allowed Agents");
		}
		
		buf.append(")");
		return buf.toString();

	}

	/**
	 * Deserialize this object.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
													ClassNotFoundException {

		// Get the version ID of the serialized object.
		long objectVersion = in.readLong();

		// Check if the object is current.
		if(objectVersion == getVersionID()) {
			// The stream starts with the version long written by writeObject; the fields follow in
			// writeObjectCurrentVersion order.
			readObjectCurrentVersion(in);
		}
		// If the object is out-dated, handle it as a special case
		else {
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	/**
	 * Serialize this object.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		// Write the version ID for the serialized object.
		out.writeLong(getVersionID());
		// When the field layout changes, raise CURRENT_VERSION and add a reader for the old
		// number.
		writeObjectCurrentVersion(out);
	}

	/**
	 * Get the version ID for this object.
	 */
	private long getVersionID() {

		// Simply return the current version.
		return CURRENT_VERSION;
	}

	private void readObjectCurrentVersion(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		// Current (version 3) layout; the order must match writeObjectCurrentVersion exactly.
		expExpr = (TextExpression) stream.readObject();
		contactObjExpr = (String) stream.readObject();
		useExt = stream.readBoolean();
		enableAllowed = stream.readBoolean();
		supervisorExpr = (TextExpression) stream.readObject ();
		failureCodeFormula = (TextExpression) stream.readObject ();
	}

	/**
	 * Version 2 stored the failure code as a String, converted by setFailureCode; null expressions
	 * become empty ones.
	 */
	private void readObjectVersionTwo(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		expExpr = (TextExpression) stream.readObject();
		if(expExpr == null)
			expExpr = new TextExpression("");
		contactObjExpr = (String) stream.readObject();
		useExt = stream.readBoolean();
		enableAllowed = stream.readBoolean();
		supervisorExpr = (TextExpression) stream.readObject ();
		if(supervisorExpr == null)
			supervisorExpr = new TextExpression("");
		setFailureCode ((String) stream.readObject ());
	}

	/**
	 * Version 1 held only the target as a String, the contact and useExt; every other field gets
	 * its default.
	 */
	private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		//expression was stored as a String
		String expFormula = (String) stream.readObject();
		contactObjExpr = (String) stream.readObject();
		//use extension flag
		useExt = stream.readBoolean();
		if(expFormula != null)
			expExpr = new TextExpression(expFormula);
		else
			expExpr = new TextExpression("");
		//These fields do not exist in version 1
		enableAllowed = false;
		supervisorExpr = new TextExpression ("");
		failureCodeFormula = new TextExpression ("");
	}
	
	/**
	 * This order defines the version 3 layout read by readObjectCurrentVersion.
	 */
	private void writeObjectCurrentVersion(ObjectOutputStream stream)
		throws IOException {
		stream.writeObject(expExpr);
		stream.writeObject(contactObjExpr);
		stream.writeBoolean(useExt);
		stream.writeBoolean(enableAllowed);
		stream.writeObject (supervisorExpr);
		stream.writeObject (failureCodeFormula);
	}

	/**
	 * Handles only versions 1 and 2, the layouts written before the current one.
	 */
	private void readObjectIncompatibleVersion(
			long versionID, ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		switch((int) versionID) {
		case 1:
			readObjectVersionOne(stream);
			break;
		case 2:
			readObjectVersionTwo(stream);
			break;
		}
	}
	
		/**
		 * Checks the level first so the message string is built only when DEBUG is on.
		 */
		private final void generateDebugLog(Log tLog, String debugMsg, long taskID, Exception e) {
		        if (tLog.isEnabled(DEBUG)) {
		        	tLog.debug("Task:"+taskID+" StartMonitoringStep: " + debugMsg + ".  Exception occured: " + e);
		        }
	    }
		
		private final void generateDebugLog(Log tLog, String debugMsg, long taskID) {
	        if (tLog.isEnabled(DEBUG)) {
	        	tLog.debug("Task:"+taskID+" StartMonitoringStep: " + debugMsg);
	        }
	    }

	public TextExpression getExpression() {return expExpr;}
	
	public void setExpression(TextExpression expression) {expExpr = expression;}
	
	public String getContactObjExpr() {return contactObjExpr;}
	
	public void setContactObjExpr(String value) {  contactObjExpr = value; }

	public boolean getUseExt() {return useExt;}
	
	public void setUseExt(boolean b) {useExt = b;}
	
	/**
	 * Getter - if monitoring is allowed on an agent in "allow monitor" mode
	 * @return true if monitoring may be enabled on such agents
	 */
	public boolean getEnableAllowed() {return enableAllowed;}
	
	public void setEnableAllowed(boolean b) {enableAllowed = b;}
	
	public TextExpression getSuperExpr() { return supervisorExpr; }

	public void setSuperExpr(TextExpression expr) { supervisorExpr = expr; }

	//For backward compat
	public void setFailureCode (String expr) {
		if (expr != null)
			failureCodeFormula = new TextExpression (expr);
		else
			failureCodeFormula = new TextExpression("");
	}

	public TextExpression getFailureCodeExpr () {
		return failureCodeFormula;
	}

	public void setFailureCodeExpr (TextExpression expr) {
		failureCodeFormula = expr;
	}

}
