package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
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
 * This step takes a Call contact as an input and unholds a previously held
 * call. If an invalid call contact is specified, then it throws a
 * WFExecutionException. Again, if the caller hangs up during the step
 * execution, then a ContactInactiveException is thrown.
 * 
 */
public class UnholdStep 
      extends CoreIVRStep
      implements   Mnemonics, Constants, LogLevels
{
    //---- Constants ---------------------------------------------------
    //
    static final String STEP_NAME = "Call Unhold";
    static final String SUBFACILITYNAME = "STEP_CALL_CONTROL"; //$NON-NLS-1$
    //---- Private data ------------------------------------------------
    //
    private static final long serialVersionUID = 6510938349131497966L;
    /**
     * Transient, so it is not serialized. It is assigned only in preprocess, which must therefore
     * run before execute, including after deserialization.
     */
    private transient Log ccLog;

    // Name of the variable that contains the Contact (call) to unhold.
    //
    private String contactVarName = "--Triggering Contact--"; //$NON-NLS-1$
    
    // index to variable within the context of workflow
    //
    private transient int contactVarIndex = -1;
    private static final int CURRENT_VERSION = 1;

    /**
     * Constructor
     * 
     */
    public UnholdStep()
    {
        // The step has a single exit, and execute returns 0 for it on success.
        setNumberOfOutputPoints(1);
    }

    //---- Public ------------------------------------------------------
    //
    /**
     * Unholds the call of a contact and throws an WFExecutionException,
     * if the call contact is not valid.
     * 
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
       // ccLog is null until preprocess has run on this instance.
       if( ccLog.isEnabled(DEBUG) ) {
          ccLog.debug( "Task:" + task.getID() + 
                       " Executing UnholdStep" ); //$NON-NLS-1$ //$NON-NLS-2$
       }

        // start wit basic sanity checks.
        //(1) task
        //(2) has a trigger set.
        //(3) trigger is a Contact application trigger.
        //
        WFContext context = task.getContext();
        Contact contact = null;
        
        // The literal "--Triggering Contact--" is a sentinel that means no variable was chosen, so
        // the contact comes from the task's trigger. compile, preprocess and the customizer
        // compare against the same string, so all four copies must stay identical.
        if(contactVarName.equals("--Triggering Contact--")) //$NON-NLS-1$
        {
            // Only a WFAppTask carries an application trigger. Any other task type fails here
            // instead of with a ClassCastException on the cast below.
            if(!(task instanceof WFAppTask))
            {
                if( ccLog.isEnabled(DEBUG) )
                {
                    ccLog.debug( "Task:" + task.getID() +
                                 " UnholdStep: Task is not a WFAppTask."); //$NON-NLS-1$ //$NON-NLS-2$
                }
                throw new WFExecutionException("Task:" + task.getID() + " UnholdStep: Trigger is not a ContactTask is not a WFAppTask."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
            if(!(appTrigger instanceof ContactApplicationTrigger))
            {
                if( ccLog.isEnabled(DEBUG) )
                {
                    ccLog.debug( "Task:" + task.getID() +
                                " UnholdStep: " +
                                "Trigger is not a ContactApplicationTrigger." ); //$NON-NLS-1$ //$NON-NLS-2$
                }
                throw new WFExecutionException("Task:" + task.getID() + " UnholdStep: Trigger is not a ContactApplicationTrigger."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            contact = ((ContactApplicationTrigger)appTrigger).getContact();
        }
        else
        {
            // if user defined varible  contactVarName provided during configuration,
            // then fetch value of this variable, and in which case this variable must 
            // be of type Contact.
            if(contactVarIndex == -1)
            {
                // contactVarIndex is transient and is set only by preprocess, which throws when
                // the name does not resolve. Reaching -1 with a user variable name therefore means
                // preprocess has not run since the name was set.
                String msg = "Task:" + task.getID() + " UnholdStep: variable " + //$NON-NLS-1$ //$NON-NLS-2$
                                                contactVarName +
                                                " is not available in the workflow"; //$NON-NLS-1$
                if(ccLog.isEnabled(DEBUG))
                    ccLog.debug(msg);
                throw new WFExecutionException(msg);
            }
            //  contact         
            //
            Object obj = context.getValue(contactVarIndex);

            // A declared variable that holds no value is an error; it does not fall back to the
            // triggering contact.
            if(obj == null)
            {
                String msg = "Task:" + task.getID() + " UnholdStep: Contact object is NULL"; //$NON-NLS-1$ //$NON-NLS-2$
                if(ccLog.isEnabled(DEBUG))
                    ccLog.debug(msg);
                throw new WFExecutionException(msg);
            }
            if(!(obj instanceof Contact))
            {
                String msg = "Task: " + task.getID() + //$NON-NLS-1$
    	                     " UnholdStep: " + contactVarName + //$NON-NLS-1$
                             ", is not an instance of Call Contact."; //$NON-NLS-1$
                if(ccLog.isEnabled(DEBUG))
                    ccLog.debug(msg);
                throw new WFExecutionException(msg);
            }
            contact = (Contact) obj;
        }
        // Both paths can yield a Contact that is not a call. This check throws before the try
        // block, so it is not logged or wrapped.
        if( !(contact instanceof CallContact ) ) {
            throw new WFExecutionException("invalid call contact");
        }

            try {

                CallControlChannel ccChannel = (CallControlChannel) contact
                      .getChannel( CallControlChannel.class);

                // A missing channel is raised as ChannelUnsupportedException so that the generic
                // catch below wraps it with the task id.
                if( ccChannel == null ) {
                    throw new ChannelUnsupportedException(
                          "no call control channel" );
                }

               ccChannel.unhold();

            } catch( ContactInactiveException e ) {

                // A hang-up is rethrown unchanged so callers can tell it apart from other
                // failures. This catch must stay ahead of the generic Exception catch.
                if( ccLog.isEnabled(DEBUG)) {
                   ccLog.debug( "Task:" + task.getID() + 
                                " UnholdStep: Call dropped", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
                throw ( e );

            } catch(WFExecutionException e){
                //break if drop happen.
                throw (e);

            } catch( Exception e ) {

                // Everything else is wrapped in a WFExecutionException with the cause attached.
                // That includes the channel error above and a failed CallControlChannel cast.
                if( ccLog.isEnabled(DEBUG) ) {
                    ccLog.debug( "Task:" + task.getID() + 
                                " UnholdStep: Could not answer call.", e ); //$NON-NLS-1$ //$NON-NLS-2$
                }
                throw new WFExecutionException( "Task:" + task.getID() + //$NON-NLS-1$
                        " UnholdStep: Could not answer call. ", e );
            } 
         return 0;
    }

    /**
     * public void compile(CompilationReport report)
     * 
     *      Goal: Do a trivial sanity check in the compile step to catch any variable names
     *      that are not defined by this step.
     * 
     *      The default implementation of compile(), will perform the mundane
     *      checks for input points and for output points. This method may be
     *      overwriten later.
     * @param report
     *            Compilation report to use.
     */
    public void compile(CompilationReport report)
    {
        WFContextDefinition context = getContainer().getContextDefinition();

        // The sentinel needs no declaration. Any other name must exist in the workflow context, or
        // compilation records an error.
        if (!contactVarName.equals("--Triggering Contact--") && //$NON-NLS-1$
               !context.contains(contactVarName))
        {
            report.addCompileError("Call Unhold: Variable '" + contactVarName + "' is not defined",1); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public void preprocess () throws WFPreprocessException
    {
        // Setting up debuging log, and specify the step sub-facility-name.
        //
        ccLog = Log.getLog( SUBFACILITYNAME );

        // The name is resolved to an index once here, and execute then reads the value by index.
        // An unknown name fails preprocessing instead of every execution.
        if(!contactVarName.equals("--Triggering Contact--"))
        {
            contactVarIndex = preprocessPublic(contactVarName);
            if(contactVarIndex == -1)
            {
                throw new WFPreprocessException("Contact variable not found: " + contactVarName);
            }
        }
        else
        {
            // Reset so that a step switched back to the triggering contact does not keep a stale
            // index.
            contactVarIndex = -1;
        }
    }

    //Used by the UnholdStepCustomizer.
    //
    void setContactVarName (String varName)
    {
        contactVarName = varName;
        // Listeners are told because getDescription embeds the variable name.
        super.informDescriptionListeners();
    }
    public String getContactVarName()
    {
        return contactVarName;
    }

    //---- Other ------------ -----------------------------------------
    //

    /**
     * This method performs the acutal work of deserialization stream where this
     * object has been saved. It support upgrading older objects by checking the
     * version ID.
     */
    private void readObject( ObjectInputStream in )
          throws IOException,
          ClassNotFoundException
    {
        // Stream layout: an int version, then contactVarName as a String object. Transient fields
        // are absent, so preprocess has to run again after reading.
        int objectVersion = in.readInt();

        // Only a version equal to CURRENT_VERSION restores contactVarName. Any other number goes
        // to readObjectIncompatibleVersion.
        if( objectVersion == getVersionID() ) {

            readObjectCurrentVersion(in);

        } else {

            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    private void writeObject( ObjectOutputStream out )
          throws IOException
    {
        // The order must mirror readObject: the version int first, then the fields from
        // writeObjectCurrentVersion.
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Deserializes the current version of the step.
     * 
     */
    private void readObjectCurrentVersion (ObjectInputStream stream)
          throws IOException,
          ClassNotFoundException
    {
        contactVarName = (String) stream.readObject(); //name of variable
    }

    /**
     * Writes the current version of the canvas step.
     * 
     */
    private void writeObjectCurrentVersion (ObjectOutputStream stream)
          throws IOException
    {
        stream.writeObject(contactVarName); //name of variable
    }

    private void readObjectIncompatibleVersion (int versionID,
          ObjectInputStream stream)
          throws IOException,
          ClassNotFoundException
    {
        switch( versionID ) {
        default:
            throw new IOException("unsupported version: " + versionID);
        }
    }

    private int getVersionID ()
    {
        // When the serialized fields change, raise CURRENT_VERSION and handle the older number in
        // readObjectIncompatibleVersion.
        return CURRENT_VERSION;
    }

    public String getDescription()
    {
        return("Call Unhold (" + contactVarName + ")");
    }
}
