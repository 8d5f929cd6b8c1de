package com.cisco.wf.steps.iaq;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppStep;
import com.cisco.app.WFAppTask;
import com.cisco.app.WFWorkflowAppTask;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.User;
import com.cisco.user.steps.GetUserStep;
import com.cisco.user.steps.GetUserStepBeanInfo;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wf.subsystems.rmcm.ResourceUnAvailableInterruption;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFConversionNeededException;
import com.cisco.wfapi.WFConvertable;
import com.cisco.wfapi.WFConverter;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectInput;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFRuntimeException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFConvertableStep;
import com.cisco.wfapi.step.WFStep;
import com.cisco.wfframework.steps.core.StepGoto;
import com.cisco.wfframework.steps.core.StepGotoBeanInfo;
import com.cisco.wfframework.steps.core.StepLabel;
import com.cisco.wfframework.steps.core.StepLabelBeanInfo;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Connect Step step
 * <p>
 * The Connect Step step performs an ICD Connect to the resource held in the Resource Selected variable.<P>
 * <p>
 * Have Failed and Connected outputs
 */

public class ConnectStep extends CoreIAQStep implements WFAppStep, Mnemonics, com.cisco.wf.subsystems.rmcm.Constants, LogLevels, WFConvertableStep   {

    /**
     * Kept fixed, because the stream layout is versioned by hand in writeObject/readObject.
     */
    static final long serialVersionUID = 5795225118308047614L;

    private transient Log  tLog;

    /**
     * Implements lazy allocation for IntegerExpressionValidator object used by this class to prevent the creation of
     * IntegerExpressionValidator objects at class intialization time.
     * 
     * @return the IntegerExpressionValidator used by this class for formula validation.
     */
    private static ExpressionValidator integerValidator = null;

    /**
     * Created on first use and then shared by compile() and preprocess().
     */
    static ExpressionValidator getIntegerValidator() {
        if (integerValidator == null) {
            integerValidator = new ExpressionValidator(Integer.class, false, true);
        }
        return integerValidator;
    }
    
    //------------------------bean related variable and method
    
    // Note these must match the property name in the corresponding BeanInfo (post-fix only), and
    // expected properties in {get,set}<property name>
    protected String    rsrcVar;
    protected boolean   ringCrit;
    /**
     * This sentinel value means "use the contact from the task's trigger".
     */
    private String      contactVarName    =   "--Triggering Contact--";

    private transient int       rsrcVarIndex    =   -1;
    private transient int       contactVarIndex =   -1;
    protected TextExpression   ringTimeExpr;

    /**
     * Constructor
     */

    public ConnectStep() {
        super();
        rsrcVar = "";
        ringCrit = false;
        // The output indexes must match SUCCEED_BRANCH and FAIL_BRANCH, which execute() and
        // interrupt() return.
        setNumberOfOutputPoints(NUM_BRANCHES);
        setOutputLabelAt(SUCCEED_BRANCH,CONNECTED_LABEL);
        setOutputLabelAt(FAIL_BRANCH,FAIL_CONNECT_LABEL);
        // The default ring timeout is in seconds and is converted to milliseconds in execute().
        ringTimeExpr = new TextExpression("10");
    }

