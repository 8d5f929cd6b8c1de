/*
 * Workflow step that removes a contact from Contact Service Queues. execute takes either the
 * triggering contact or a contact stored in a workflow variable, gets its ICD channel and
 * evaluates the CSQ expression. If the result equals the "All CSQs" selection, it dequeues from
 * all queues. Otherwise it looks up one queue by name and dequeues only if that queue exists and
 * has ESD type 0. preprocess must run before execute, because it creates the transient log and
 * resolves the transient contactVarIndex. Custom serialization writes a version number and then
 * two fields, and it converts the stored forms of versions 1 to 4 into that pair.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.ContactInactiveException;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DequeueStep extends CoreIAQStep implements Mnemonics, Constants, LogLevels {

	static final long serialVersionUID = 3093206520092240601L;

	private static ExpressionValidator csqValidator = null;
	
	/**
	 * Created on the first call and then reused; it accepts either a String or a Selection.
	 * DequeueStep and DequeueStepCustomizer both check CSQ input with it.
	 */
	static ExpressionValidator getCSQValidator() {
		if (csqValidator == null)
			csqValidator = new ExpressionValidator(
					new Class[] { String.class, Selection.class }, false, true);
		return csqValidator;
	}
	
	final static String STEP_NAME      		 = "Dequeue";
	final static String SUBFACILITYNAME  = "STEP_DEQUEUE";
	
	/**
	 * writeObject writes this number first, and readObject compares it against this value. If it
	 * is raised, the previous number needs a case in readObjectIncompatibleVersion, or streams
	 * written with it will read no fields.
	 */
	private final static long CURRENT_VERSION = 5L;
	
	private transient Log tLog;
	/**
	 * The literal "--Triggering Contact--" is a marker meaning "use the contact that triggered the
	 * application". DequeueStepCustomizer offers the same string as its first choice.
	 */
	private String contactVarName = "--Triggering Contact--";
	/**
	 * Stays -1 for the triggering contact. Otherwise preprocess sets it to the variable's context
	 * index. It is transient, so it is recomputed rather than stored.
	 */
	private transient int contactVarIndex = -1;
	/**
	 * Static and shared. Its selection is added to every csqExpr so "All CSQs" is offered as a
	 * choice, and execute compares the evaluated value against it.
	 */
	private static final transient Selection allSelection = new Selection("All CSQs");
	protected TextExpression csqExpr = new TextExpression("");

	public DequeueStep() {
		setNumberOfOutputPoints(1);
		
		// Even the default empty expression carries the "All CSQs" choice.
		this.csqExpr.addSelection(allSelection.getSelection());
	}

	public int execute(WFWorkflowTask task) throws WFExecutionException {
		long taskID = task.getID();
		generateDebugLog(tLog, "Executing DequeueStep", taskID);
	    WFContext context = task.getContext();
	    if(context == null) {
	    	String mesg = "Failed to access context";
			generateDebugLog(tLog, mesg, taskID);
			throw new WFExecutionException(mesg);
	    }
	    ExpressionContext exprCtx = new WFExpressionContext(context);
		Contact contact = null;
		
		// Either test sends execution to the triggering contact. A named variable is read only
		// when preprocess has turned it into an index.
		if (contactVarIndex == -1 || contactVarName.equals("--Triggering Contact--")) {
			// A triggering contact can be reached only through a WFAppTask whose trigger is a
			// ContactApplicationTrigger. Any other task or trigger type raises
			// WFExecutionException.
			if (!(task instanceof WFAppTask)) {
				String mesg = "Wrong task type: " + task.getClass().getName();
				generateDebugLog(tLog, mesg, taskID);
				throw new WFExecutionException(mesg);
			}
			ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
			if (!(trigger instanceof ContactApplicationTrigger)) {
				String mesg = "Wrong trigger type: " + trigger.getClass().getName();
				generateDebugLog(tLog, mesg, taskID);
				throw new WFExecutionException(mesg);
			}
			contact = ((ContactApplicationTrigger)trigger).getContact();
		}
		else {
			Object obj = context.getValue(contactVarIndex);
			if (obj == null) {
				String mesg = "Contact object, " + contactVarName + ", is NULL.";
				generateDebugLog(tLog, mesg, taskID);
				throw new WFExecutionException(mesg);
			}
			if (!(obj instanceof Contact)) {
				String mesg = contactVarName + ", is not an instance of Call Contact.";
				generateDebugLog(tLog, mesg, taskID);
				throw new WFExecutionException(mesg);
			}
			contact = (Contact)obj;
		}
		
		ICDChannel icdChannel = null;	
		// A ContactInactiveException is only logged. icdChannel then stays null, and the check
		// below reports that case as a ChannelUnsupportedException.
		try {
			icdChannel = (ICDChannel)contact.getChannel(ICDChannel.class);		
		} catch(ContactInactiveException e) {
            String mesg = "ContactInactiveException caught in DequeueStep";
            generateDebugLog(tLog, mesg, taskID, e); 			
		}
		
		if(icdChannel == null) {
			String mesg = "Failed to get the ICD Channel from the Contact";
			generateDebugLog(tLog, mesg, taskID);
			throw new ChannelUnsupportedException(mesg);
		}

		Object csqObj = this.csqExpr.evaluate(exprCtx);
		
		// When the expression evaluates to the "All CSQs" selection, the contact is removed from
		// every queue, and the method returns output point 0, the step's only output.
		if (allSelection.equals(csqObj)) {
			generateDebugLog(tLog, "Dequeuing All", taskID);
			icdChannel.dequeueAll(0);
			return 0;
		}
		
		// Any value other than the "All CSQs" selection is taken as a queue name and cast to
		// String.
		String esdName = (String) csqObj;
		
		int esdID = icdChannel.getCsqId(esdName);
		// getCsqId returns -1 for a name with no matching queue, which stops the step here.
		if(esdID == -1) {
			//condition check for making sure the ESDID is valid
			String mesg = "Failed to load CSQ because CSQ: "+esdName+" is invalid";
			generateDebugLog(tLog, mesg, taskID);
			throw new WFExecutionException(mesg);

		}
		int esdType = icdChannel.getEsdType(esdID);
		// Only type 0 passes. -1 and every other type raise an exception whose message says the
		// queue is not of type VOICE.
		if(esdType == -1 || esdType != 0) {
			//condition check for making sure the ESDType is valid and is of type Voice
			String mesg = "Failed to load CSQ because CSQ: "+esdName+" is not of type - VOICE";
			generateDebugLog(tLog, mesg, taskID);
			throw new WFExecutionException(mesg);
		}
		
		icdChannel.dequeue(esdID);
		generateDebugLog(tLog, "Dequeued CSQID: "+esdID, taskID);
		return 0;
	}
	
	public void preprocess() throws WFPreprocessException {
		// execute logs through tLog, so execute depends on this assignment happening first.
		tLog = Log.getLog("STEP_ICD");

		if(contactVarName.equals("--Triggering Contact--") == false) {
			// preprocessPublic maps the variable name to the index that execute later passes to
			// context.getValue.
			contactVarIndex = preprocessPublic(contactVarName);
		}
		else { // we have a triggering contact
			contactVarIndex = -1;
		}

	    WFContextDefinition myContext = container.getContextDefinition();
	    ExpressionContext exprContext = new WFExpressionContext(myContext);
	    try {
	    	// The CSQ expression is prepared against the workflow's context definition. Any
	    	// failure is rethrown as WFPreprocessException with the original exception as its
	    	// cause.
	    	this.csqExpr.preprocess(exprContext, DequeueStep.getCSQValidator());
	    } catch(Exception e) {
	    	throw new WFPreprocessException(e.getMessage(), e);
	    }
	}
	


	public void compile(CompilationReport report) {
	    WFContextDefinition context = getContainer().getContextDefinition();
	    ExpressionContext exprContext = new WFExpressionContext(context);
	    // A named contact variable must exist in the workflow context. The marker value skips this
	    // check.
	    if (contactVarName.equals("--Triggering Contact--") == false &&
	    	context.contains(contactVarName) == false)
	      report.addCompileError("Dequeue: Invalid Call Contact Variable",
	                             1);
	    
	    try{
	    	// A parse failure does not stop compile; it is added to the report together with the
	    	// expression text.
	    	this.csqExpr.parse(exprContext, DequeueStep.getCSQValidator());
	    }
	    catch(ExpressionException e){
	    	report.addCompileError("Dequeue: Invalid CSQ: " + this.csqExpr, e,
                    1);
	    }
	    	    
	}

	public void setContactVarName(String varName) {
		this.contactVarName = varName;
	}

	public String getContactVarName() {
		return contactVarName;
	}

			
	public TextExpression getCSQExpr() {
		return this.csqExpr;
	}
	
	public void setCSQExpr(TextExpression csqExpr) {
		this.csqExpr = csqExpr;
	}		
	
	public String getDescription() {
		// For an empty expression, the description falls back to the superclass. Otherwise it
		// names the contact variable and the expression, for example "Dequeue (--Triggering
		// Contact-- from " followed by the expression text and ")".
		if (this.csqExpr.isEmpty())
			return super.getDescription();
		else{
			return "Dequeue ("+contactVarName+" from "+ this.csqExpr +")";
		}
	}

	private final void generateDebugLog(Log tLog, String debugMsg, long taskID) {
		// The message string is built only when DEBUG logging is enabled.
		if(tLog.isEnabled(DEBUG)) {			
			tLog.debug("Task:" + taskID + " DequeueStep: " + debugMsg);		
		}
	}
	
	private final void generateDebugLog(Log tLog, String debugMsg, long taskID, Exception e) {
		if(tLog.isEnabled(DEBUG)) {			
			tLog.debug("Task:" + taskID + " DequeueStep: " + debugMsg + ".  Exception caught: " + e);		
		}
	}
	
    	
	private void readObject(ObjectInputStream in) throws IOException, 
    											     ClassNotFoundException {
		// Every stream starts with a long version. A match reads the current layout, and any other
		// number goes to the version dispatcher.
		long objectVersion = in.readLong();

		if (objectVersion == getVersionID()) 
			readObjectCurrentVersion(in);
		else 
			readObjectIncompatibleVersion(objectVersion,in);
	}


	private void writeObject(ObjectOutputStream out) throws IOException {
		// Field order must match readObjectCurrentVersion: the version, then contactVarName, then
		// csqExpr.
		out.writeLong(getVersionID());
		writeObjectCurrentVersion(out);
    }	
	
	private long getVersionID() {
		return CURRENT_VERSION;
	}
	
	private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException,
                                          ClassNotFoundException {
		this.contactVarName = (String)stream.readObject();
		this.csqExpr = (TextExpression)stream.readObject();
 	}
	
	
	/**
	 * Version 4 stored a dequeueAll boolean between the contact name and the expression. If the
	 * flag is true, the expression is rebuilt from the "All CSQs" text. A null expression becomes
	 * empty. The "All CSQs" choice is then added again in every case.
	 */
	private void readObjectVersionFour(ObjectInputStream stream) throws IOException,
	                                         ClassNotFoundException {
		this.contactVarName = (String)stream.readObject();
		boolean dequeueAll = stream.readBoolean();
		this.csqExpr = (TextExpression)stream.readObject();
		
		if(dequeueAll){
			this.csqExpr = new TextExpression(allSelection.toString());
		}else if(csqExpr == null ){
			this.csqExpr = new TextExpression("");
		}
			
		this.csqExpr.addSelection(allSelection.getSelection());
	}
	
	/**
	 * Version 3 stored the CSQ as a plain formula String, not as an expression object. Otherwise
	 * it follows the same rules as version 4.
	 */
	private void readObjectVersionThree(ObjectInputStream stream) throws IOException,
	             ClassNotFoundException {
	
		this.contactVarName = (String)stream.readObject();	
		boolean dequeueAll = stream.readBoolean();
		String csqFormula = (String)stream.readObject();
		
		if(dequeueAll){
			this.csqExpr = new TextExpression(allSelection.toString());
		}else if(csqFormula != null ){
			this.csqExpr = new TextExpression(csqFormula) ;
		}else{
			this.csqExpr = new TextExpression("");
		}
		
		this.csqExpr.addSelection(allSelection.getSelection());
 }
	 
	 /**
	  * Version 2 stored a CSQ variable and a CSQ name, plus a flag that chose between them. For
	  * example, with useEsdVar true and esdVar "csqVar", the formula becomes "csqVar" and esdName
	  * is ignored.
	  */
	 private void readObjectVersionTwo(ObjectInputStream stream) throws IOException,
                                      ClassNotFoundException {

		this.contactVarName = (String)stream.readObject();
		String esdVar = (String)stream.readObject();
		String esdName = (String)stream.readObject();
		boolean useEsdVar = stream.readBoolean();
		boolean dequeueAll = stream.readBoolean();
		// legacy ESD type, no longer used
		stream.readInt();
	
		String csqFormula = (useEsdVar ? esdVar : esdName);
	     
		if(dequeueAll){
			this.csqExpr = new TextExpression(allSelection.toString());
		}else if(csqFormula != null ){
			this.csqExpr = new TextExpression(csqFormula) ;
		}else{
			this.csqExpr = new TextExpression("");
		}
		
		this.csqExpr.addSelection(allSelection.getSelection());
     }
	 
	/**
	 * Version 1 had no contact variable, so the step is reset to the triggering contact. The rest
	 * of the layout matches version 2 after the contact name.
	 */
	private void readObjectVersionOne(ObjectInputStream stream) throws IOException,
	                                         ClassNotFoundException {
		
		this.contactVarName = "--Triggering Contact--";
		
		String esdVar = (String)stream.readObject();
		String esdName = (String)stream.readObject();
		boolean useEsdVar = stream.readBoolean();
		boolean dequeueAll = stream.readBoolean();
		// legacy ESD type, no longer used
		stream.readInt();

		String csqFormula = (useEsdVar ? esdVar : esdName);
		
		if(dequeueAll){
			this.csqExpr = new TextExpression(allSelection.toString());
		}else if(csqFormula != null ){
			this.csqExpr = new TextExpression(csqFormula);
		}else{
			this.csqExpr = new TextExpression("");
		}
		
		this.csqExpr.addSelection(allSelection.getSelection());
     }
	 
	private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
		stream.writeObject(this.contactVarName);
		stream.writeObject(this.csqExpr);
	}
    
    	 
	private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) 
		throws IOException, ClassNotFoundException {
		// Versions 1 to 4 each have a reader. Any other number falls to the default case and reads
		// nothing from the stream for this class, so contactVarName and csqExpr are not set here.
		switch((int)versionID) {
	     case 1: 
	    	readObjectVersionOne(stream); break; 
	     case 2:
	    	readObjectVersionTwo(stream); break;  
	     case 3:
		     readObjectVersionThree(stream); break; 
	     case 4:
		     readObjectVersionFour(stream); break; 
	     default:
		     break;
	    }
	    
	}
}
