/*
 * Declares the message catalog for the email steps. getContents lists each message key with its
 * severity, short text, suggested action, explanation and the parameters its log call supplies.
 * The constructor fixes the catalog name STEPS_EMAIL, which is the same name SendEMailStep passes
 * to Log.getLog before it logs EMAIL_RUNNING and EMAIL_NOT_INITIATED.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

public class LogCatalog extends ListLogCatalog implements Constants, Mnemonics
{

    public LogCatalog(String facilityName)
    {
        // The caller chooses the facility name, while the catalog name and the Locale.US locale
        // are the same for every instance.
        super(facilityName, "STEPS_EMAIL", Locale.US);
    }
    /**
     * SendEMailStep fills this slot with its getDescription() text when it logs EMAIL_RUNNING.
     */
    public static final LogParameter STEP_CONTEXT = new LogParameter("step", "Step", "String", "A Description of the Step to get its Context");
    /**
     * Holds the name of the workflow variable a message refers to; SendEMailStep passes its
     * contact variable name here for EMAIL_NOT_INITIATED.
     */
    public static final LogParameter PUB_CONTEXT_LOCAL_VAR = new LogParameter("local variable", "Local Variable", "String", "This local variable for this workflow");

    /**
     * A new array is built on every call. Within each definition the parameters are listed in the
     * order the logging call supplies its arguments: EMAIL_RUNNING takes the step description and
     * then the task ID, which matches the Object array SendEMailStep passes.
     */
    protected LogDefinition[] getContents()
    {
        return (new LogDefinition[] {
            new LogDefinition("EMAIL_NOT_CONFIGURED", ERROR, "eMail Subsystem has not been configured", "Verify and update the configuration", "The eMail subsystem was not configured (needs Mail Server), therefore this workflow cannot be run", STEP_CONTEXT), 
            new LogDefinition("EMAIL_RUNNING", DEBUG, "Executing", "No actions needed", "The workflow is Executing this specific eMail Step", new LogParameter[] {
                STEP_CONTEXT, LogParameter.TASK_ID
            }), 
            new LogDefinition("EMAIL_PREPROCESS_EX", FATAL, "Exception from preprocessing expressions", "Restart server and if problem persist contact Cisco technical assistance center", "Exception from preprocessing expressions on this step's customizer", new LogParameter[] {
                LogParameter.EXCEPTION_REASON, STEP_CONTEXT
            }), 
            new LogDefinition("EMAIL_STEP_GENERAL_EX", FATAL, "General exception from processing", "Restart server and if problem persist contact Cisco technical assistance center", "General exception in executing this step", new LogParameter[] {
                LogParameter.EXCEPTION_REASON, STEP_CONTEXT, LogParameter.TASK_ID
            }), 
            new LogDefinition("EMAIL_ATTACH_NO_DOC_EXISTS", ERROR, "Attached document for this local variable does not exist", "Verify and update the configuration", "The attached document for this local variable does not exist.  It must exist in order to be sent.", new LogParameter[] {
                PUB_CONTEXT_LOCAL_VAR, LogParameter.TASK_ID
            }), 
            new LogDefinition("EMAIL_ATTACH_NOT_STR_OR_DOC", ERROR, "Attached document for this local variable is neither of type \"java.lang.String\" or \"com.cisco.doc.Document.\"", "Verify and update the configuration", "The attached document for this local variable is not the proper type.", new LogParameter[] {
                PUB_CONTEXT_LOCAL_VAR, LogParameter.TASK_ID
            }), 
            new LogDefinition("EMAIL_NOT_INITIATED", ERROR, "The step uses an eMail Variable Name that has not been initiated.", "Verify and update the configuration", "The step uses an eMail Variable Name that has not been initiated.  The Create eMail step must initiate the email.", new LogParameter[] {
                PUB_CONTEXT_LOCAL_VAR, LogParameter.TASK_ID
            })
        });
    }
}
