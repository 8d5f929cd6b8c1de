/*
 * Implements a workflow step that picks an agent for a call contact, either from a named queue
 * (CSQ routing) or by reserving one specific User (agent routing), and can then transfer the call
 * to that agent. preprocess must run first: it sets the log, the contact variable index and
 * routingIndex, and checks the license for agent routing. execute then sends control to executeCSQ
 * or executeABR. Each resolves the contact and its channels, evaluates the step's expressions into
 * an InterruptData, and tries to allocate an agent. Handlers registered with that InterruptData
 * bring later availability and unavailability events back into interrupt(), which resumes the same
 * selection logic. The step persists itself with a leading version number, upgrades older layouts
 * on read, and convert() rewires steps saved before version 6.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppStep;
import com.cisco.app.WFAppTask;
import com.cisco.app.WFWorkflowAppTask;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.User;
import com.cisco.wf.steps.ivr.GetUserInfoStep;
import com.cisco.wf.steps.ivr.GetUserInfoStepBeanInfo;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.ResourceAvailableInterruption;
import com.cisco.wf.subsystems.rmcm.ResourceUnAvailableInterruption;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFConversionNeededException;
import com.cisco.wfapi.WFConverter;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectInput;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFRuntimeException;
import com.cisco.wfapi.WFStepLicensingException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFConvertableStep;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * A workflow step 
 * 
 */
