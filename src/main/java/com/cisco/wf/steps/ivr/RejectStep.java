/*
 * Rejects a contact from a workflow step. The contact is either the task's triggering contact or a
 * named workflow variable, and the step calls reject on that contact's control channel. compile
 * checks at design time that a named variable exists, and preprocess resolves the name to a
 * context index and creates the log. execute reads both, so preprocess must run before execute.
 * Custom serialization writes only the variable name, after a version number.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.ContactControlChannel;
import com.cisco.contact.ContactInactiveException;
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

/**
 * Reject a call
 * 
 */
public class RejectStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels {
	static final String STEP_NAME = "Reject";
    private static final long serialVersionUID = 755849143586616276L;
	
	/**
	 * Null until preprocess assigns it, and execute logs through it.
	 */
	private transient Log ccLog;
		
	/**
	 * Either the sentinel "--Triggering Contact--", meaning the contact from the task's trigger,
	 * or the name of a workflow variable holding a Contact.
	 */
	private String contactVarName = "--Triggering Contact--";
	/**
	 * Context index of the named variable, set in preprocess, where -1 means unresolved. Because
	 * the field is transient, it is 0 rather than -1 after deserialization until preprocess runs.
	 */
	private transient int contactVarIndex = -1;
	
	private static final int CURRENT_VERSION = 1;
	private transient int objectVersion = -1;
	

	public RejectStep() {
		super();
		// A single output point, and execute returns 0.
		setNumberOfOutputPoints(1);
	}

	public int execute(WFWorkflowTask task) throws WFExecutionException {
		if(ccLog.isEnabled(DEBUG))
			ccLog.debug("Task:" + task.getID() + " Executing RejectStep");
		WFContext context = task.getContext();
		Contact contact = null;
		// either use the value stored in the context (as defined by the input param, contactVarName)
		// or use the default original contact, contained in the WFAppTask trigger, if no value
		// has been entered for the input param contactVarName.
		if(contactVarName.equals("--Triggering Contact--")) {
			// A triggering contact exists only for a WFAppTask whose trigger is a
			// ContactApplicationTrigger, and either check failing ends the step with
			// WFExecutionException.
			if(!(task instanceof WFAppTask)){
				if(ccLog.isEnabled(DEBUG))
					ccLog.debug("Task:" + task.getID() + " RejectStep: Task is not a WFAppTask.");
		
				throw new WFExecutionException("Task:"+task.getID()	+ " RejectStep: Trigger is not a ContactTask is not a WFAppTask.");
			}
			ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
			if(! (appTrigger instanceof ContactApplicationTrigger)) {
				if(ccLog.isEnabled(DEBUG))
					ccLog.debug("Task:" + task.getID() + " RejectStep: Trigger is not a ContactApplicationTrigger.");
		
				throw new WFExecutionException("Task:"+task.getID()	+ " RejectStep: Trigger is not a ContactApplicationTrigger.");
			}

			contact = ((ContactApplicationTrigger)appTrigger).getContact();					
		}else {
			// -1 here means preprocess left the name unresolved.
			if (contactVarIndex == -1) {
				String msg = "Task:" + task.getID() +
				" RejectStep: variable " + contactVarName +
				" is not available in the workflow";

				if (ccLog.isEnabled(DEBUG)){
					ccLog.debug(msg);
				}
				throw new WFExecutionException(msg);
			}

			// The variable can be declared yet hold null or a non-Contact value at run time, so
			// both cases are checked before the cast.
			Object obj = context.getValue(contactVarIndex);			
			if (obj == null) {
				String msg = "Task:" + task.getID() +" RejectStep: Contact object is NULL";
				if (ccLog.isEnabled(DEBUG)){
					ccLog.debug(msg);
				}
				throw new WFExecutionException(msg);
			}
			if(!(obj instanceof Contact)) {
				String msg = "Task: " + task.getID() + " RejectStep: " +contactVarName+", is not an instance of Call Contact.";
				if (ccLog.isEnabled(DEBUG)){
					ccLog.debug(msg);
				}
				throw new WFExecutionException(msg);
			}

			contact = (Contact)obj;

		}
		// A missing channel throws inside the try so the handlers below see it.
		// WFExecutionException and ContactInactiveException are rethrown unchanged, and any other
		// failure is wrapped in WFExecutionException with the original as its cause.
		try{	
			ContactControlChannel ccChannel = (ContactControlChannel)
			contact.getChannel(ContactControlChannel.class);
			if (ccChannel == null)
				throw new ChannelUnsupportedException("no contact control channel");
			ccChannel.reject();		
		}catch(ContactInactiveException e){
			if(ccLog.isEnabled(DEBUG)){
				ccLog.debug("Task:"+task.getID()+" RejectStep: Call dropped",e);
			}
			throw e;
		}catch(WFExecutionException e){
			throw e;
		}catch(Exception e) {
			if(ccLog.isEnabled(DEBUG)){
				ccLog.debug("Task:"+task.getID()+" RejectStep: Could not answer call.",e);
			}
			throw new WFExecutionException("Task:"+task.getID()+" RejectStep: Could not answer call. ",e);
		}
	
		return 0;
	}
	public void compile(CompilationReport report) {
		
		WFContextDefinition context = this.getContainer().getContextDefinition();
			
		// The sentinel needs no variable, so only a named variable missing from the context
		// definition is reported.
		if(!contactVarName.equals("--Triggering Contact--")){
			if (!context.contains(contactVarName)) {
				report.addCompileError("Variable '" + contactVarName
						+ "' is not defined", 1);
			}
		}
		
	}

	public void preprocess() throws WFPreprocessException {

		// Fetched here because the field is transient and execute depends on it.
		ccLog = Log.getLog("MIVR","STEPS_CONTACT");

		if(!contactVarName.equals("--Triggering Contact--")) {
			contactVarIndex = preprocessPublic(contactVarName);
		} else {
			contactVarIndex = -1;
			if (ccLog.isEnabled(DEBUG)){
				ccLog.debug("Accept.Preprocess(): contactVarName is empty");
			}
		}
		return;
	}


	/**
	 * Called by the customizer when it closes, and listeners are told because getDescription
	 * includes the name.
	 */
	void setContactVarName(String varName) {
		this.contactVarName = varName;
	

		super.informDescriptionListeners();
	}

	public String getContactVarName() {
		return contactVarName;
	}

	/**
	 * For example, a stream starting with 1 reads the name, and any other value raises IOException
	 * through readObjectIncompatibleVersion.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		objectVersion = in.readInt();
		if (objectVersion==getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion,in);
		}
	}
	
	/**
	 * The version is written before the fields so readObject can choose a reader, and the two
	 * methods must stay in step.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
	}
	private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		contactVarName = (String)stream.readObject();
	
	}
	
	private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
		stream.writeObject(contactVarName);

	}
	
	private void readObjectIncompatibleVersion(int objectVersion, ObjectInputStream stream) throws IOException, ClassNotFoundException {
		throw new IOException("unsupported version: " + objectVersion);
	}
	/**
	 * Get the version ID - increment this whenever a prop in the object changes so the readObject knows what to expect in the 
	 * stream to reconstruct the prop fields.
	 */
	private int getVersionID(){
		return CURRENT_VERSION;
	}
	@Override
	public String getDescription() {
		// For example, with the default name this gives "Reject (--Triggering Contact--)".
		return "Reject" +  " (" +contactVarName +  ")";
	}
}