    /**
     * Required interface implementation for Core Step.
     *
     * @param task the task that is being executed.
     *
     * @return the index of the output point to transition to: SUCCEED_BRANCH when connected, FAIL_BRANCH otherwise.
     *
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        return execute(task, null);
    }

    /**
    * Execute this step.
    *
    * @param task the task that is being executed.
    * @param interruption the interruption being handled, or null.
    * @return the index of the output point to transition to: SUCCEED_BRANCH when connected, FAIL_BRANCH otherwise.
    * @throws WFExecutionException
    */
   private int execute(WFWorkflowTask task, ApplicationInterruption interruption) throws WFExecutionException {
       /*
        * Obtain the Contact object from the configured variable or from the Triggering object of the Task
        */
       WFContext context = task.getContext();
       ExpressionContext exprContext = new WFExpressionContext(context);
       long taskID = task.getID();
       generateDebugLog(tLog, "Executing ConnectStep", taskID);
       String mesg = null;
       Contact contact = null;
       // An index of -1 or the sentinel name means no contact variable is bound. The contact then
       // comes from the task's ContactApplicationTrigger.
       if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
           Object obj = context.getValue(contactVarIndex);
           if (obj == null) {
               mesg = "Contact object, " + contactVarName + ", is NULL.";
               generateDebugLog(tLog, mesg, taskID);
               throw new WFExecutionException(mesg);
           }
           else if (!(obj instanceof Contact)) {
               mesg = contactVarName + ", is not an instance of Call Contact.";
               generateDebugLog(tLog, mesg, taskID);
               throw new WFExecutionException(mesg);
           }
           else {
               contact = (Contact)obj;
           }
       } else {
           if (task instanceof WFAppTask) {
               ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
               if (trigger instanceof ContactApplicationTrigger) {
                   contact = ((ContactApplicationTrigger)trigger).getContact();
               }
               else {
                   mesg = "Wrong trigger type: " + trigger.getClass().getName();
                   generateDebugLog(tLog, mesg, taskID);
                   throw new WFExecutionException(mesg);
               }
           }
           else {
               mesg = "Wrong task type: " + task.getClass().getName();
               generateDebugLog(tLog, mesg, taskID);
               throw new WFExecutionException(mesg);
           }
       }
       WFWorkflowAppTask appTask = null;
       // The task must be a WFWorkflowAppTask, because the interruption handler is set and cleared
       // on it.
       if (task instanceof WFWorkflowAppTask) {
           appTask = (WFWorkflowAppTask) task;
       } else {
           {
               String eMsg = "Task is not an instance of WFWorkflowAppTask: " + task.getClass().getName();
               generateDebugLog(tLog, eMsg, taskID);
               throw new WFExecutionException(eMsg);
           }
       }
             // Get reference to the ICD Channel
       ICDChannel icdChannel = (ICDChannel) contact.getChannel(ICDChannel.class);
       if (icdChannel == null)
       {
           mesg = "Failed to get the ICD Channel from the Contact";
           generateDebugLog(tLog, mesg, taskID);
           throw new ChannelUnsupportedException(mesg);
       }
       String rsrcIDStr = null;
       // An index of -1 means preprocess() found no Resource Selected variable name.
       if(rsrcVarIndex == -1)
       {
           mesg = "Invalid Resource Selected variable Index: " + rsrcVar;
           generateDebugLog(tLog, mesg, taskID);
           throw new WFExecutionException(mesg);
       }
       User resource = null;
       // Version 4 steps and converted older steps store a User object in the Resource Selected
       // variable. Older steps store the user id as a String, so the id is read directly.
       if (wfConverted || objectVersion > 3) {
           resource = (User) context.getValue(rsrcVarIndex);
           if(resource == null)
           {
               mesg = "Invalid Resource Selected variable Index: " + rsrcVar;
               generateDebugLog(tLog, mesg, taskID);
               throw new WFExecutionException(mesg);
           }
           rsrcIDStr = resource.getId();
       }
       else
       {
           rsrcIDStr = (String)context.getValue(rsrcVarIndex);
       }
       // The user is always looked up again by id through the ICD channel, whichever form was
       // stored. A missing user or agent takes the Failed branch instead of throwing.
       resource = icdChannel.getUser(rsrcIDStr);
       if (resource == null)
       {
           generateDebugLog(tLog, "Unable to get user object for id:"+rsrcIDStr, taskID);
           return FAIL_BRANCH;
       }
       Agent allocatedRsrc = (Agent) icdChannel.getResource(rsrcIDStr);
       if(allocatedRsrc==null)
       {
           generateDebugLog(tLog, "Rsrc is not available", taskID);
           return FAIL_BRANCH;
       }

       // get Call Control Channel
       CallControlChannel callControlChannel = (CallControlChannel) contact.getChannel(CallControlChannel.class);
       if (callControlChannel == null) {
               mesg = "Failed to get the Call Control Channel from the Contact";
               generateDebugLog(tLog, mesg, taskID);
               throw new ChannelUnsupportedException(mesg);
       }

