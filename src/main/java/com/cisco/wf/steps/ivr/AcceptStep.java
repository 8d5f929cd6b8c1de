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
 * The AcceptStep is used to answer
 * an incoming contact.
 */
public class AcceptStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels {

    /** The name of this step, AcceptStep. */
    static final String STEP_NAME = "Accept";

    /**
     * Kept fixed so streams written earlier still deserialize. The field layout itself is
     * controlled by readObject and writeObject.
     */
    private static final long serialVersionUID = 5067620031503892072L;

    /**
     * Transient and only created in preprocess. Execute therefore depends on preprocess having run
     * first, including after deserialization.
     */
    private transient Log ccLog;

    /**
     * The literal is a sentinel meaning "use the contact that triggered the task". It must match
     * the first item AcceptStepCustomizer offers.
     */
    private String contactVarName = "--Triggering Contact--";
    /**
     * After deserialization this is 0, not -1, because field initializers do not run then.
     * Preprocess resets it.
     */
    private transient int contactVarIndex = -1;

    /**
     * Written first in every stream. When the written fields change, raise this and add a case to
     * readObjectIncompatibleVersion.
     */
    private static final int CURRENT_VERSION = 2;

    /**
     * Create a new AcceptStep.
     */
    public AcceptStep() {
        setNumberOfOutputPoints(1);
    }

    /**
     * WFWorkflowTask interface. Accepts the configured contact, or the
     * triggering contact of the task, and continues execution.
     */
    public int execute(WFWorkflowTask task)
        throws com.cisco.wfapi.WFExecutionException {
        if(ccLog.isEnabled(DEBUG)) {
            ccLog.debug("Task:" + task.getID() + " Executing AcceptStep");
        }
        WFContext context = task.getContext();

        Contact contact = null;
        // A named variable is used only when preprocess resolved an index and the name is not the
        // sentinel. Otherwise the contact comes from the task's trigger.
        if(contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
            Object obj = context.getValue(contactVarIndex);
            if(obj == null) {
                String msg = "Task:" + task.getID() + " AcceptStep: Contact object is NULL";
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }
            if(!(obj instanceof Contact)) {
                String msg = "Task: " + task.getID() + " AcceptStep: " + contactVarName + ", is not an instance of Call Contact.";
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }
            contact = (Contact) obj;
        } else {
            // The fallback needs a WFAppTask whose trigger is a ContactApplicationTrigger.
            // Anything else fails the step.
            if (!(task instanceof WFAppTask)) {
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug("Task:" + task.getID() + " AcceptStep: Task is not a WFAppTask.");
                }
                throw new WFExecutionException("Task:" + task.getID() + " AcceptStep: Trigger is not a ContactTask is not a WFAppTask.");
            }
            ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
            if (!(appTrigger instanceof ContactApplicationTrigger)) {
                if(ccLog.isEnabled(DEBUG)) {
                    ccLog.debug("Task:" + task.getID() + " AcceptStep: Trigger is not a ContactApplicationTrigger.");
                }
                throw new WFExecutionException("Task:" + task.getID() + " AcceptStep: Trigger is not a ContactApplicationTrigger.");
            }
            contact  = ((ContactApplicationTrigger)appTrigger).getContact();
        }

        try {
            ContactControlChannel ccChannel = (ContactControlChannel)contact.getChannel(ContactControlChannel.class);
            if (ccChannel == null) {
                throw new ChannelUnsupportedException("no contact control channel");
            }
            // Wait for 5 seconds for the Accept to complete.
            ccChannel.accept(5000);
        } catch(ContactInactiveException e) {
            if(ccLog.isEnabled(DEBUG)) {
                ccLog.debug("Task:" + task.getID() + " AcceptStep: Call dropped", e);
            }
            throw e;
        } catch(WFExecutionException e) {
            if(ccLog.isEnabled(DEBUG)) {
                ccLog.debug("Task:" + task.getID() + " AcceptStep: Could not answer call.", e);
            }
            throw e;
        } catch(Exception e) {
            if(ccLog.isEnabled(DEBUG)) {
                ccLog.debug("Task:" + task.getID() + " AcceptStep: Could not answer call.", e);
            }
            throw new WFExecutionException("Task:" + task.getID() + " AcceptStep: Could not answer call. ", e);
        }

        // Always output point 0, the only one set up in the constructor.
        return 0;
    }

    /**
     * Checks the compile state of this step.
     * @param report report containing compilation status.
     */
    public void compile(CompilationReport report) {
        // Only checks that a named variable exists. Its type is checked at run time in execute.
        WFContextDefinition context = getContainer().getContextDefinition();
        // If contactVarName is not defined in the context add a compilation error.
        if(!contactVarName.equals("--Triggering Contact--") && !context.contains(contactVarName)) {
            report.addCompileError("Accept: Variable '" + contactVarName + "' is not defined", 1);
        }
    }

    /**
     * Called by the engine when it prepares the step for execution.
     */
    public void preprocess() throws com.cisco.wfapi.WFPreprocessException {
        // Fetched here rather than in the constructor because the transient field is empty after
        // deserialization.
        ccLog = Log.getLog("STEPS_CONTACT");

        if (!contactVarName.equals("--Triggering Contact--")) {
            // Resolves the name once so that execute can read the value by index.
            contactVarIndex = preprocessPublic(contactVarName);
        }
        else {
            contactVarIndex = -1;
        }
    }

    /** 
     * @param varName variable name
     */
    void setContactVarName(String varName) {
        contactVarName = varName;
        // Listeners are told because getDescription includes the variable name.
        super.informDescriptionListeners();
    }

    /** 
     * @return String
     */
    public String getContactVarName() {
        return contactVarName;
    }

    /**
     * read the object.
     * @param in stream to read
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Stream layout is an int version, then for version 2 the contact name as an object.
        int objectVersion = in.readInt();
        if ( objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Write the object.
     * @param out stream to write
     * @throws IOException 
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // Order must match readObject: version first, then the fields.
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * read the current version of the object.
     * @param stream stream to read
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    private void readObjectCurrentVersion(java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException  {
        contactVarName = (String)stream.readObject();
    }

    /**
     * read version one of the object from the stream.
     * @param stream stream to be read
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    private void readObjectVersionOne(java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
        // Version 1 streams carry no contact name, so nothing is read and the triggering contact
        // is assumed.
        contactVarName = "--Triggering Contact--";
    }

    /**
     * @param stream stream to be written
     * @throws IOException 
     */
    private void writeObjectCurrentVersion(java.io.ObjectOutputStream stream) throws java.io.IOException {
        stream.writeObject(contactVarName);
    }

    /**
     * read object to the current version.
     * @param versionID 
     * @param stream stream to be read
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    private void readObjectIncompatibleVersion(int versionID, java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
        // Versions other than 1 match no case. They read nothing and leave contactVarName null,
        // since initializers do not run on deserialization.
        switch (versionID) {
            case 1:
                // process old version here
                readObjectVersionOne(stream);
                break;
        }
    }

    /**
     * @return version
     */
    private int  getVersionID() {
        return CURRENT_VERSION;
    };

    /**
     * Shown in the editor, so setContactVarName notifies listeners when the name changes.
     */
    public String getDescription() {
        return "Accept (" + contactVarName + ")";
    }
}