public class SelectResourceStep extends CoreIAQStep 
    implements WFAppStep, Mnemonics, com.cisco.wf.subsystems.rmcm.Constants, LogLevels, WFConvertableStep {

    /**
     * Fixed stream identifier for the class. The field layout is described separately by the
     * version long that writeObject writes first, so layout changes go through CURRENT_VERSION
     * rather than through this value.
     */
    static final long serialVersionUID = 7529022073927132412L;

    /**
     * These validators are shared by every instance. The getters below build each one lazily on
     * the first call and return the same object on every later call.
     */
    private static ExpressionValidator integerValidator = null;
    private static ExpressionValidator userVarValidator = null;
    private static ExpressionValidator stringVarValidator = null;
    private static ExpressionValidator userValidator = null;
    private static ExpressionValidator csqValidator = null;

    /**
     * Used by compile and preprocess for the ring time expression. At run time, executeCSQ and
     * executeABR accept the evaluated ring time only if it is an Integer.
     */
    static ExpressionValidator getIntegerValidator() {
        if (integerValidator == null) {
            integerValidator = new ExpressionValidator(Integer.class, false, true);
        }
        return integerValidator;
    }

    /**
     * Checks the resource-selected variable when it must receive a User object. That applies to
     * converted steps and to steps at object version 6 or later. getStringVarValidator covers
     * older unconverted steps, which store the agent ID instead.
     */
    static ExpressionValidator getUserVarValidator() {
        if (userVarValidator == null) {
            userVarValidator = new ModifiableExpressionValidator(User.class);
        }
        return userVarValidator;
    }

    static ExpressionValidator getStringVarValidator() {
        if (stringVarValidator == null) {
            stringVarValidator = new ModifiableExpressionValidator(String.class);
        }
        return stringVarValidator;
    }

    /**
     * Validates the target expression for agent routing. executeABR requires that expression to
     * evaluate to a User and fails the step otherwise.
     */
    static ExpressionValidator getUserValidator() {
        if (userValidator == null) {
            userValidator = new ExpressionValidator(User.class, false, false);
        }
        return userValidator;
    }

    /**
     * Validates the CSQ target expression. At run time it is evaluated to a queue name and looked
     * up with getCsqId.
     */
    static ExpressionValidator getCSQValidator() {
        if (csqValidator == null) {
            csqValidator = new ExpressionValidator(String.class, false, true);
        }
        return csqValidator;
    }

    // Outputs

    static final String SELECTED_LABEL = "Selected";
    /**
     * Labels for the two output points. setOutputLabels picks one label per point from the routing
     * mode and from the toConnect and toQueue flags.
     */
    static final String TO_BE_QUEUED_LABEL = "To Be Queued";
    static final String CONNECTED_LABEL = "Connected";
    static final String QUEUED_LABEL = "Queued";
    static final String FAILED_LABEL = "Failed";

    /**
     * Branch indexes returned by execute and interrupt. The step has only two outputs, so the
     * names alias each other: SELECTED and CONNECTED both mean output 0, while TO_BE_QUEUED,
     * QUEUED and FAILED all mean output 1. The label a user sees on each output is decided in
     * setOutputLabels.
     */
    static final int SELECTED_INDEX = 0;
    static final int CONNECTED_INDEX = 0;
    static final int TO_BE_QUEUED_INDEX = 1;
    static final int QUEUED_INDEX = 1;
    static final int FAILED_INDEX = 1;

    /**
     * Prefix for the User variable that convert() adds to the workflow. A timestamp plus a static
     * counter is appended so that each generated name is distinct.
     */
    static final String RESOURCE_SELECTED_AUTO_CONVERT_VARIABLE_NAME = "_TmpRsrc";

    /**
     * Persisted values of routingTypeStr. routingToIndex maps them to the private index constants
     * using exact, case-sensitive comparison.
     */
    static final String CSQ_ROUTING = "Contact Service Queue";
    static final String AGENT_ROUTING = "Resource";
    
    // Transient variable for ABR / CSQ indexes, so that it does not have to be looked up again and again
    private transient int routingIndex = -1;
    
    /**
     * toQueue, in CSQ routing, registers an availability handler and returns QUEUED when no agent
     * is free, so that later events resume selection through interrupt(). Without it, the step
     * returns TO_BE_QUEUED. toConnect transfers the call to the chosen agent and returns
     * CONNECTED; without it, the step only records the agent and returns SELECTED.
     */
    protected boolean toQueue;
    protected boolean toConnect;

    /**
     * rsrcSelectedVariable names the workflow variable that receives the chosen agent. queuingExpr
     * is the routing target: a CSQ name for CSQ routing, or a User for agent routing. Both start
     * empty. An empty queuingExpr makes getDescription fall back to the superclass text and makes
     * convert() leave the step unchanged.
     */
    private TextExpression rsrcSelectedVariable = new TextExpression("");
    private TextExpression queuingExpr = new TextExpression("");

    /**
     * Default ring time in seconds. It is used when the ring time expression does not yield an
     * Integer, when connecting is off, or when the value is below 1. connect receives
     * milliseconds, so this default becomes 10000.
     */
    private static final int DEFAULT_RING_TIME = 10;
    protected TextExpression ringTimeExpr = new TextExpression(Integer.toString(DEFAULT_RING_TIME));

    /**
     * The sentinel name '--Triggering Contact--' means the contact comes from the task's trigger
     * rather than from a workflow variable. contactVarIndex caches the variable's context index;
     * preprocess sets it and leaves it at -1 for the sentinel.
     */
    private String contactVarName = "--Triggering Contact--";
    private transient int contactVarIndex = -1;

    /**
     * Default constructor
     */
    public SelectResourceStep() {
        // Both options start enabled. routingTypeStr already holds CSQ routing when
        // setOutputLabels runs here, so a new step's outputs are labelled Connected and Queued.
        toQueue = true;
        toConnect = true;
        setOutputLabels();
    }

    /**
     * Dispatches on routingIndex, which only preprocess assigns. Any value other than the agent
     * index, including -1 for an unrecognised routing string, takes the CSQ path. preprocess must
     * therefore run before execute; it also assigns tLog, which every debug log call dereferences.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {

        // Check if this is agent based routing or csq
        if (routingIndex == AGENT_ROUTING_INDEX)
            return executeABR(task);
        else
            return executeCSQ(task);

    }

    /**
     * Resolves the contact, validates the CSQ and its type, and builds an InterruptData. It
     * optionally registers the availability handler, then asks findResourceCSQ for a branch. Every
     * failure before allocation is logged and thrown as WFExecutionException or
     * ChannelUnsupportedException.
     */
    private int executeCSQ(WFWorkflowTask task) throws WFExecutionException {

        long taskID = task.getID();

        generateDebugLog(tLog, "Executing-CSQ SelectResourceStep", taskID);

        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        Contact contact = null;
        // With the sentinel name, or when no index was cached, the contact comes from the
        // triggering ContactApplicationTrigger, which requires a WFAppTask. Otherwise the contact
        // is read from the workflow context and must be a non-null Contact.
        if (contactVarIndex == -1 || contactVarName.equals("--Triggering Contact--")) {
            if (!(task instanceof WFAppTask)) {
                String eMsg = "Wrong task type: " + task.getClass().getName();
                generateDebugLog(tLog, eMsg, taskID);
                throw new WFExecutionException(eMsg);
            }
            ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
            if (!(trigger instanceof ContactApplicationTrigger)) {
                String eMsg = "Wrong trigger type: " + trigger.getClass().getName();
                generateDebugLog(tLog, eMsg, taskID);
                throw new WFExecutionException(eMsg);
            }
            contact = ((ContactApplicationTrigger)trigger).getContact();
        }
        else {
            Object obj = context.getValue(contactVarIndex);
            if (obj == null) {
                String mesg = "Call object, " + contactVarName + ", is NULL.";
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
        // The ICD channel supplies queue lookup, agent allocation and resource-unavailable
        // monitoring for the rest of the step. A contact without one stops the step here.
        ICDChannel icdChannel = (ICDChannel)contact.getChannel(ICDChannel.class);
        if (icdChannel == null) {
            String mesg = "Failed to retrieve the ICD Channel from the Contact";
            generateDebugLog(tLog, "Failed to retrieve the ICD Channel from the Contact", taskID);
            throw new ChannelUnsupportedException(
                "Failed to retrieve the ICD Channel from the Contact");
        }
        
        // The CSQ expression yields a queue name. getCsqId returns -1 for an unknown name, which
        // fails the step before any handler is registered.
        String esdName = (String)queuingExpr.evaluate(exprContext);
        // Check if the esdName is valid.
        int esdID = icdChannel.getCsqId(esdName);
        if(esdID == -1) {
            String mesg = "Failed to load CSQ because CSQ: "+ esdName +" is invalid";
            generateDebugLog(tLog, mesg, taskID);
            throw new WFExecutionException(mesg);
        }

        // Before selecting the resource, check that the esd is a voice esd (type 0).
        int esdType = icdChannel.getEsdType(esdID);
        // Any type other than 0, including a -1 from the lookup, fails the step.
        if(esdType == -1 || esdType != 0) {
            String mesg = "Failed to load CSQ because CSQ: "+ esdName + " is not of type" +
                " - VOICE";
            generateDebugLog(tLog, mesg, taskID);
            throw new WFExecutionException(mesg);
        }

        // The call control channel is only checked for presence here. handleResourceCSQ fetches it
        // from the contact again when it connects.
        CallControlChannel callControlChannel = (CallControlChannel)contact.getChannel(CallControlChannel.class);
        if (callControlChannel == null) {
            String mesg = "Failed to retrieve the Call Control Channel from the Contact";
            generateDebugLog(tLog, "Failed to retrieve the Call Control Channel from the Contact", taskID);
            throw new ChannelUnsupportedException(
                "Failed to retrieve the Call Control Channel from the Contact");
        }
        WFWorkflowAppTask appTask = null;
        if (task instanceof WFWorkflowAppTask) {
            appTask = (WFWorkflowAppTask)task;
            // A null result is fatal only when toConnect is false. When connecting, execution
            // continues with m null, and handleResourceCSQ skips the assignment.
            Modifiable m = (Modifiable)(rsrcSelectedVariable.getResult());
            if (m == null) {
                String mesg = "Could not set the Resource Selected into the context because "
                    + "Resource Selected Variable: " + rsrcSelectedVariable + " is invalid";
                generateDebugLog(tLog, mesg, taskID);
                if (!toConnect)
                    throw new WFExecutionException(mesg);
            }

            // The ring time stays in seconds here and is converted to milliseconds only when
            // connecting. A non-Integer result keeps the 10 second default. For example, an
            // Integer 15 is stored as 15 and becomes 15000 ms in handleResourceCSQ.
            int ringTimeValue = DEFAULT_RING_TIME;
            if (toConnect) {
                Object rtv = ringTimeExpr.evaluate(exprContext);

                if (rtv instanceof Integer)
                    ringTimeValue = ((Integer)rtv).intValue();
            }

            
            // This instance identifies the CSQ the handler listens for. InterruptData carries
            // everything interrupt() needs to resume, because interrupt receives only the task and
            // the interruption.
            ResourceAvailableInterruption rsrcInterruption = new ResourceAvailableInterruption(esdID);
            
            // The data passed into the workflow interruption. This would be retrieved
            // inside the Interrupt() function should there be one invoked.
            InterruptData interruptData = new InterruptData(toConnect, toQueue, routingIndex, contact,
                    icdChannel, esdName, esdID, esdType, m, ringTimeValue);

            // The handler is registered before the first allocation attempt, so availability
            // events for this CSQ can reach interrupt() while the step waits on the QUEUED branch.
            // With toQueue false nothing is registered, and a failed attempt ends on TO_BE_QUEUED.
            if (toQueue) {
                // Set interruption handlers to allocate a resource
                // When the interruption is detected, the interrupt() function is invoked.
                try {
                    
                    // A WFRuntimeException from setHandler is rewrapped as WFExecutionException
                    // below, so callers see a single checked failure type.
                    appTask.setHandler(rsrcInterruption, this, interruptData);
                    
                } catch (WFExecutionException e) {
                    String mesg = "An interruption handler could not set to Select a Resource";
                    generateDebugLog(tLog,
                        "An interruption handler could not set to Select a Resource", taskID, e);
                    throw e;
                } catch (WFRuntimeException e) {
                    String mesg = "An interruption handler could not set to Select a Resource";
                    generateDebugLog(tLog,
                        "An interruption handler could not set to Select a Resource", taskID, e);
                    throw new WFExecutionException(
                        "An interruption handler could not set to Select a Resource", e);
                }
            }
            
            // Then attempt to retrieve an available agent
            return findResourceCSQ(appTask, interruptData);
        }
        // Reached only for tasks that are not a WFWorkflowAppTask, after both channels were
        // already checked.
        String eMsg = "Task is not an instance of WFWorkflowAppTask: " + task.getClass().getName();
        generateDebugLog(tLog, eMsg, taskID);
        throw new WFExecutionException(eMsg);
    }

    //--------------------------------------------------BEGIN OF CSQ Routing --------------------------------
    
    private int findResourceCSQ(WFWorkflowAppTask appTask, InterruptData data) throws WFExecutionException {
        // Loops until one of three things happens. Either handleResourceCSQ returns a branch, or a
        // matching unavailable event forces TO_BE_QUEUED, or allocation finds nobody. A -1 from
        // handleResourceCSQ starts another pass. The toQueue copied from data decides the final
        // branch when no agent is free.
        long taskID = appTask.getID();

        ICDChannel icdChannel = data.icdChannel;
        int esdID = data.esdID;
        boolean toQueue = data.toQueue;

        // A fresh instance used only through matches(), to recognise availability events for this
        // CSQ among whatever interruption isInterrupting throws.
        ResourceAvailableInterruption rsrcInterruption =
            new ResourceAvailableInterruption(esdID);

        // Interruptions needing detection - check if rsrc can be allocated
        while (true){
            generateDebugLog(tLog, "Checking if rsrc allocated", taskID);
            
            // Holds the ResourceAvailableInterruption that was allocated in the
            // previous try, and waiting to be consumed (connected).
            ResourceAvailableInterruption allocatedRsrc = null;
            // isInterrupting throws any pending interruption, so the catch blocks below act as a
            // dispatcher. A matching availability event supplies the agent, an unavailable event
            // is either settled or cleared, and anything else propagates to outer handlers.
            try{
                // Check if the task is interrupting before continuing.
                appTask.getTask().isInterrupting();
                
            } catch (InterruptedException e) {
                // An InterruptedException restarts the pass without attempting allocation.
                String mesg =
                    "Application task is interrupted while Selecting a Resource";
                generateDebugLog(tLog,
                    "Application task is interrupted while Selecting a Resource", taskID, e);
                continue;
                
            } catch (ApplicationTaskInactiveException e){
                // This Application Task has expired. Allow it to finish the step cleanly.
                generateDebugLog(tLog,
                    "Application task has become inactive while Selecting a Resource", taskID, e);
                throw e;
                
            } catch (ResourceAvailableInterruption e){ 
                // An availability event for a different CSQ is rethrown, so the handler that owns
                // it can deal with it.
                if(rsrcInterruption.matches(e)){
                    generateDebugLog(tLog, "Just getting the resource for CSQ: "+esdID, taskID);
                    allocatedRsrc = e;
                } else
                    throw e; // let someone else handle the interruption
                
            } catch (ResourceUnAvailableInterruption e){
                // An unavailable event is acted on only if the channel already holds an allocated
                // resource that the event matches. In that case the channel handles the loss and
                // the step leaves on output 1.
                Resource rs = icdChannel.getAllocatedResource();
                if(rs != null) {
                    ResourceUnAvailableInterruption tmpInterrupt =
                        new ResourceUnAvailableInterruption(rs);
                    if(tmpInterrupt.matches(e)) {
                        // Allocated Rsrc matches Unavailable Rsrc, ok, swallow exception
                        icdChannel.handleResourceUnAvailable(rs, taskID, e, true);
                        return TO_BE_QUEUED_INDEX;
                    } else {
                        // Allocated rsrc doesnt match unavailable rsrc,
                        // Let hndlr at higher step handle exception
                        throw e;
                    }
                } else {
                    // With nothing allocated, the event is cleared and the pass goes on to try
                    // allocation.
                    generateDebugLog(tLog, "ResourceUnAvailableInterruption without rsrc allocated", taskID);
                    
                    generateDebugLog(tLog, "Clearing interruption: " + e, taskID);
                    e.clear();
                    // Has no alloc rsrc, clear the exception and continue
                }

            }catch(ApplicationInterruption e){
                // Let hndlr at higher step handle exception
                throw e;               
            }

            // Allocation is tried only when no availability event supplied an agent. A non-null
            // Resource is wrapped in a ResourceAvailableInterruption, so both sources reach
            // handleResourceCSQ in the same form.
            if (allocatedRsrc == null) {
                generateDebugLog(tLog, "calling rm.allocateResource() for icdContact "
                    + icdChannel.getICDContactID() + " [" + icdChannel.getICDContactIDStr()
                    + "] (" + icdChannel.getInternalId() + ") for CSQ" + esdID, taskID);
                try{
                    // Try to retrieve an available resource
                    Resource allocatedAgent = icdChannel.allocateResource(esdID);

                    // Case where there is an available agent
                    if (allocatedAgent != null){
                        allocatedRsrc = new ResourceAvailableInterruption(esdID, allocatedAgent);
                    }
                } catch(ApplicationTaskInactiveException e){
                    // This Application Task has expired. Allow it to finish the step cleanly.
                    generateDebugLog(tLog,
                        "Application task has become inactive while Selecting a Resource", taskID, e);
                    throw e;
                    
                } catch(ApplicationInterruption e){
                    // Let hndlr at higher step handle exception
                    generateDebugLog(tLog,
                        "ResourceAvailableInterruption's resource does not belong to requested CSQ", taskID, e);
                    throw e;
                }
            }

            // Case where there is no available Agent
            if(allocatedRsrc == null) break;

            // A result of -1 means the agent could not be used, either because no user object was
            // found or because the transfer failed for a non-fatal reason. The loop then tries
            // again.
            int branch = handleResourceCSQ(appTask, allocatedRsrc, data);
            if(branch != -1) {
                return branch;
            }
            // The allocated resource could not be used - try another rsrc to allocate
        }

        // Case where there is no available Agent
        generateDebugLog(tLog, "No resource available", taskID);
        // With toQueue set, the handler registered in executeCSQ is left in place, so returning
        // QUEUED lets later events resume the step through interrupt(). Without it the caller gets
        // TO_BE_QUEUED.
        if(toQueue){
            // Returned QUEUED branch.
            // remain in suspend for interruptions
            generateDebugLog(tLog, "Queue selected, returning QUEUED branch", taskID);
            return QUEUED_INDEX;
        }else{
            // Returned TO_BE_QUEUED branch
            generateDebugLog(tLog, "Not Queue selected, returning TO_BE_QUEUED branch", taskID);
            return TO_BE_QUEUED_INDEX;
        }
    }

    /**
     * Takes the agent carried by an availability event and either only records it or transfers the
     * call to it. Returns output 0 or 1, or -1 to ask the caller for another agent. Both
     * findResourceCSQ and the CSQ branch of interrupt loop back on -1.
     */
    private int handleResourceCSQ(WFWorkflowAppTask appTask, ResourceAvailableInterruption interrupt, 
            InterruptData data) throws WFExecutionException
            {
        long taskID = appTask.getID();

        WFContext context = appTask.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // When toConnect is set, assignments use the second context. compile and preprocess parse
        // rsrcSelectedVariable against the same context under the same flag, so parsing and
        // assignment agree.
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

        boolean toConnect = data.toConnect;
        Contact contact = data.contact;
        ICDChannel icdChannel = data.icdChannel;

        // Retrieve the user object using the agent's id
        Agent allocatedRsrc = (Agent) interrupt.getResource();
        generateDebugLog(tLog, "Found available resource", taskID);
        // The agent ID is resolved to a User. If that fails, the event is cleared and -1 sends the
        // caller to pick another agent.
        User resource = icdChannel.getUser(allocatedRsrc.getID());
        if(resource == null) {
            generateDebugLog(tLog, "Could not get user object for id:"+
                allocatedRsrc.getID(), taskID);
            generateDebugLog(tLog, "Clearing interruption: " + interrupt, taskID);
            interrupt.clear();
            // Could not get user object for id, try finding another resource
            return -1;
        }

        // Set the selected agent to a step variable
        Modifiable m = data.rsrcSelectedVariable;
        // A null m means the variable was unusable while toConnect is true, because executeCSQ
        // throws in every other case; the assignment is then skipped. Converted steps and steps
        // after version 5 store the User. Older unconverted steps store the agent ID, matching the
        // String validator used at preprocess.
        if (m != null) {
            if(wfConverted || objectVersion > 5) {
                m.assign(resource, (toConnect ? exprContextWEO : exprContext));
            } else {
                m.assign(allocatedRsrc.getID(), (toConnect ? exprContextWEO : exprContext));
            }
        }

        // The handler and unavailable monitoring are registered before connect, so an agent who
        // drops out during ringing is caught. When connecting, the finally block below disables
        // monitoring again.
        ResourceUnAvailableInterruption rsrcInterruption2 =
            new ResourceUnAvailableInterruption(allocatedRsrc);

        try{
            appTask.setHandler(rsrcInterruption2, this, data);
            icdChannel.enableResourceUnAvailable();

        } catch(WFExecutionException e){
            String mesg = "An interruption handler could not set to Select a Resource";
            generateDebugLog(tLog,
                "An interruption handler could not set to Select a Resource", taskID, e);
            throw e;
        } catch(WFRuntimeException e){
            String mesg = "An interruption handler could not set to Select a Resource";
            generateDebugLog(tLog,
                "An interruption handler could not set to Select a Resource", taskID, e);
            throw new WFExecutionException(
                "An interruption handler could not set to Select a Resource", e);
        }

        // Connect every call to an available agent
        if (toConnect) {
            boolean findAnotherResource = false;
            generateDebugLog(tLog, "Connecting to resource", taskID);
            CallControlChannel callControlChannel =
                (CallControlChannel)contact.getChannel(CallControlChannel.class);
            if (callControlChannel == null) {
                String mesg = "Failed to retrieve the Call Control Channel from the Contact";
                generateDebugLog(tLog,
                    "Failed to retrieve the Call Control Channel from the Contact", taskID);
                throw new ChannelUnsupportedException(
                    "Failed to retrieve the Call Control Channel from the Contact");
            }
            // The ring time arrives in seconds from executeCSQ, and values below 1 fall back to 10
            // seconds. For example, 0 gives 10000 ms and 20 gives 20000 ms.
            int ringTimeValue = data.ringTimeValue;
            if (ringTimeValue < 1) {
                generateDebugLog(tLog, "Ringing timeout value is not a positive number: "
                    + ringTimeValue + ".  Default ringing timeout value to "
                    + DEFAULT_RING_TIME + " seconds.", taskID);
                ringTimeValue = 1000 * DEFAULT_RING_TIME;
            }
            else {
                // Convert from seconds to miliseconds.
                ringTimeValue *= 1000;
            }

            try {
                // Perform the consult transfer which is a blind transfer here. 
                // A ResourceUnAvailableInterruption may be thrown here if the 
                // rsrc becomes unavailable.
                generateDebugLog(tLog, "Performing consult xfer", taskID);
                
                // Clear the interruption and prepare for consult transfer
                generateDebugLog(tLog, "Clearing interruption: " + interrupt, taskID);
                // The availability event is cleared, and the session-cancelled marker and transfer
                // flags are reset, before connect. The wait after a failed transfer therefore sees
                // only this attempt.
                interrupt.clear();

                // Reset the marker for new thread to wait on.
                icdChannel.setProcessSessionCancelledExecuted(false);

                // Reset the transfer completion state flags.
                icdChannel.resetTransferCompletionStateFlags();

                try{
                    // connect receives the ring time in milliseconds. It may throw
                    // ResourceUnAvailableInterruption if this agent leaves during the transfer.
                    callControlChannel.connect(resource, ringTimeValue, 2);

                } catch(ResourceUnAvailableInterruption e){                           	
                    // Only the unavailable event for this agent is handled here. The channel
                    // releases the agent and the step returns output 1; events for other resources
                    // propagate.
                    if(rsrcInterruption2.matches(e)){
                        // this rsrc has been deallocated.
                        // Clean up state updated above yourself
                        icdChannel.handleResourceUnAvailable(allocatedRsrc, taskID, e, false);

                        // Returned QUEUED branch
                        return QUEUED_INDEX;
                    } else {
                        // Let hndlr at higher step handle exception
                        throw e;
                    }
                } catch(ApplicationInterruption e){
                    // Let hndlr at higher step handle exception
                    throw e;
                }
                // After a successful transfer the contact is marked handled and the handler keyed
                // by the availability event is cleared. A failure to clear is ignored because the
                // transfer has already succeeded.
                generateDebugLog(tLog, "transfer successful, return CONNECTED branch", taskID);

                // Mark the contact context as handled
                contact.getContext().setHandled();

                // The rsrc was allocated to this task successfully. The handler for the
                // available interruption is no longer needed; swallow any WFRuntimeException
                // if clearHandler fails.
                try {
                    appTask.clearHandler(interrupt);
                } catch(WFRuntimeException e){
                }

                // Returned CONNECTED branch
                return CONNECTED_INDEX;                   

            } catch (ContactInactiveException e) {
                // Call was terminated and thus cannot allocate any resources - abort wf
                // Fall thru to finally block to stop wf listening for any further interruptions
                generateDebugLog(tLog, "Consult xfer was unsuccessful because the contact has terminated.", taskID, e);
                throw e;
            } catch (ChannelUnsupportedException e) {
                // Channel is not supported so we can't use it anyways.  Abort wf
                // Fall thru to finally block to stop wf listening for any further interruptions
                generateDebugLog(tLog, "Failed to consult transfer", taskID, e);
                throw e;
            } catch (IllegalContactStateException e) {
                // Contact was not in a valid state.  Abort.
                // Fall thru to finally block to stop wf listening for any further interruptions
                generateDebugLog(tLog, "Failed to consult transfer", taskID, e);
                throw e;
            } catch (ChannelExecutionException e) {
                // Reason 8 is rethrown as fatal. Any other reason sends the step to wait for the
                // channel's cancelled-session processing and then return -1 for another agent.
                int reason = e.getReason();
                generateDebugLog(tLog, "Failed to consult transfer for this reason: " + Contact.Reason.toString(reason), taskID, e);
                if (reason == 8) {
                    // There was a fatal error in performing this step.  Abort.  
                    // Fall thru to finally block to stop wf listening for any further interruptions
                    generateDebugLog(tLog, "Fatal error in consult transfer - aborting call", taskID);
                    throw e;
                }
                else {
                    generateDebugLog(tLog, "new ICD Contact is : " +
                        icdChannel.getICDContactIDStr(), taskID);

                    // Blocks until the channel reports that cancelled-session processing has run.
                    // The marker was reset to false before connect, so this waits for the current
                    // attempt.
                    icdChannel.waitUntilProcessSessionCancelledHasExecuted();
                    // Try another agent
                    findAnotherResource = true;
                    return -1;
                }
            } catch (ApplicationException e) {
                generateDebugLog(tLog, "Failed to consult transfer", taskID, e);
                throw e;
            } finally {

                // Turn off the monitoring of the user state if the user has left not ready state.
                icdChannel.disableResourceUnAvailable();


                // findAnotherResource is true only on the retry path, which returns -1; there the
                // unavailable handler stays registered. Every other exit, including rethrown
                // exceptions, clears that handler. Monitoring is disabled on all exits from the
                // connect block.
                if(!findAnotherResource){
                    // Clean the handler for ResourceUnAvaiableInterruption because
                    // we don't want to generate WorkflowExecutionException when one is thrown
                    try {
                        generateDebugLog(tLog, "Clear handler for RsrcUnavailableInterruption", taskID);
                        appTask.clearHandler(rsrcInterruption2);
                    } catch (WFRuntimeException e) {
                        // Swallow any exception the tds might throw - that exception will
                        // only be thrown if the tds was unable to clear up the handler
                        generateDebugLog(tLog, "clearHandler threw exception", taskID, e);
                    }
                }
            }
        }
        // Returned Selected Branch
        generateDebugLog(tLog, "Connect option false, return SELECTED branch", taskID);

        // As we are not returning from the step here, we clear the interruption
        generateDebugLog(tLog, "Clearing interruption: " + interrupt, taskID);
        // In select-only mode the unavailable handler and monitoring set above stay active. Only
        // the availability event is cleared before returning output 0.
        interrupt.clear();
        return SELECTED_INDEX;
    
            }    

    
    
    //--------------------------------------------------BEGIN OF ABR Routing --------------------------------
    
    private int executeABR(WFWorkflowTask task) throws WFExecutionException {

        // Agent routing resolves the contact, its channels and the target User, then hands an
        // InterruptData to findAndHandleResourceABR. Unlike the CSQ path, it fails outright for
        // object versions below 6. Also unlike the CSQ path, a named contact variable with no
        // cached index is an error rather than a fallback to the trigger.
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        long taskID = task.getID();
        generateDebugLog(tLog, "Executing-ABR SelectResourceStep", taskID);
        
        // In case of an Error, populate this.
        String mesg = null;
        
        Contact contact = null;

        // Only do the step if wf version is > 5.
        if ( objectVersion < 6 ) {
            mesg = "Agent Based Routing is not available in this version: " +
            objectVersion + " " + task.getClass().getName();
            generateDebugLog(tLog, mesg, taskID);
            throw new WFExecutionException(mesg);         
        }
        
        // The sentinel name takes the contact from the triggering ContactApplicationTrigger. That
        // requires a WFAppTask whose trigger is a ContactApplicationTrigger.
        if (contactVarName.equals("--Triggering Contact--") ) {
            if (!(task instanceof WFAppTask)) {
                String eMsg = "Wrong task type: " + task.getClass().getName();
                generateDebugLog(tLog, eMsg, taskID);
                throw new WFExecutionException(eMsg);
            }
            ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
            if (!(trigger instanceof ContactApplicationTrigger)) {
                String eMsg = "Wrong trigger type: " + trigger.getClass().getName();
                generateDebugLog(tLog, eMsg, taskID);
                throw new WFExecutionException(eMsg);
            }
            contact = ((ContactApplicationTrigger)trigger).getContact();
        }
        else {
            if(contactVarIndex == -1) {
                mesg = "Variable, " + contactVarName + ", is not available in the workflow.";
                generateDebugLog(tLog, mesg, taskID);
                throw new WFExecutionException(mesg);          
            }
            Object obj = context.getValue(contactVarIndex);
            if (obj == null) {
                mesg = "Call object, " + contactVarName + ", is NULL.";
                generateDebugLog(tLog, mesg, taskID);
                throw new WFExecutionException(mesg);            
            }
            
            if (!(obj instanceof Contact)) {
                mesg = contactVarName + ", is not an instance of Call Contact.";
                generateDebugLog(tLog, mesg, taskID);
                throw new WFExecutionException(mesg);
            }
            contact = (Contact)obj;
        }
        
        ICDChannel icdChannel = (ICDChannel)contact.getChannel(ICDChannel.class);
        if (icdChannel == null) {
            mesg = "Failed to get the ICD Channel from the Contact";
            generateDebugLog(tLog, mesg, taskID);
            throw new ChannelUnsupportedException(mesg);
        }
    
        // The ICD contact is only checked for presence and is not used further in this method.
        CallContact icdContact = (CallContact)icdChannel.getICDContact();
        if (icdContact == null) {
            mesg = "Failed to get the ICD Contact from the ICD Channel";
            generateDebugLog(tLog, mesg, taskID);
            throw new WFExecutionException(mesg);
        }
    
        CallControlChannel callControlChannel = 
            (CallControlChannel)contact.getChannel(CallControlChannel.class);
        if (callControlChannel == null) {
            mesg = "Failed to get the Call Control Channel from the Contact";
            generateDebugLog(tLog, mesg, taskID);
            throw new ChannelUnsupportedException(mesg);
        }        
    
        WFWorkflowAppTask appTask = null;
        if (task instanceof WFWorkflowAppTask) {
            appTask = (WFWorkflowAppTask)task;

            // Evaluate the target resource of the step.
            Object obj = queuingExpr.evaluate(exprContext);
            // The target must evaluate to a User. Its ID string is what allocateResource tries to
            // reserve.
            if (!(obj instanceof User)) {
                String eMsg = "Resource is not a valid User type variable: " + obj;
                generateDebugLog(tLog, eMsg, taskID);
                throw new WFExecutionException(eMsg);
            }

            User resource = (User)obj;
            String rsrcIDStr = resource.getId();

            // Obtain the step variable which will receive the agent's user object.
            Modifiable m = (Modifiable)(rsrcSelectedVariable.getResult());
            // As in the CSQ path, a missing target variable is fatal only when toConnect is false.
            // Otherwise m stays null and the assignment is skipped later.
            if (m == null) {
                mesg = "Could not set the Resource Selected into the context because "
                    + "Resource Selected Variable: " + rsrcSelectedVariable + " is invalid";
                generateDebugLog(tLog, mesg, taskID);
                if (!toConnect)
                    throw new WFExecutionException(mesg);
            }

            // Kept in seconds and converted later. A non-Integer result, or connecting being off,
            // leaves the 10 second default.
            int ringTimeValue = DEFAULT_RING_TIME;
            if (toConnect) {
                Object rtv = ringTimeExpr.evaluate(exprContext);

                if (rtv instanceof Integer)
                    ringTimeValue = ((Integer)rtv).intValue();
            }

            // No availability handler is registered on this path. The InterruptData is attached
            // only to the unavailable handler, which routes later events back through interrupt().
            InterruptData data = new InterruptData(toConnect, toQueue, routingIndex, contact, icdChannel,
                    resource, rsrcIDStr, m, ringTimeValue);
            return findAndHandleResourceABR(appTask, data);
            
        }
        
        String eMsg = "Task is not an instance of WFWorkflowAppTask: "
            + task.getClass().getName();
        generateDebugLog(tLog, eMsg, taskID);
        throw new WFExecutionException(eMsg);
    }

    /**
     * Tries once to reserve the specific agent. Returns SELECTED when reserved without connecting
     * and CONNECTED after a successful transfer. Returns FAILED when the agent cannot be reserved,
     * leaves during ringing, or the transfer fails for a non-fatal reason; fatal errors propagate.
     * interrupt() calls this method again to retry after a non-matching unavailable event.
     */
    private int findAndHandleResourceABR(WFWorkflowAppTask appTask, InterruptData data) throws WFExecutionException {
        long taskID = appTask.getID();

        boolean toConnect = data.toConnect;
        WFContext context = appTask.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

        Contact contact = data.contact;
        ICDChannel icdChannel = data.icdChannel;
        User resource = data.resource;
        String rsrcIDStr = data.rsrcIDstr;
        
        generateDebugLog(tLog, "Trying to reserve resource: " + rsrcIDStr, taskID);
        Agent allocatedRsrc = null;
        try{
            // A null result means the agent could not be reserved, which leads straight to FAILED
            // below.
            allocatedRsrc = (Agent)icdChannel.allocateResource(rsrcIDStr);
        } catch(ApplicationTaskInactiveException e){
            // This Application Task has expired. Allow it to finish the step cleanly.
            generateDebugLog(tLog,
                "Application task has become inactive while Selecting a Resource", taskID, e);
            throw e;
    
        } catch(ApplicationInterruption e){
            // Let hndlr at higher step handle exception
            generateDebugLog(tLog,
                "ResourceAvailableInterruption's resource does not belong to requested CSQ", taskID, e);
            throw e;
        }
        
        // If the allocate resource succeeds, then the call can directly connect to the resource.
        if (allocatedRsrc != null) {
            generateDebugLog(tLog, "Successfully reserved resource: " + rsrcIDStr, taskID);

            // The User object is stored here. This path runs only for object versions 6 and later,
            // where the variable is parsed as a User.
            Modifiable m = data.rsrcSelectedVariable;
            if (m != null) {
                m.assign(resource, (toConnect ? exprContextWEO : exprContext));
            }         
            // Keyed to the reserved agent. The same InterruptData is attached so that interrupt()
            // can take the agent routing path.
            ResourceUnAvailableInterruption rsrcUnAvailInt = new ResourceUnAvailableInterruption(allocatedRsrc);

            try {
                
                appTask.setHandler(rsrcUnAvailInt, this, data);
                icdChannel.enableResourceUnAvailable();

            } catch (WFExecutionException e) {
                String mesg = "An interruption handler could not set to Select a Resource";
                generateDebugLog(tLog,
                    "An interruption handler could not set to Select a Resource", taskID, e);
                throw e;
            } catch (WFRuntimeException e) {
                String mesg = "An interruption handler could not set to Select a Resource";
                generateDebugLog(tLog,
                    "An interruption handler could not set to Select a Resource", taskID, e);
                throw new WFExecutionException(
                    "An interruption handler could not set to Select a Resource", e);
            }

            if(toConnect) {
                CallControlChannel callControlChannel =
                    (CallControlChannel)contact.getChannel(CallControlChannel.class);
                if (callControlChannel == null) {
                    String mesg = "Failed to retrieve the Call Control Channel from the Contact";
                    generateDebugLog(tLog,
                        "Failed to retrieve the Call Control Channel from the Contact", taskID);
                    throw new ChannelUnsupportedException(
                        "Failed to retrieve the Call Control Channel from the Contact");
                }
                
                // Example: a ring time of 30 seconds becomes 30000 ms, while -5 becomes the 10000
                // ms default.
                int ringTimeValue = data.ringTimeValue;
                if (ringTimeValue < 1) {
                    generateDebugLog(tLog, "Ringing timeout value is not a positive number: "
                        + ringTimeValue + ".  Default ringing timeout value to "
                        + DEFAULT_RING_TIME + " seconds.", taskID);
                    ringTimeValue = 1000 * DEFAULT_RING_TIME;
                }
                else {
                    // Convert from seconds to miliseconds.
                    ringTimeValue *= 1000;
                };

                // Set when the Fail branch is taken without clearing the handler
                boolean takeFailBranch = false;
                
                // takeFailBranch guards the finally block. The non-fatal failure path clears the
                // handler itself, so the finally block skips a second clear.
                try {
                    // Perform a blind consult transfer. 
                    generateDebugLog(tLog, "Performing consult on: " + rsrcIDStr, taskID);

                    // Reset the marker for new thread to wait on.
                    icdChannel.setProcessSessionCancelledExecuted(false);
                    
                    try{
                        callControlChannel.connect(resource, ringTimeValue, 2);

                    } catch(ResourceUnAvailableInterruption e){                           	
                        // Only an event for this agent is taken here. The agent is released and
                        // the step exits on FAILED, and the finally block clears the handler.
                        if(rsrcUnAvailInt.matches(e)){
                            // this rsrc has been deallocated, so go to the "Failed" output
                            // Clean up state updated above yourself
                            icdChannel.handleResourceUnAvailable(allocatedRsrc, taskID, e, false);
                            return FAILED_INDEX;
                        } else {
                            // Let hndlr at higher step handle exception
                            throw e;
                        }
                    }

                    // Mark the contact as handled and return the CONNECTED branch.
                    contact.getContext().setHandled();

                    generateDebugLog(tLog, "Consult xfer was successful, return Connected branch", taskID);
                    return CONNECTED_INDEX;

                } catch (ContactInactiveException e) {
                    // Following this exception, the wf should abort.
                    generateDebugLog(tLog, "Consult xfer was unsuccessful because the contact has terminated.", taskID, e);
                    throw e;
                } catch (ChannelUnsupportedException e) {
                    generateDebugLog(tLog, "Failed to consult transfer due to exception: ", taskID, e);
                    throw e;
                } catch (IllegalContactStateException e) {
                    generateDebugLog(tLog, "Failed to consult transfer", taskID, e);
                    throw e;
                } catch (ChannelExecutionException e) {

                    // Consult transfer failed; only reason 8 is treated as fatal.
                    int reason = e.getReason();
                    generateDebugLog(tLog, "Failed to consult transfer for this reason: " + Contact.Reason.toString(reason), taskID, e);
                    // Reason 8 is rethrown as fatal. Any other reason waits for the channel,
                    // clears the handler and exits on FAILED, without the retry the CSQ path
                    // makes.
                    if(reason == 8){
                        // There was a fatal error in performing this step
                        // Following this exception, the wf should abort
                        generateDebugLog(tLog, "Fatal error in consult transfer - aborting call", taskID);
                        throw e;
                    } else {
                        generateDebugLog(tLog, "new ICD Contact is : " +
                            icdChannel.getICDContactIDStr(), taskID);

                        // Waits for the cancelled-session processing whose marker was reset to
                        // false before connect.
                        icdChannel.waitUntilProcessSessionCancelledHasExecuted();

                        try {
                            generateDebugLog(tLog, "Clear handler for RsrcUnavailableInterruption", taskID);
                            appTask.clearHandler(rsrcUnAvailInt);
                        } catch (WFRuntimeException re) {
                            generateDebugLog(tLog, "clearHandler threw exception", taskID, re);
                        }

                        takeFailBranch = true;
                        return FAILED_INDEX;
                    }
                } catch (ApplicationException e){
                    generateDebugLog(tLog, "Failed to consult transfer due to exception: ", taskID, e);
                    throw e;

                } finally {
                    // Turn off the monitoring of the user state if the user has left not ready state.
                    icdChannel.disableResourceUnAvailable();

                    // Monitoring is turned off on every exit from the connect block. The handler
                    // is cleared here unless the non-fatal failure path already did so.
                    if(!takeFailBranch){
                        // Clean the handler for ResourceUnAvaiableInterruption because
                        // we don't want to generate WorkflowExecutionException when one is thrown
                        try {
                            generateDebugLog(tLog, "Clear handler for RsrcUnavailableInterruption", taskID);
                            appTask.clearHandler(rsrcUnAvailInt);
                        } catch (WFRuntimeException e) {
                            // Swallow any exception the tds might throw - that exception will
                            // only be thrown if the tds was unable to clear up the handler
                            generateDebugLog(tLog, "clearHandler threw exception", taskID, e);
                        }
                    }
                }
            }	
            // We did not have to do the consult transfer - so take the SELECTED Branch
            generateDebugLog(tLog, "Connect option false, return SELECTED branch", taskID);
            // Reached only when toConnect is false. The unavailable handler and monitoring set
            // above remain active.
            return SELECTED_INDEX;
                
        } else {
            // FAILED_BRANCH
            generateDebugLog(tLog, "Failed to reserve resource: " + rsrcIDStr, taskID);
            // The specific agent could not be reserved, so the step takes output 1, labelled
            // Failed.
            return FAILED_INDEX;
        }
    }
    
    /* (non-Javadoc)
     * @see com.cisco.app.WFAppStep#interrupt(com.cisco.app.WFWorkflowAppTask, com.cisco.app.ApplicationInterruption)
     */
    public int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruption)
    throws WFExecutionException {

        // Entry point for interruptions whose handler this step registered. The InterruptData
        // passed to setHandler comes back through getData and decides the routing path, so
        // behaviour follows the data's routingIndex rather than this instance's field.
        long taskID = task.getID();
        generateDebugLog(tLog, "Interrupting SelectResourceStep with: " + interruption, taskID);

        // Retrieve the data that was registered with the interruption handler.
        Object d = interruption.getData();
        // Anything that is not an InterruptData, including null, is rejected.
        if (d == null || !(d instanceof InterruptData)) {
            String eMsg = "Invalid interrupt data: " + d;
            generateDebugLog(tLog, eMsg, taskID);
            throw new WFExecutionException(eMsg);
        }
        InterruptData data = (InterruptData)d;
        
        // Case for Agent Based Routing....
        if (data.routingIndex == AGENT_ROUTING_INDEX) {
            generateDebugLog(tLog, "Interrupting-ABR SelectResourceStep", taskID);
            // In agent routing only unavailable events are handled; any other interruption is
            // rethrown to outer handlers.
            if (interruption instanceof ResourceUnAvailableInterruption) {
                Resource rs = data.icdChannel.getAllocatedResource();

                // Check whether the Allocated rsrc info and
                // ResourceUnAvailableInter info matches
                // This is currently being done by matching ids
                Resource interruptRs = ((ResourceUnAvailableInterruption) interruption).getResource();
                generateDebugLog(tLog, "ResourceUnAvailableInterruption. ", taskID);
                generateDebugLog(tLog, "Resource from Interruption: ID is " + (interruptRs == null ? "null" : interruptRs.getID()), taskID);
                generateDebugLog(tLog, "Resource from ICD Channel: ID and STATE is " + (rs == null ? "null" : (rs.getID() + " " + rs.getState())), taskID);
                
                // Resource IDs are compared ignoring case, and both resources must be non-null.
                // For example, IDs 'Agent1' and 'agent1' match. A match releases the agent and
                // exits on FAILED.
                if(rs != null && interruptRs != null 
                        && rs.getID().equalsIgnoreCase(interruptRs.getID())) {
                    data.icdChannel.handleResourceUnAvailable(rs, taskID, interruption, false);
                    return FAILED_INDEX;
                } else {
                    // Allocated rsrc doesnt match unavailable rsrc,
                    // clear the interruption and try to reserve the resource again
                    generateDebugLog(tLog, "ResourceUnAvailableInterruption without rsrc allocated or resources from interuption and icd channel does not match.", taskID);
                    generateDebugLog(tLog, "Clearing interruption: " + interruption, taskID);
                    interruption.clear();		
                    // A non-matching event, or one with nothing allocated, is cleared and
                    // reservation is retried. That retry can return any branch of
                    // findAndHandleResourceABR.
                    return findAndHandleResourceABR(task, data);
                }
            } else {
                // Let hndlr at higher step handle exception
                throw interruption;
            }
        } else {
            // Otherwise there can only be one other case - the CSQ Routing case....
        
            generateDebugLog(tLog, "Interrupting-CSQ SelectResourceStep", taskID);
            
            // The CSQ path accepts unavailable and available events; any other interruption is
            // rethrown.
            if (interruption instanceof ResourceUnAvailableInterruption) {
                // Check whether the Allocated rsrc info and
                // ResourceUnAvailableInter info matches
                // This is currently being done by matching Ids
                
                Resource rs = data.icdChannel.getAllocatedResource();
                Resource interruptRs = ((ResourceUnAvailableInterruption) interruption).getResource();
                generateDebugLog(tLog, "ResourceUnAvailableInterruption received. ", taskID);
                generateDebugLog(tLog, "Resource from Interruption: ID is " + (interruptRs == null ? "null" : interruptRs.getID()), taskID);
                generateDebugLog(tLog, "Resource from ICD Channel: ID and STATE is " + (rs == null ? "null" : (rs.getID() + " " + rs.getState())), taskID);
                
                // A match releases the agent and exits on output 1. Otherwise the event is cleared
                // and the code falls through to findResourceCSQ to look for an agent again.
                if(rs != null && interruptRs != null 
                        && rs.getID().equalsIgnoreCase(interruptRs.getID())) {
                    data.icdChannel.handleResourceUnAvailable(rs, taskID, interruption, true);
                    return TO_BE_QUEUED_INDEX;
                } else {
                    // Allocated rsrc doesnt match unavailable rsrc,
                    // clear the interruption
                    generateDebugLog(tLog, "ResourceUnAvailableInterruption without rsrc allocated or the resources from interruption and icd channel does not match", taskID);
                    generateDebugLog(tLog, "Clearing interruption: " + interruption, taskID);
                    interruption.clear();
                } 
            } else if (interruption instanceof ResourceAvailableInterruption) {
                // A newly available agent is handled directly. A -1 falls through to
                // findResourceCSQ, which keeps looping over events and allocation attempts.
                int branch = handleResourceCSQ(task, (ResourceAvailableInterruption)interruption, data);
                if(branch != -1) {
                    return branch;
                }
                // Otherwise use findResource below
            } else {
                // Let hndlr at higher step handle exception
                throw interruption;		
            }

            // find another resource
            return findResourceCSQ(task, data);
        }
    }

    /* (non-Javadoc)
     * @see com.cisco.app.WFAppStep#getStepProperty(com.cisco.app.WFWorkflowAppTask, int)
     */
    public Object getStepProperty(WFWorkflowAppTask task, int property) {
        // No step properties are exposed; every request yields null.
        return null;
    }

    /**
     * Reports configuration errors into the report without throwing, and each check runs
     * independently, so one report can hold several errors. The validator choices mirror
     * preprocess, so design-time checks match what runs.
     */
    public void compile(CompilationReport report) {
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

        // A named contact variable must exist in the workflow's context definition; the sentinel
        // name skips this check.
        if (!contactVarName.equals("--Triggering Contact--") && !context.contains(contactVarName)) {
            report.addCompileError("Select Resource: Invalid Call Contact Variable",
            1);
        }

        // The variable must accept a User for converted steps or versions after 5, and a String
        // otherwise, matching what handleResourceCSQ assigns.
        try {
            if(wfConverted || objectVersion > 5)
                rsrcSelectedVariable.parse((toConnect ? exprContextWEO : exprContext), getUserVarValidator());
            else
                rsrcSelectedVariable.parse((toConnect ? exprContextWEO : exprContext), getStringVarValidator());
        } catch (ExpressionException e) {
            report.addCompileError("Select Resource: Invalid resource selected variable: "
                + rsrcSelectedVariable, e, 1);
        }

        // The target is checked as a string only for CSQ routing. Any other routing string,
        // including an unrecognised one, is checked as a User.
        if (routingTypeStr.equals(CSQ_ROUTING)) {
            try {
                queuingExpr.parse(exprContext, getCSQValidator());
            } catch (ExpressionException e) {
                report.addCompileError("Select Resource: Invalid CSQ target: " + queuingExpr, e,
                1);
            }
        }
        else {
            try {
                queuingExpr.parse(exprContext, getUserValidator());
            } catch (ExpressionException e) {
                report.addCompileError("Select Resource: Invalid resource target: " + queuingExpr,
                    e, 1);
            }
        }

        // The ring time is parsed only when connecting, because execution evaluates it only then.
        if (toConnect) {
            try {
                ringTimeExpr.parse(exprContext, getIntegerValidator());
            } catch (ExpressionException e) {
                report.addCompileError("Select Resource: Invalid timeout: " + ringTimeExpr, e,
                1);
            }
        }

    }

    /**
     *  Preprocesses the step variables and expressions.
     */
    public void preprocess() throws WFPreprocessException {

        // Sets every piece of transient runtime state: the log, the contact variable index and
        // routingIndex. execute and all debug logging depend on it having run.
        tLog = Log.getLog("STEP_ICD");  

        // Resolves the named contact variable to its context index. The sentinel name keeps -1,
        // which sends both execute paths to the trigger.
        if (!contactVarName.equals("--Triggering Contact--")) {
            contactVarIndex = preprocessPublic(contactVarName);
        } else {
            contactVarIndex = -1;
        };

        // Agent based routing requires the ICD_ANY_ENTERPRISE license.
        routingIndex = routingToIndex(routingTypeStr);
        // Agent routing requires a successful license checkout. A failed checkout aborts
        // preprocess with WFStepLicensingException before any expression is preprocessed.
        if (routingIndex == AGENT_ROUTING_INDEX){
            // Get the license manager for the cluster.
            License license = Cluster.getCluster().getLicense();

            // Check for the ICD_Any_Enterprise license.
            if(!license.checkout("ICD_ANY_ENTERPRISE", false)) {
                throw new WFStepLicensingException
                ("Select Resource: Agent Based Routing is " +
                "only supported in IPCC Express Enhanced");            	
            }
        }
        
        // The expressions are preprocessed with the same validators and contexts that compile
        // uses, chosen by routingIndex and toConnect.
        WFContextDefinition myContext = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(myContext);
        ExpressionContext exprContextWEO = new WFExpressionContext(myContext, null);
        // Any failure, including a validator error, is rewrapped as WFPreprocessException with the
        // original exception as its cause.
        try {
            if(wfConverted || objectVersion > 5)
                rsrcSelectedVariable.preprocess(toConnect ? exprContextWEO : exprContext, getUserVarValidator());
            else
                rsrcSelectedVariable.preprocess(toConnect ? exprContextWEO : exprContext, getStringVarValidator());
            
            if (routingIndex == CSQ_ROUTING_INDEX) {
            	queuingExpr.preprocess(exprContext, getCSQValidator());
            } else {
            	queuingExpr.preprocess(exprContext, getUserValidator());
            }
            
            if(toConnect)
                ringTimeExpr.preprocess(exprContext, getIntegerValidator());
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }                                
    }

    /**
     * Shared by all instances and added to the current time, so two conversions in the same
     * millisecond still produce different names.
     */
    private static long vname_counter = 0L;

    /**
     * Converts steps saved with an object version below 6.
     */
    public void convert(WFConverter converter) throws IOException {
        // Steps at version 6 or later need nothing. For older steps with a non-empty target, a
        // GetUserInfoStep is inserted and handed the old variable as its user ID source, and this
        // step is pointed at a new User-typed variable.
        if (objectVersion >= 6)
            return;
        if (!queuingExpr.isEmpty()) {
            // CONNECTED_INDEX and SELECTED_INDEX are both 0, so insertion always happens at output
            // 0.
            GetUserInfoStep userInfoStep = (GetUserInfoStep)
            converter.insertAt((toConnect ? CONNECTED_INDEX : SELECTED_INDEX),
            GetUserInfoStepBeanInfo.class.getName());
            vname_counter++; // to be unique within the same VM!
            // The sum is computed before concatenation. For example, with the counter at 3 and a
            // clock reading of 1000, the name is '_TmpRsrc1003'.
            String vname = RESOURCE_SELECTED_AUTO_CONVERT_VARIABLE_NAME + (System.currentTimeMillis()+vname_counter);
            userInfoStep.setUserVarName(vname);
            converter.addVarExpr(vname, User.class.getName());
            // The original variable expression moves to the inserted step, and this step's
            // variable becomes the newly declared User variable.
            TextExpression resourceIDVar = rsrcSelectedVariable;
            rsrcSelectedVariable = new TextExpression(vname);
            userInfoStep.setUserIdVariable(resourceIDVar);
            // wfConverted is transient, so it marks the conversion only within this loaded
            // instance. It makes compile, preprocess and handleResourceCSQ treat the variable as a
            // User.
            wfConverted = true;
        }
    }

    /**
     * A changed name takes effect at execution only after preprocess recomputes contactVarIndex.
     */
    public void setContactVarName(String varName) {
        contactVarName = varName;
    }

    public String getContactVarName() {
        return contactVarName;
    }

    /**
     * The first label depends on toConnect alone, and the second on routing mode and then toQueue.
     * For example, CSQ routing with both flags false gives 'Selected' and 'To Be Queued', while
     * agent routing with toConnect true gives 'Connected' and 'Failed'.
     */
    protected void setOutputLabels() {

        String firstOutput = toConnect ? CONNECTED_LABEL : SELECTED_LABEL;

        String secondOutput;
        if(routingTypeStr.equalsIgnoreCase(AGENT_ROUTING)) 
            secondOutput = FAILED_LABEL;
        else
            secondOutput = toQueue ? QUEUED_LABEL : TO_BE_QUEUED_LABEL;

        // Exactly two outputs: the first label goes to index 0 and the second to index 1.
        setNumberOfOutputPoints(2);

        setOutputLabelAt(SELECTED_INDEX, firstOutput);
        setOutputLabelAt(TO_BE_QUEUED_INDEX, secondOutput);
    }

    /**
     * Example: for CSQ routing with the sentinel contact name, the text is 'Select Resource
     * (--Triggering Contact-- from ' followed by the target expression and ')'. Agent routing uses
     * ', ' instead of ' from '.
     */
    @Override
    public String getDescription() {
        if (queuingExpr.isEmpty()) {
            return super.getDescription();
        }
        StringBuffer desc = new StringBuffer("Select Resource");
        desc.append(" (").append(contactVarName);
        if (routingTypeStr.equals(CSQ_ROUTING)) {
            desc.append(" from ");
        } else {
            desc.append(", ");
        }
        desc.append(queuingExpr).append(")");
        return desc.toString();
    }

    /**
     * The choices for routingTypeStr, in the same order as the index constants: CSQ at 0 and agent
     * at 1.
     */
    protected static String[] RoutingTypes = {CSQ_ROUTING, AGENT_ROUTING};

    private final static int CSQ_ROUTING_INDEX = 0;
    private final static int AGENT_ROUTING_INDEX = 1;
    /**
     * Exact, case-sensitive match. Any other string gives -1, which execute and interrupt treat as
     * CSQ routing.
     */
    private static int routingToIndex(String type) {
        if (type.equals(CSQ_ROUTING))
            return CSQ_ROUTING_INDEX;
        else if (type.equals(AGENT_ROUTING))
            return AGENT_ROUTING_INDEX;
        else return -1;
    }
    /**
     * The persisted routing mode. Readers for versions 1 to 5 always restore it as CSQ routing.
     */
    protected String routingTypeStr = CSQ_ROUTING;

    /**
     * True only after convert() rewrote this instance in memory. It is not persisted, because
     * writeObject omits it.
     */
    private transient boolean wfConverted = false;

    /**
     * Logging functions
     */
    private transient Log tLog;

    /**
     * Builds the message only when DEBUG is enabled, avoiding string concatenation otherwise. The
     * log passed in must be non-null.
     */
    private final void generateDebugLog(Log tLog, String debugMsg, long taskID) {
        if (tLog.isEnabled(DEBUG))
            tLog.debug("Task:" + taskID + " SelectResourceStep: " + debugMsg);
    }

    /**
     * Same as above, with the exception's string form appended to the message.
     */
    private final void generateDebugLog(Log tLog, String debugMsg, long taskID, Exception e) {
        if (tLog.isEnabled(DEBUG))
            tLog.debug("Task:" + taskID + " SelectResourceStep: "+ debugMsg +
            ".  Exception occured: " + e);
    }

    /** Custom Serialization **/
    static final String STEP_NAME = "Select Resource";
    /**
     * Written as the first long of every serialized step. readObject compares the stored value
     * against it to choose a reader.
     */
    private static final long CURRENT_VERSION = 7L;

    /**
     * Holds the version read from the stream, or CURRENT_VERSION for new instances. convert,
     * compile, preprocess, handleResourceCSQ and executeABR branch on whether it is below 6.
     */
    transient long objectVersion = CURRENT_VERSION;

    /**
     * Reads the version long first, then either the current layout or an older one through
     * readObjectIncompatibleVersion.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        objectVersion = in.readLong();
        if (objectVersion != getVersionID()) {	
            readObjectIncompatibleVersion(objectVersion, in);
        }
        else {
            readObjectCurrentVersion(in);
        }
    }

    /**
     * Always writes the current layout, so a step read from an older version is saved back in the
     * version 7 layout.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private long getVersionID() {
        //Changes to the Object must follow reverse linear order.
        //ie. No changes in middle
        //If making a change for a particular version do so at the end of
        //readObject() and write object for that version, and increment the
        //version number in this method
        return CURRENT_VERSION;
    }

    /**
     * The field order must match writeObjectCurrentVersion exactly, or every later field is read
     * from the wrong position.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws 
    IOException, ClassNotFoundException {
        contactVarName = (String)stream.readObject();
        rsrcSelectedVariable = (TextExpression)stream.readObject();
        toQueue = stream.readBoolean();
        toConnect = stream.readBoolean();
        ringTimeExpr = (TextExpression)stream.readObject();
        queuingExpr = (TextExpression)stream.readObject();
        routingTypeStr = (String)stream.readObject();
    }

    /**
     * Differs from the current layout only in storing the resource variable as a plain String.
     * Null strings and expressions are replaced by defaults.
     */
    private void readObjectVersionSix(ObjectInputStream stream) throws
    IOException, ClassNotFoundException {
        contactVarName = (String)stream.readObject();
        String rsrcSelectedVar = (String)stream.readObject();
        if (rsrcSelectedVar != null) rsrcSelectedVariable = new TextExpression(rsrcSelectedVar);
        else rsrcSelectedVariable = new TextExpression("");
        toQueue = stream.readBoolean();
        toConnect = stream.readBoolean();
        ringTimeExpr = (TextExpression)stream.readObject();
        if (ringTimeExpr == null) ringTimeExpr = new TextExpression(Integer.toString(DEFAULT_RING_TIME));
        queuingExpr = (TextExpression)stream.readObject();
        if (queuingExpr == null) queuingExpr = new TextExpression("");
        routingTypeStr = (String)stream.readObject();
    }

    /**
     * Same as version six except that no routing type is stored, so CSQ routing is assumed.
     */
    private void readObjectVersionFive(ObjectInputStream stream) throws
    IOException, ClassNotFoundException {
        contactVarName = (String)stream.readObject();
        String rsrcSelectedVar = (String)stream.readObject();
        if (rsrcSelectedVar != null) rsrcSelectedVariable = new TextExpression(rsrcSelectedVar);
        else rsrcSelectedVariable = new TextExpression("");
        toQueue = stream.readBoolean();
        toConnect = stream.readBoolean();
        ringTimeExpr = (TextExpression)stream.readObject();
        if (ringTimeExpr == null) ringTimeExpr = new TextExpression(Integer.toString(DEFAULT_RING_TIME));
        queuingExpr = (TextExpression)stream.readObject();
        if (queuingExpr == null) queuingExpr = new TextExpression("");
        routingTypeStr = CSQ_ROUTING;
    }

    /**
     * The ring time and CSQ target are stored as formula strings, ring time first in the stream. A
     * null formula becomes the default ring time or an empty target.
     */
    private void readObjectVersionFour(ObjectInputStream stream) throws
    IOException, ClassNotFoundException {
        contactVarName = (String)stream.readObject();
        String rsrcSelectedVar = (String)stream.readObject();
        if (rsrcSelectedVar != null) rsrcSelectedVariable = new TextExpression(rsrcSelectedVar);
        else rsrcSelectedVariable = new TextExpression("");
        toQueue = stream.readBoolean();
        toConnect = stream.readBoolean();
        String ringTimeFormula = (String)stream.readObject();
        String csqFormula = (String)stream.readObject();
        if (csqFormula != null) {
            queuingExpr = new TextExpression(csqFormula);
        } else {
            queuingExpr = new TextExpression("");
        }
        if (ringTimeFormula != null) {
            ringTimeExpr = new TextExpression(ringTimeFormula);
        } else {
            ringTimeExpr = new TextExpression(Integer.toString(DEFAULT_RING_TIME));
        }
        routingTypeStr = CSQ_ROUTING;
    }

    /**
     * Reads and discards the older contact, boolean, label and int fields. The CSQ target comes
     * from the esd variable or the esd name, depending on useEsdVar; for example, useEsdVar true
     * with esdVar 'q' gives queuingExpr 'q'.
     */
    private void readObjectVersionThree(ObjectInputStream stream) throws
    IOException, ClassNotFoundException {
        contactVarName = (String)stream.readObject();
        String rsrcSelectedVar = (String)stream.readObject();
        if (rsrcSelectedVar != null) rsrcSelectedVariable = new TextExpression(rsrcSelectedVar);
        else rsrcSelectedVariable = new TextExpression("");
        String contactVar = (String)stream.readObject();
        String esdVar = (String)stream.readObject();
        String esdName = (String)stream.readObject();
        boolean useEsdVar = stream.readBoolean();
        toQueue = stream.readBoolean();
        toConnect = stream.readBoolean();
        stream.readBoolean();
        String labelName = (String)stream.readObject();
        stream.readInt();
        String ringTimeFormula = (String)stream.readObject();
        String csqFormula = (useEsdVar ? esdVar : esdName);
        if (csqFormula != null) {
            queuingExpr = new TextExpression(csqFormula);
        } else {
            queuingExpr = new TextExpression("");
        }
        if (ringTimeFormula != null) {
            ringTimeExpr = new TextExpression(ringTimeFormula);
        } else {
            ringTimeExpr = new TextExpression(Integer.toString(DEFAULT_RING_TIME));
        }
        routingTypeStr = CSQ_ROUTING;
    }

    /**
     * Same layout as version three but without the leading contact variable name, so the
     * triggering contact sentinel is used.
     */
    private void readObjectVersionTwo(ObjectInputStream stream) throws
    IOException, ClassNotFoundException {
        contactVarName = "--Triggering Contact--";
        String rsrcSelectedVar = (String)stream.readObject();
        if (rsrcSelectedVar != null) rsrcSelectedVariable = new TextExpression(rsrcSelectedVar);
        else rsrcSelectedVariable = new TextExpression("");
        String contactVar = (String)stream.readObject();
        String esdVar = (String)stream.readObject();
        String esdName = (String)stream.readObject();
        boolean useEsdVar = stream.readBoolean();
        toQueue = stream.readBoolean();
        toConnect = stream.readBoolean();
        stream.readBoolean();
        String labelName = (String)stream.readObject();
        stream.readInt();
        String ringTimeFormula = (String)stream.readObject();
        String csqFormula = (useEsdVar ? esdVar : esdName);
        if (csqFormula != null) {
            queuingExpr = new TextExpression(csqFormula);
        } else {
            queuingExpr = new TextExpression("");
        }
        if (ringTimeFormula != null) {
            ringTimeExpr = new TextExpression(ringTimeFormula);
        } else {
            ringTimeExpr = new TextExpression(Integer.toString(DEFAULT_RING_TIME));
        }
        routingTypeStr = CSQ_ROUTING;
    }

    /**
     * Like version two but without a ring time in the stream.
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws
    IOException, ClassNotFoundException {
        contactVarName = "--Triggering Contact--";
        String rsrcSelectedVar = (String)stream.readObject();
        if (rsrcSelectedVar != null) rsrcSelectedVariable = new TextExpression(rsrcSelectedVar);
        else rsrcSelectedVariable = new TextExpression("");
        String contactVar = (String)stream.readObject();
        String esdVar = (String)stream.readObject();
        String esdName = (String)stream.readObject();
        boolean useEsdVar = stream.readBoolean();
        toQueue = stream.readBoolean();
        toConnect = stream.readBoolean();
        stream.readBoolean();
        String labelName = (String)stream.readObject();
        stream.readInt();
        String csqFormula = (useEsdVar ? esdVar : esdName);
        if (csqFormula != null) {
            queuingExpr = new TextExpression(csqFormula);
        } else {
            queuingExpr = new TextExpression("");
        }
        // Give it a default if it did not exist before.
        ringTimeExpr = new TextExpression("12");
        routingTypeStr = CSQ_ROUTING;
    }

    /**
     * Writes the fields in the order readObjectCurrentVersion reads them; the expression fields
     * are written as whole objects.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
        stream.writeObject(contactVarName);
        stream.writeObject(rsrcSelectedVariable);
        stream.writeBoolean(toQueue);
        stream.writeBoolean(toConnect);
        stream.writeObject(ringTimeExpr);
        stream.writeObject(queuingExpr);
        stream.writeObject(routingTypeStr);
    }

    /**
     * For versions 1 to 5, reading at design time through a stream that is not a WFObjectInput,
     * with a non-empty target, throws WFConversionNeededException after the fields are read. Other
     * reads proceed. Version 6 has no conversion check.
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws
    IOException, ClassNotFoundException {
        switch ((int)versionID) {
            case 1:
                readObjectVersionOne(stream);
                if(Beans.isDesignTime() && !(stream instanceof WFObjectInput) &&
                        !queuingExpr.isEmpty())
                    throw new WFConversionNeededException("Conversion is needed for: " +
                    STEP_NAME);
                break;
            case 2:
                readObjectVersionTwo(stream);
                if(Beans.isDesignTime() && !(stream instanceof WFObjectInput) &&
                        !queuingExpr.isEmpty())
                    throw new WFConversionNeededException("Conversion is needed for: " +
                    STEP_NAME);
                break;
            case 3:
                readObjectVersionThree(stream);
                if(Beans.isDesignTime() && !(stream instanceof WFObjectInput) &&
                        !queuingExpr.isEmpty())
                    throw new WFConversionNeededException("Conversion is needed for: " +
                    STEP_NAME);
                break;
            case 4:
                readObjectVersionFour(stream);
                if(Beans.isDesignTime() && !(stream instanceof WFObjectInput) &&
                        !queuingExpr.isEmpty())
                    throw new WFConversionNeededException("Conversion is needed for: " +
                    STEP_NAME);
                break;
            case 5:
                readObjectVersionFive(stream);
                if(Beans.isDesignTime() && !(stream instanceof WFObjectInput) &&
                        !queuingExpr.isEmpty())
                    throw new WFConversionNeededException("Conversion is needed for: " +
                    STEP_NAME);
                break;
            case 6:
                readObjectVersionSix(stream);
                break;
        }
    }

    /**
     * @return Returns the ring time expression.
     */
    public TextExpression getRingTimeExpr() {
        return ringTimeExpr;
    }

    /**
     * @param _expr The ring time expression to set.
     */
    public void setRingTimeExpr(TextExpression _expr) {
        // Stores the reference as given. A new expression is parsed only by the next compile or
        // preprocess.
        this.ringTimeExpr = _expr;
    }

    public TextExpression getQueuingExpr() {
        return queuingExpr;
    }

    public void setQueuingExpr(TextExpression queuingExpr) {
        // Stores the reference as given. The new target is validated only when compile or
        // preprocess runs.
        this.queuingExpr = queuingExpr;
    }

    public TextExpression getRsrcSelectedVariable() {
        return rsrcSelectedVariable;
    }

    public void setRsrcSelectedVariable(TextExpression var) {
        // Stores the reference as given. compile and preprocess decide whether it must hold a User
        // or a String.
        this.rsrcSelectedVariable = var;
    }

}
