package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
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
 * Called to place the call on hold.
 *
 * <br><br><b>Exits:</b>
 * <br>&nbsp;&nbsp;<b>0</b> - Returned
 */
public class HoldStep extends CoreIVRStep
    implements Mnemonics, Constants, LogLevels
{
 
 

    // Display name of the step.
    static final String STEP_NAME = "Call Hold";
    // Facility name
    static final String SUBFACILITYNAME = "STEP_CALL_CONTROL";

	private static final long serialVersionUID = -5613249142369093331L;
	/**
	 * This is assigned only in preprocess, and execute dereferences it, so preprocess must run
	 * before execute.
	 */
	private transient Log ccLog;

    // This specifies the name of the variable that refers to the Contact to place on hold.
    // It is "--Triggering Contact--" to use the application trigger Contact.
    private String contactVarName = "--Triggering Contact--";
    /**
     * This is an index into the workflow context, filled by preprocessPublic. Being transient, it
     * is -1 after deserialization until preprocess runs again.
     */
    private transient int contactVarIndex = -1;
    private static final int CURRENT_VERSION = 1;


    public HoldStep()
    {
        super();
        // The single exit is the 0 that execute returns.
        super.setNumberOfOutputPoints(1);
    }

    /**
     * Execute the IVR Tasks associated with HoldStep.
     *
     * @param task The Task to be executed.
     * @return The exit point of the step.
     */
    public int execute(WFWorkflowTask task)
        throws WFExecutionException
    {
        if(ccLog.isEnabled(DEBUG)) {
            ccLog.debug("Task:" + task.getID() + " Executing HoldStep");
        }

        WFContext context = task.getContext();

        Contact contact = null;
        // The "--Triggering Contact--" sentinel means the contact comes from the task's
        // application trigger. preprocess and compile test the same exact string.
        if (contactVarName.equals("--Triggering Contact--"))
        {
            if ( !(task instanceof WFAppTask) ) {
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug("Task:" + task.getID() + " HoldStep: Task is not a WFAppTask.");
                }
                throw new WFExecutionException("Task:" + task.getID() + " HoldStep: Trigger is not a ContactTask is not a WFAppTask.");
            }
            ApplicationTrigger appTrigger = ((WFAppTask) task).getTrigger();
            if ( !(appTrigger instanceof ContactApplicationTrigger) )
            {
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug("Task:" + task.getID() + " HoldStep: Trigger is not a ContactApplicationTrigger.");
                }
                throw new WFExecutionException("Task:" + task.getID() + " HoldStep: Trigger is not a ContactApplicationTrigger.");
            }
            contact = ((ContactApplicationTrigger)appTrigger).getContact();
        }
        else {
            // The index is -1 when preprocess has not resolved the name. That includes a fresh
            // deserialization, since the field is transient.
            if (contactVarIndex == -1)
            {
                String msg = "Task:" + task.getID() +  " HoldStep: variable " + contactVarName + " is not available in the workflow";
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }
            Object obj = context.getValue(contactVarIndex);
           
            if (obj == null)
            {
                String msg = "Task:" + task.getID() + " HoldStep: Contact object is NULL";
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }
            else if (!(obj instanceof Contact) )
            {
                String msg = "Task: " + task.getID() + " HoldStep: " + contactVarName + ", is not an instance of Call Contact.";
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }
            contact = (Contact) obj;
        }
        // Verify contact derived properly.
        if ( !(contact instanceof CallContact))
        {
            throw new WFExecutionException("contact is not a call contact");
        }

        //Try to place the call on hold
        try
        {
            //Put the call on hold through its call control channel
            CallControlChannel ccChannel = (CallControlChannel)contact.getChannel(CallControlChannel.class);
            // getChannel can return null. That case is raised as ChannelUnsupportedException and
            // wrapped by the generic catch below.
            if (ccChannel == null)
                throw new ChannelUnsupportedException("no call control channel");
            
            ccChannel.hold();

            return 0;
        }
        catch (WFExecutionException e)
        {
            // A WFExecutionException is rethrown as is rather than wrapped a second time.
            if(ccLog.isEnabled(DEBUG)) {
                ccLog.debug("Task:" + task.getID() + " HoldStep: Call dropped", e);
            }
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, including the missing channel, is wrapped with its cause into a
            // WFExecutionException.
            if(ccLog.isEnabled(DEBUG)) {
                ccLog.debug("Task:" + task.getID() + " HoldStep: Could not answer call.", e);
            }
            throw new WFExecutionException("Task:" + task.getID() + " HoldStep: Could not answer call. ", e);
        }
    }

    /*
     * Compile step
     */
    public void compile(CompilationReport report)
    {
        WFContextDefinition context = getContainer().getContextDefinition();

        //check to see if variable is still defined in context.
        if( !contactVarName.equals("--Triggering Contact--")) {
            // Only a named variable is checked. The trigger sentinel needs no context entry.
            if(!context.contains(contactVarName))
                report.addCompileError("Call Hold: Variable '" + contactVarName + "' is not defined", 1);
        }
    }

    /**
     * Step preprocess
     */
public void preprocess() throws com.cisco.wfapi.WFPreprocessException
{
    ccLog = Log.getLog(SUBFACILITYNAME);
    // Check to see the contact variable exists. It should also be a public variable.
    if(!contactVarName.equals("--Triggering Contact--")) {
        // A -1 result means the name is not a public variable. Failing here stops the step before
        // execute can run with a bad index.
        contactVarIndex = preprocessPublic(contactVarName);
        if (contactVarIndex == -1)
            throw new WFPreprocessException("Contact variable not found: " + contactVarName);
    } else {
        // Reset so that an index resolved for an earlier variable name is not reused.
        contactVarIndex = -1;
        if(ccLog.isEnabled(DEBUG)) {
            ccLog.debug("Hold.Preprocess(): contactVarName is empty");
        }
    }
}


    //set the contact variable and refresh the description of the step
    void setContactVarName(String varName)
    {
        this.contactVarName = varName;
        // Listeners are notified because getDescription embeds the variable name.
        super.informDescriptionListeners();
    }

    public String getContactVarName()
    {
        return this.contactVarName;
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // The version is an int here, paired with writeInt in writeObject.
        int objectVersion = in.readInt();

        //we need to keep track of object versioning in here - keeps us backward compatible with previously created flows
        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException {
        // first, write the version
        out.writeInt(getVersionID());
        // The version is written before the fields, matching the order readObject consumes them.
        writeObjectCurrentVersion(out);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        contactVarName = (String) stream.readObject();
    }
    private void writeObjectCurrentVersion(ObjectOutputStream stream)
        throws IOException {
        // Only contactVarName is persisted. ccLog and contactVarIndex are transient and rebuilt by
        // preprocess.
        stream.writeObject(contactVarName);
    }

    private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        switch (versionID) {
        default:
            throw new IOException("unsupported version: " + versionID);
        }
    }

    /**
     * Streams carrying any other value are routed to readObjectIncompatibleVersion.
     */
    private int getVersionID() {
        // increment this value every time an instance member is added or removed.
        return 1;
    }
    public String getDescription()
    {
        // By default this gives "Call Hold (--Triggering Contact--)".
        return ("Call Hold (" + contactVarName + ")"); //display the contact variable
 }
}
