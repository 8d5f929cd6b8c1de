package com.cisco.wf.steps.iaq;

import com.cisco.cluster.Cluster;
import com.cisco.dialog.RTPPort;
import com.cisco.dialog.RTPProperties;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.steps.ivr.CoreIVRStep;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Implements the Stop Monitoring step in the workflow design.
 **/
public class StopMonitoringStep extends CoreIVRStep {
	
	/**
	 * Also used as the prefix of every compile and preprocess message.
	 */
	static final String STEP_NAME = "Stop Monitor(Unsupported)";
	
	static final long serialVersionUID = 8243922229625299861L;
	
	/**
	 * Necessary for serialized formats.
	 */
	private static final long CURRENT_VERSION = 1;

	
	/** Various output points for the step. */
	static final String STEP_CONNECTION_0 = "Success";
	static final String STEP_CONNECTION_1 = "Fail";


	private transient Log tLog;
	
	/* Output point indexes */
	static final int STEP_CONNECTION_SUCCESS = 0;
	static final int STEP_CONNECTION_FAIL = 1;

	/**
	 * A reference to the Contact on which to operate.
	 */
	private String contactObjExpr = "--Triggering Contact--";
	/**
	 * -1 stands for the triggering contact; recomputed in preprocess, not serialized.
	 */
	private transient int contactObjExprIndex = -1;
	
	/** 
	 * Constructor -- Just initialize the output points. 
	 **/
	public StopMonitoringStep() {
		super();
		this.setNumberOfOutputPoints(2);
		setOutputLabelAt(STEP_CONNECTION_SUCCESS, STEP_CONNECTION_0);
		setOutputLabelAt(STEP_CONNECTION_FAIL, STEP_CONNECTION_1);
	}

	public void compile(CompilationReport report)  {
		WFContextDefinition context = super.getContainer().getContextDefinition();
		
		// The sentinel needs no variable; any other name must exist in the workflow context.
		if(!contactObjExpr.equals("--Triggering Contact--") && !context.contains(contactObjExpr)) {
			report.addCompileError(STEP_NAME +": Variable '" + contactObjExpr + "' is not defined",
								   1);
		}
	}


	/** ---------------------------------------------------------------------- */

	public void preprocess() throws WFPreprocessException {
		// Load the log
		tLog = Log.getLog("STEP_ICD");
		Cluster.getCluster().getLicense();
	    // Remote monitoring is only supported for payloads 2 through 5
	    int [] systemPayloads = RTPPort.getRTPPayload();
		// Same gate as StartMonitoringStep: every payload must be 2..5, and an empty array passes.
		for(int i=0;i<systemPayloads.length;i++) {
	    	if(systemPayloads[i] <2 || systemPayloads[i] >5) {
	    		throw new WFPreprocessException(STEP_NAME+":" +
	    				" Remote monitoring is not supported for " +
	    				RTPProperties.Payload.toString(systemPayloads[i])+" installation site");
	    	}
		}	    
	  	
	    if (!contactObjExpr.equals("--Triggering Contact--")) {
			contactObjExprIndex = preprocessPublic(contactObjExpr);
	    } else {
	    	contactObjExprIndex = -1;
	    }

	}

	/* Execute the step */
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		return STEP_CONNECTION_SUCCESS ;
	}
	
	/* Get the description of the step. */
	public String getDescription() {
		// Example: "Stop Monitor(Unsupported) (--Triggering Contact--)".
		return STEP_NAME + " (" + contactObjExpr + ")";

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
			// The version long comes first, then only the contact string.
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
		contactObjExpr = (String) stream.readObject();
	}

	private void writeObjectCurrentVersion(ObjectOutputStream stream)
		throws IOException {
		stream.writeObject(contactObjExpr);
	}

	private void readObjectIncompatibleVersion(
			long versionID, ObjectInputStream stream)
		throws IOException, ClassNotFoundException {

		// No case exists because there are no versions before 1.
		switch((int) versionID) {
		}
	}
	
	/**
	 * Checks the level first so the message is built only when DEBUG is on.
	 */
	private final void generateDebugLog(Log tLog, String debugMsg, long taskID) {
        if (tLog.isEnabled(LogLevels.DEBUG)) {
        	tLog.debug("Task:"+taskID+" StopMonitoringStep: " + debugMsg);
        }
    }
	
	private final void generateDebugLog(Log tLog, String debugMsg, long taskID, Exception e) {
        if (tLog.isEnabled(LogLevels.DEBUG)) {
        	tLog.debug("Task:"+taskID+" StopMonitoringStep: " + debugMsg + ".  Exception occured: " + e);
        }
    }

	public String getContactObjExpr() {return contactObjExpr;}

	public void setContactObjExpr(String value) {  contactObjExpr = value; }

}
