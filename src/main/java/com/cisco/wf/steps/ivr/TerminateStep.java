/*
 * A workflow step that ends a contact: either the contact that triggered the application task, or
 * one held in a workflow variable chosen in the editor. preprocess must run before execute,
 * because it fetches the log and turns the variable name into a context index, and both fields are
 * transient. execute resolves the contact, asks it for its contact control channel, calls
 * terminate and leaves through the single output point; each failure along the way ends in a
 * thrown exception. The variable name is the only persisted state and is written after a version
 * number.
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

public class TerminateStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels
{
	static final String STEP_NAME = "Terminate";

	private static final long serialVersionUID = 1069532690768914402L;
	/**
	 * Assigned only in preprocess, and execute dereferences it on its first line, so running a
	 * step that was not preprocessed fails there.
	 */
	private transient Log ccLog;
	/**
	 * The sentinel "--Triggering Contact--" means no variable was chosen; compile, preprocess,
	 * execute and the customizer all compare against this exact text, so changing it here alone
	 * breaks that choice.
	 */
	private String contactVarName = "--Triggering Contact--"; //string representation of the name of the variable with the call
	/**
	 * -1 selects the triggering contact; being transient, a deserialized step holds 0 here until
	 * preprocess recomputes it.
	 */
	private transient int contactVarIndex = -1; //int of the variable with the call

    public TerminateStep() 
    {
		super();
		// One exit only; a normal run of execute returns 0 for it.
		setNumberOfOutputPoints(1);
	}


	/**
	 * The contact comes from the variable only when preprocess resolved an index and the name is
	 * not the sentinel; otherwise the task must be a WFAppTask whose trigger is a
	 * ContactApplicationTrigger.
	 */
	@Override
	public int execute (WFWorkflowTask task) throws WFExecutionException
	{
		if (this.ccLog.isEnabled(DEBUG))
			this.ccLog.debug("Task:" + task.getID() + " Executing TerminateStep ");

        Contact contact = null;
        //if a variable is used, get the call from it
        if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--"))
        {
	        WFContext context = task.getContext();
	        // Reads by the index resolved in preprocess; a null value means the variable holds
	        // nothing in this task.
	        Object obj = context.getValue(contactVarIndex);
	        if (obj == null)
	        {
	        	if (this.ccLog.isEnabled(DEBUG))
	        		this.ccLog.debug("Task:" + task.getID() + " TerminateStep: Can't get CallContact from public context." );
	        	throw new WFExecutionException("Task:" + task.getID() + " TerminateStep: Can't get CallContact from public context.");
	        }

	        if (!(obj instanceof Contact))
	        {
	        	if (this.ccLog.isEnabled(DEBUG))
	        		this.ccLog.debug("Task:" + task.getID() + " TerminateStep: The selected Contact to terminate is not a call." );
	        	throw new WFExecutionException("Task:" + task.getID() + " TerminateStep: The selected Contact to terminate is not a call.");
	        }
	        contact = (Contact)obj;

        }
        else //otherwise, get the triggering contact
        {
    		//verify the task is a WFAppTask
    		if (! (task instanceof WFAppTask))
    		{
    			if (this.ccLog.isEnabled(DEBUG))
    				this.ccLog.debug("Task:" + task.getID() + " TerminateStep: Task is not a WFAppTask.");
    	    	throw new WFExecutionException("Task:" + task.getID() + " TerminateStep: Trigger is not a ContactTask is not a WFAppTask.");
    		}

    		//verify trigger is a ContactApplicationTrigger
    		ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
    		if (! (appTrigger instanceof ContactApplicationTrigger))
    		{
    			if (this.ccLog.isEnabled(DEBUG))
    				this.ccLog.debug("Task:" + task.getID() + " TerminateStep: Trigger is not a ContactApplicationTrigger.");
    	    	throw new WFExecutionException("Task:" + task.getID() + " TerminateStep: Trigger is not a ContactApplicationTrigger.");
    		}

    		Contact triggeringContact = ((ContactApplicationTrigger)appTrigger).getContact();
        	// triggeringContact is already typed as Contact, so this test fails only when
        	// getContact returned null.
        	if (!(triggeringContact instanceof Contact))
        	{
        		if (this.ccLog.isEnabled(DEBUG))
        			this.ccLog.debug("Task:" + task.getID() + " TerminateStep: Triggering contact is not a CallContact.");
                throw new WFExecutionException("Task:" + task.getID() + " TerminateStep: Triggering contact is not a CallContact.");
            }
        	contact = triggeringContact;
        }

		//get the channel and disconnect
		try
		{
			// A missing channel raises ChannelUnsupportedException so the failure ends in one of
			// the handlers below instead of a null dereference at terminate.
			ContactControlChannel ccChannel = (ContactControlChannel)contact.getChannel(ContactControlChannel.class);

			if (ccChannel == null)
				throw new ChannelUnsupportedException("no contact control channel");

			ccChannel.terminate();
		}
		catch (ContactInactiveException e)
		{
			// Logged as a dropped call and rethrown unchanged, so callers can tell it apart from
			// the wrapped failure below.
			if (this.ccLog.isEnabled(DEBUG))
				this.ccLog.debug("Task:" + task.getID() + " TerminateStep: Call dropped", e);
			throw e;
		}
		catch (WFExecutionException e)
		{
         	// Rethrown here so the generic handler below does not wrap it a second time.
         	throw e;
		}
		catch (Exception e)
		{
			if (this.ccLog.isEnabled(DEBUG))
				this.ccLog.debug("Task:" + task.getID() + " TerminateStep: Could not disconnect call.", e);
			// Any other failure is wrapped with the task id and the original cause.
			throw new WFExecutionException("Task:" + task.getID() + " TerminateStep: Could not disconnect call. ", e);
		}

		return 0;
	}


	@Override
	public void compile(CompilationReport report)
	{
        // Only named variables are checked, since the sentinel needs no context entry; a
        // misspelled or deleted variable is thus reported at compile time rather than failing in
        // execute.
        WFContextDefinition context = getContainer().getContextDefinition();
        
        //verify contactVarName is in the context
        if (!contactVarName.equals("--Triggering Contact--") && !(context.contains(contactVarName)))
            report.addCompileError("Terminate: Variable '" + contactVarName + "' is not defined", 1);
	}


	@Override
	public void preprocess() throws WFPreprocessException
    {
		ccLog = Log.getLog("STEPS_CONTACT");

		// Resolves the name to its public context index once so execute can read by index; the
		// sentinel forces -1.
		if (!contactVarName.equals("--Triggering Contact--"))
			this.contactVarIndex = preprocessPublic(contactVarName);
		else
			this.contactVarIndex = -1;
	}


	void setContactVarName(String varName)
	{
		// The description embeds the name, so listeners are told to refresh it; the customizer
		// calls this when its dialog closes.
		this.contactVarName = varName;
        super.informDescriptionListeners();
	}

	public String getContactVarName()
	{
		return this.contactVarName;
	}

	
	//serialization methods - if the version changes these must be updated
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The stream starts with the version int written by writeObject; version 2 is read
        // directly, and anything else goes through readObjectIncompatibleVersion, which accepts
        // only 1.
        int objectVersion = in.readInt();
        if(objectVersion == getVersionID())
            this.readObjectCurrentVersion(in);
        else
            this.readObjectIncompatibleVersion(objectVersion,in);
    }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
       // readObject expects this int before the name, so the order must stay.
       out.writeInt(this.getVersionID());	//Write Version Id
       this.writeObjectCurrentVersion(out);
   }

   private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
   		this.contactVarName = (String)stream.readObject();
   }

   
   private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
	   // Version 1 streams hold no variable name, so nothing is read and the step falls back to
	   // the triggering contact.
	   this.contactVarName = "--Triggering Contact--";
   }

   
	private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException
	{
		stream.writeObject(this.contactVarName);
	}
     
	
	private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
	    switch(versionID)
	    {
	        case 1:
	            this.readObjectVersionOne(stream);
	            break;
	        default:
	            // An unknown version, such as 3, fails deserialization with IOException.
	            throw new IOException("unsupported version: " + versionID);
	    }
	}

	/**
	 * Raise this together with a new reader when the written fields change, and give the old
	 * number a case in readObjectIncompatibleVersion.
	 */
	private final static int CURRENT_VERSION = 2;
	private int getVersionID()
	{
	    return CURRENT_VERSION;
	}

	@Override
	public String getDescription()
	{
	    // For example "Terminate (--Triggering Contact--)" for the default, or the chosen variable
	    // name otherwise.
	    return "Terminate (" + this.contactVarName + ")";
	}	
}