       //we call connect
       generateDebugLog(tLog, "Connecting to resource: "+rsrcIDStr, taskID);
       /*
        * Retrieve the Ringing Timeout Duration and call
        * Connect operation on the Call Control Channel.
        */
       Object rtv = ringTimeExpr.evaluate(exprContext);
       // A non-Integer result falls back to DEFAULT_RING_TIME. The value is in seconds and is
       // converted to milliseconds below, e.g. "10" gives 10000.
       int ringTimeValue = DEFAULT_RING_TIME;
       if (rtv instanceof Integer)
           ringTimeValue = ((Integer)rtv).intValue();
       // Zero or negative values also fall back to the default, so the connect always gets 10 *
       // 1000 = 10000 ms or more.
       if (ringTimeValue < 1) {
           generateDebugLog(tLog, "Ringing timeout value is not a positive number: " + 
                   ringTimeValue + ".  Default ringing timeout value to "+
                   DEFAULT_RING_TIME + " seconds.", taskID);
           ringTimeValue = DEFAULT_RING_TIME * 1000;
       } else {
           ringTimeValue = ringTimeValue * 1000;
       }
           
       // The interruption is tied to this agent so that matches() below can tell it apart from one
       // raised for another resource.
       ResourceUnAvailableInterruption rsrcInterruption = new ResourceUnAvailableInterruption(allocatedRsrc);
       boolean takeFailBranch = false;
       // The following try block catches any failure in the consult transfer 
       // and either routes the execution flow to the FAILED output point 
       // (with "takeFailBranch" set to true) or re-throws the exception.
       try {
           generateDebugLog(tLog, "Performing consult", taskID);
           // These flags are reset before the connect, so
           // waitUntilProcessSessionCancelledHasExecuted() in the failure path only waits on
           // events from this attempt.
           icdChannel.setProcessSessionCancelledExecuted(false);
           icdChannel.resetTransferCompletionStateFlags();
           
           try {
               // The handler must be registered and the event enabled before connect(), or an
               // unavailable resource during ringing would not reach interrupt().
               appTask.setHandler(rsrcInterruption, this);
               icdChannel.enableResourceUnAvailable();
           } catch(WFExecutionException e) {
               mesg = "An interruption handler could not set to Select a Resource";
               generateDebugLog(tLog, mesg, taskID, e);
               throw e;
           } catch(WFRuntimeException e) {
               mesg = "An interruption handler could not set to Select a Resource";
               generateDebugLog(tLog, mesg, taskID, e);
               throw new WFExecutionException(mesg,e);
           }
           
           try {
               // 2 selects a consult connect
               callControlChannel.connect(resource, ringTimeValue, 2);
           } catch(ApplicationInterruption e) {
               if (interruption != null) {
                   interruption = null;
               }
               // Only a ResourceUnAvailableInterruption raised for this step's allocated agent is
               // absorbed here as a Failed result. Every other interruption propagates.
               if (!(e instanceof ResourceUnAvailableInterruption))
                   throw e;
               if (rsrcInterruption.matches(e)) {
                   icdChannel.handleResourceUnAvailable(allocatedRsrc, taskID, e, false);
                   return FAIL_BRANCH;
               } else 
                   throw e;
           }

           // The operation succeeded. Mark the contact as handled
           contact.getContext().setHandled();
		   
           generateDebugLog(tLog, "transfer successful, return SUCCEEDED branch", taskID);
		   
           //return to the SUCCEEDED branch
           return SUCCEED_BRANCH;
       }
       catch (ContactInactiveException e) {
           generateDebugLog(tLog, "Consult xfer was unsuccessful because the contact has terminated.", 
                   taskID, e);
           throw e;
       } catch (ChannelUnsupportedException e) {
           generateDebugLog(tLog, "Failed to consult transfer due to exception: ", taskID, e);
           throw e;
       } catch (IllegalContactStateException e) {
           generateDebugLog(tLog, "Failed to consult transfer", taskID, e);
           throw e;
       } catch (ChannelExecutionException e) {
           int reason = e.getReason();
           generateDebugLog(tLog, "Failed to consult transfer for this reason: " +
                   Contact.Reason.toString(reason), taskID, e);
           
           // reason 8 is treated as fatal
           if (reason == 8) {
               generateDebugLog(tLog, "Fatal error in consult transfer - aborting call", taskID);
               throw e;
           }
           else {
               //Since the consult operation failed, our original call remains unchanged 
               //So, we may still take the FAILED branch
               generateDebugLog(tLog, "new ICD Contact is : " + icdChannel.getICDContactIDStr(), taskID);
           
               //Note: Here we must wait until any session cancelled events have finished
               //before this step completes.
               icdChannel.waitUntilProcessSessionCancelledHasExecuted();
               
               try {
                   generateDebugLog(tLog, "Clear handler for RsrcUnavailableInterruption", 
                           taskID);
                   appTask.clearHandler(rsrcInterruption);
               } catch (WFRuntimeException re) {
                   generateDebugLog(tLog, "clearHandler threw exception", taskID, re);
               }
               
               //Since the consult operation failed, exit here and return FAIL_BRANCH
               takeFailBranch = true;
               return FAIL_BRANCH;
           }
       } catch (ApplicationException e) {
           generateDebugLog(tLog, "Failed to consult transfer due to exception: ", taskID, e);
           throw e;
       }
       finally {
           // This runs on every exit, including a failure in setHandler. The resource-unavailable
           // event is always disabled again.
           icdChannel.disableResourceUnAvailable();
           
           if (takeFailBranch == false) {
               // A failure to clear the handler is only logged, so it cannot replace the branch
               // being returned or the exception being thrown.
               try {
                   generateDebugLog(tLog, "Clear handler for RsrcUnavailableInterruption", 
                           taskID);
                   appTask.clearHandler(rsrcInterruption);
               } catch (WFRuntimeException e) {
                   generateDebugLog(tLog, "clearHandler threw exception", taskID, e);
               }
           }
       }
   }

   /**
    * Returns a property of this step for the given task.
    *
    * @param task the task associated with this step.
    * @param property the property of interest.
    *
    * @return this method always returns null.
    *
    */
    public Object getStepProperty(WFWorkflowAppTask task, int property) {
        return null;
    }

    /**
    * Method that is used to perform design time compilation of the Step.
     *
    * Report is the object used for communicating results back to the design time environment.
     *
    * @param report this is the compilation report
    *
    */
    public void compile(CompilationReport report) {
        /*
         * Validate the configuration of this Step and make sure that variable required references in the
         * formula/formulas exist and are compatible with the expected by the step
         */
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // The sentinel name needs no context variable, because it selects the triggering contact.
        if (!contactVarName.equals("--Triggering Contact--") && !context.contains(contactVarName))
        {
            report.addCompileError("Connect: Variable '" + contactVarName +
                    "' is not defined", 1);
        }
        // This returns early, so an empty name reports one error rather than also "invalid".
        if(rsrcVar.length() <= 0)
        {
            report.addCompileError("Connect: No Resource Selected variable was entered", 1);
            return;
        }
        if(rsrcVar.length() > 0 && !context.contains(rsrcVar))
        {
            report.addCompileError("Connect: Resource Selected variable is invalid", 1);
        }
        try {
            // The ring timeout must parse as an Integer expression. This is the same validator
            // preprocess() uses.
            ringTimeExpr.parse(exprContext, getIntegerValidator());
        } catch (ExpressionException e) {
            report.addCompileError("Connect: Invalid timeout", e, 1);
        }
    }

    /**
    * Prepares the step for runtime execution.
    *
    * Binds the configured variables to their locations within the executing context and preprocesses the
    * ringing timeout expression.
    *
     * @exception WFPreprocessException this is step preprocess exception.
    *
    */
    public void preprocess() throws WFPreprocessException {
        // tLog is transient, and every generateDebugLog call dereferences it. preprocess() must
        // therefore run before execute() or interrupt(), including after deserialization.
        tLog = Log.getLog("MIVR", "STEP_ICD");
        WFContextDefinition myContext = container.getContextDefinition();

        ExpressionContext exprContext = new WFExpressionContext(myContext);

        // The variable indexes are transient and are rebound on every preprocess. -1 marks "not
        // configured".
        if(!contactVarName.equals("--Triggering Contact--"))
            contactVarIndex = preprocessPublic(contactVarName);
        else
            contactVarIndex = -1;
        if(!rsrcVar.equals(""))
            rsrcVarIndex = preprocessPublic(rsrcVar);
        else
            rsrcVarIndex = -1;

        try {
            ringTimeExpr.preprocess(exprContext, getIntegerValidator());
        }
        catch(Exception e) {
            // Any failure while preprocessing the expression surfaces as a WFPreprocessException
            // carrying the original cause.
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    static final String CONNECTED_LABEL = "Connected";
    static final String FAIL_CONNECT_LABEL = "Failed";

    final static int SUCCEED_BRANCH = 0;
    final static int FAIL_BRANCH = 1;
    final static int NUM_BRANCHES = 2;

    final static String STEP_NAME = "Connect";
    final static String SUBFACILITYNAME = "STEP_CONNECT";

    private static long vname_counter = 0;

    public void convert(WFConverter converter) throws IOException {

        // Only steps read from a version below 4 hold a String id that needs converting. An empty
        // Resource Selected variable leaves nothing to convert.
        if (objectVersion < 4) {
            if (rsrcVar.length() <= 0) {
                return;
            }
            // The counter is added to the current time, so names strictly increase while the clock
            // does not go back. For example, time 1000 with counter 1 gives "_TmpRsrc1001".
            vname_counter++;
            final String vname = RESOURCE_SELECTED_AUTO_CONVERT_VARIABLE_NAME + (System.currentTimeMillis() + vname_counter);
            converter.addVarExpr(vname, User.class.getName());

            final String errorLabel = vname + "_Label";

            // A GetUserStep is inserted before this step. On its Failed output, a goto jumps to
            // errorLabel.
            final GetUserStep getUserStep =
                (GetUserStep) converter.insertBefore(GetUserStepBeanInfo.class.getName(), new WFConvertable() {
                    public void convert(WFStep step, WFConverter converter) throws IOException {
                        final StepGoto gotoStep = (StepGoto)
                            converter.insertAt(FAIL_BRANCH, StepGotoBeanInfo.class.getName());
                        gotoStep.setLabel(errorLabel);
                    }
                });

            TextExpression valueExpr;

            // The inserted step looks up the user whose "User ID" equals the old String variable,
            // and stores the User in the new variable.
            getUserStep.setAttributeVar("User ID");

            valueExpr = new TextExpression(rsrcVar);

            getUserStep.setValueExpr(valueExpr);
            getUserStep.setUserVar(vname);

            // The label is placed on this step's Failed output. A failed user lookup therefore
            // continues on the same path as a failed connect.
            final StepLabel labelStep = (StepLabel)converter.insertAt(FAIL_BRANCH, StepLabelBeanInfo.class.getName());

            labelStep.setLabel(errorLabel);

            // rsrcVar now names the User variable. wfConverted makes execute() read a User instead
            // of a String.
            rsrcVar = vname;
            wfConverted = true;
        }
    }

    public void setContactVarName(String varName) {
        this.contactVarName = varName;
    }

    public String getContactVarName() {
        return contactVarName;
    }

    /**
     * Utility method to generate debug logs.
     *
     * @param tLog the log object.
     * @param debugMsg the message to be logged to the log.
     * @param taskID ID of the task that is currently executing.
     *
     */
    final private void generateDebugLog(Log tLog, String debugMsg, long taskID) {
        if(tLog.isEnabled(DEBUG))
            tLog.debug("Task:"+ taskID + STEP_NAME + " Step: " + debugMsg);
    }

    /**
     * Utility method to generate debug logs.
     *
     * @param tLog the log object.
     * @param debugMsg the message to be logged to the log.
     * @param taskID ID of the task that is currently executing.
     *
     *@param e an exception that will be printed to the log with the debug message.
     */
    final private void generateDebugLog(Log tLog, String debugMsg, long taskID, Exception e) {
        if(tLog.isEnabled(DEBUG))
            tLog.debug("Task:"+ taskID + STEP_NAME + " Step: " + debugMsg + ".  Exception caught: " + e);
    }

//----------------------

    private transient long objectVersion = CURRENT_VERSION;
    private transient boolean wfConverted = false;

    private void readObject(ObjectInputStream in)
                  throws IOException, ClassNotFoundException {
         // The stream starts with the version written by writeObject. Version 4 takes the current
         // layout and older versions take their own readers.
         objectVersion = in.readLong();
         if (objectVersion == getVersionID()) {
             readObjectCurrentVersion(in);
         } else {
             readObjectIncompatibleVersion(objectVersion, in);
         }
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Always written as CURRENT_VERSION. The field order below must match
        // readObjectCurrentVersion.
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }
    
    private long getVersionID() {
        return CURRENT_VERSION;
    }
    
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        contactVarName = (String)stream.readObject();
        rsrcVar = (String)stream.readObject();
        ringCrit = stream.readBoolean();
        // A null expression in the stream is replaced by the "10" second default.
        ringTimeExpr = (TextExpression) stream.readObject();
        if (ringTimeExpr == null)
            ringTimeExpr = new TextExpression("10");
    }
    
    private void readObjectVersionThree(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        contactVarName = (String)stream.readObject();
        rsrcVar = (String)stream.readObject();
        ringCrit = stream.readBoolean();
        ringTimeExpr = (TextExpression) stream.readObject();
        if (ringTimeExpr == null)
            ringTimeExpr = new TextExpression("10");
    }

    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        contactVarName = (String)stream.readObject();
        rsrcVar = (String)stream.readObject();
        ringCrit = stream.readBoolean();
        // Version 2 stored the ring timeout as a formula String, not a TextExpression.
        String ringTimeFormula = (String) stream.readObject();
        if (ringTimeFormula != null)
            ringTimeExpr = new TextExpression(ringTimeFormula);
        else
            ringTimeExpr = new TextExpression("10");
    }

    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Version 1 stored no contact variable, so the triggering contact is used.
        contactVarName = "--Triggering Contact--";
        rsrcVar = (String)stream.readObject();
        ringCrit = stream.readBoolean();
        ringTimeExpr = new TextExpression("10");
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
        stream.writeObject(contactVarName);
        stream.writeObject(rsrcVar);
        stream.writeBoolean(ringCrit);
        stream.writeObject(ringTimeExpr);
    }
    
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        switch((int)versionID) {
            case 1: {
                readObjectVersionOne(stream);
                // In the designer, a version 1 to 3 step with a Resource Selected variable is
                // rejected unless read through WFObjectInput. This signals that convert() must run
                // first.
                if (Beans.isDesignTime() && !(stream instanceof WFObjectInput) && rsrcVar.length() > 0) {
                    throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
                }
                break;
            }
            case 2: {
                readObjectVersionTwo(stream);
                if (Beans.isDesignTime() && !(stream instanceof WFObjectInput) && rsrcVar.length() > 0) {
                    throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
                }
                break;
            }

            case 3: {
                readObjectVersionThree(stream);
                if (Beans.isDesignTime() && !(stream instanceof WFObjectInput) && rsrcVar.length() > 0) {
                    throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
                }
                break;
            }
        }
    }

    private static final long CURRENT_VERSION = 4;

    private static final int DEFAULT_RING_TIME = 10;

    static final String RESOURCE_SELECTED_AUTO_CONVERT_VARIABLE_NAME = "_TmpRsrc";

    @Override
    public String getDescription() {
        // Without a Resource Selected variable, the inherited description is used.
        if(rsrcVar.length() <= 0)
            return super.getDescription();
        StringBuffer sb = new StringBuffer(128);
        sb.append(STEP_NAME);
        sb.append(" (");
        sb.append(contactVarName);
        sb.append(" to ");
        
        sb.append(rsrcVar);
        sb.append(")");
        return sb.toString();
    }

    public TextExpression getRingTimeExpr() {
        return ringTimeExpr;
    }
    
    public void setRingTimeExpr(TextExpression _expr) {
        ringTimeExpr = _expr;
    }
    
    /**
    * Accept an interruption for a task in this step.
    *
    * A ResourceUnAvailableInterruption is cleared and the task takes the FAILED branch; any other interruption is
    * re-thrown.
    *
    * @param task the task associated with this step.
    * @param interruption the interruption object that is being sent to this task for processing.
    *
    * @return FAIL_BRANCH when the resource became unavailable.
    *
    * @exception WFExecutionException this is step execution exception
    */
    public int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruption) throws WFExecutionException {
        long taskID = task.getID();
        generateDebugLog(tLog, "Interrupting ConnectStep with: " + interruption, taskID);
        
        // Only resource unavailability is turned into the Failed branch. Other interruptions
        // propagate.
        if (!(interruption instanceof ResourceUnAvailableInterruption)) {
            throw interruption;
        }
        
        interruption.clear();
        return FAIL_BRANCH;
    }

}
