package com.cisco.wf.steps.iaq;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoException;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A workflow step to set the priority of a queued call contact.
 */
public class SetPriorityStep extends CoreIAQStep implements Mnemonics, Constants, LogLevels
{
    /**
     * Must stay fixed so existing saved steps keep deserializing; format changes are tracked by
     * CURRENT_VERSION and getVersionID() instead.
     */
    final static long serialVersionUID = 3093206520092240601L ;
    
    final static String STEP_NAME = "Set Priority";
    
    private static ExpressionValidator integerValidator = null;
    static ExpressionValidator getIntegerValidator()
   { 
       // Created on first use and then shared by every step and by the customizer's expression
       // panel; it requires expressions to yield an Integer.
       return (integerValidator == null)?(integerValidator = new ExpressionValidator(Integer.class, false, false)):integerValidator; 
   }

    /**
     * The current serialization format version of this step.
     */
    private final static long CURRENT_VERSION = 3;

    /**
     * The priority action to assign the priority - default
     */
    protected final static int ASSIGN_PRIORITY = 0;

    /**
     * The priority action to increase the priority by a value
     */
    protected final static int INCREASE_BY = 1;

    /**
     * The priority action to decrease the priority by a value
     */
    protected final static int DECREASE_BY = 2;
    
    /**
     * The operations list
     */
    final static String[] PRIORITY_OPS = {"Assign", "Increase", "Decrease"};
    
    /**
     * The vetoer that limits the priority value to the specified range and
     * expected type.
     */
    private IntegerExpressionVetoer vetoer = new IntegerExpressionVetoer(0, 10, false);
    
    /**
     * Gets the vetoer that limits the priority performed to the
     * specified range and expected type.
     * @return the vetoer.
     */
    IntegerExpressionVetoer getVetoer()
    {
    	// The customizer changes the maximum on this same instance, so a change there affects the
    	// step at once, before canClose() stores anything.
    	return vetoer;
    }
    /**
     * The index of the priority operation to be used for the priority operation.
     */
    protected int globalGroupSelected = 0;
 
    /**
     * The name of the variable holding the contact object.
     */
    protected String contactVarName = "--Triggering Contact--";

    /**
     * The context index of the variable holding the contact object.
     * This field is set to -1 if we are using the triggering contact.
     * This field is transient and is set in preprocess().
     */
    private transient int contactVarIndex = -1;

    /**
     * The formula used to assign priority for a call contact.
     */
    protected TextExpression assignPriorityExpr = new TextExpression("");
    
    /**
     * The Logging Utils used by the Interpreter at runtime.
     */
    private transient Log tLog;

    /**
     * Constructor.
     * Specifies the number of output points for this step set to 1.
     */
    public SetPriorityStep()
    {
        // A single output point, so execute() always returns edge 0.
        setNumberOfOutputPoints(1);
        // Registering the vetoer here makes the 0..10 range apply whenever the default expression
        // is evaluated.
        assignPriorityExpr.addVetoer(vetoer);
    }

    /**
     * Execute the step.
     * This updates the priority of a call in an ACD queue.
     * @param task The task.
     * @return The next edge index.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        // tLog is set only in preprocess(), so execute() relies on preprocess() having run first.
        getContainer();
        WFContext context = task.getContext();
        if (context == null) {
            String msg = "Failed to access context";
            if (tLog.isEnabled(DEBUG)) {
                tLog.debug(msg);
            }
            throw new WFExecutionException(msg);
        }

        ExpressionContext exprContext = new WFExpressionContext(context);

        // Get the contact object. It will either be a triggered contact (CallContact)
        // or a variable holding a contact object (CallContact).
        Contact contact = null;

        // A variable is read only when preprocess() resolved an index and the name is not the
        // triggering-contact marker; in every other case the contact comes from the trigger.
        if ((contactVarIndex != -1) && !contactVarName.equals("--Triggering Contact--")) {
            // Get the contact object from the variable.
            Object obj = context.getValue(contactVarIndex);
            // An unset variable fails the step rather than falling back to the triggering contact.
            if (obj == null) {
                String msg = " SetPriorityStep: Contact object, " + contactVarName + ", is NULL.";
                if (tLog.isEnabled(DEBUG)) {
                    tLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }
            if (!(obj instanceof Contact)) {
                String msg = " SetPriorityStep: " + contactVarName + ", is not an instance of Call Contact.";
                if (tLog.isEnabled(DEBUG)) {
                    tLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }

            contact = (Contact)obj;
        } else {
            // Get the contact object from the trigger.
            if (!(task instanceof WFAppTask)) {
                String msg = "Task:" + task.getID() + " SetPriorityStep: Wrong task type" + task.getClass().getName();
                if (tLog.isEnabled(DEBUG)) {
                    tLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }

            // Only application tasks carry a trigger, and only a contact trigger carries a
            // contact.
            ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
            if (!(trigger instanceof ContactApplicationTrigger)) {
                String msg = "Task:" + task.getID() + " SetPriorityStep: Wrong trigger type" + trigger.getClass().getName();
                if (tLog.isEnabled(DEBUG)) {
                    tLog.debug(msg);
                }
                throw new WFExecutionException(msg);
            }
            contact = ((ContactApplicationTrigger)trigger).getContact();
        }

        // A contact without an ICD channel cannot be re-prioritised, so the step stops with a
        // channel error instead of a workflow error.
        ICDChannel icdChannel = (ICDChannel)contact.getChannel(ICDChannel.class);
	if (icdChannel == null) { 
  	    String msg = "failed to get ICDChannel from the contact";
        if (tLog.isEnabled(DEBUG)) {
            tLog.debug(msg);
        }
	    throw new ChannelUnsupportedException(msg);
	}
        // Get value of assign priority expression and default to one
        // if null.

        Integer priorityValue = null;
        try {
            // A registered vetoer may reject the result. The catch then uses the result carried by
            // the exception instead of failing the step.
            priorityValue = (Integer)assignPriorityExpr.evaluate(exprContext);
        } catch (ExpressionVetoException vex) {
	    // Use vetoed value which should have placed limits on the value
	    priorityValue = (Integer)vex.getResult();
        }
        // A null result, e.g. from an expression that yields no value, falls back to priority 1.
        int prio = 1;
        if (priorityValue != null) {
            prio = priorityValue.intValue();
        } else if (tLog.isEnabled(DEBUG)) {
            tLog.debug("invalid null priority - setting priority to default value of 1");
        }

        // Any value other than 0 or 1 is treated as decrease, including an old ID that the legacy
        // readers left unconverted.
        if (globalGroupSelected == ASSIGN_PRIORITY) {
            if (tLog.isEnabled(DEBUG)) {
                tLog.debug("Task:" + task.getID() + " SetPriorityStep: " + "calling contact.setContactPriority(" + prio + ")");
            }
            icdChannel.setContactPriority(prio);
        } else if (globalGroupSelected == INCREASE_BY) {
            if (tLog.isEnabled(DEBUG)) {
                tLog.debug("Task:" + task.getID() + " SetPriorityStep: " + "calling contact.increaseContactPriority(" + prio + ")");
            }
            icdChannel.increaseContactPriority(prio);
        } else {
            if (tLog.isEnabled(DEBUG)) {
                tLog.debug("Task:" + task.getID() + " SetPriorityStep: " + "calling contact.decreaseContactPriority(" + prio + ")");
            }
            icdChannel.decreaseContactPriority(prio);
        }

        // The only output edge.
        return 0;
    }
    
    /**
     * Preprocess the step.
     *
     * @throws WFPreprocessException if an error occurs.
     */
    public void preprocess() throws WFPreprocessException
    {
        // Get the log Util
        this.tLog = Log.getLog("STEP_ICD");

        // Preprocess the contact variable, if one is used.
        if (!contactVarName.equals("--Triggering Contact--")) {
           // The name is resolved to a context index once, and execute() reads the variable by
           // that index.
           contactVarIndex = preprocessPublic(contactVarName);
        } else {
           // -1 tells execute() to take the contact from the trigger.
           contactVarIndex = -1;
        }

        // Get the context for expression
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Preprocess expressions.
        try {
            // Any failure is rewrapped with the step name so the preprocess error identifies this
            // step.
            assignPriorityExpr.preprocess(exprContext, getIntegerValidator());
        } catch (Exception e) {
            throw new WFPreprocessException("Set Priority: " + e.getMessage(), e);
        }
    }


   	/**
   	 * Return a description of the step with useful parameter information.
   	 * @return A human-friendly representation of this step.
   	 */
    public String getDescription()
    {
    	// An empty expression shows the generic description, not one with parameters.
    	if (assignPriorityExpr.isEmpty())
    		return super.getDescription();
    	// globalGroupSelected indexes PRIORITY_OPS, so it must be 0..2.
    	return "Set Priority (" +
              contactVarName + ", " +
              PRIORITY_OPS[this.globalGroupSelected] + ": " +
              assignPriorityExpr + ")";
    }
    
    /**
     * Compile the step.
     * @param report The compilation report.
     */
    public void compile(CompilationReport report)
    {
        // Get the context
        WFWorkflow container = getContainer();
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Compile the contact variable if it is not the "--Triggering Contact--"
        if (!contactVarName.equals("--Triggering Contact--") &&
            !context.contains(contactVarName)) {
           // Reporting an undefined variable does not stop the expression check below, so both
           // errors can appear in one report.
           report.addCompileError(STEP_NAME + ": Variable '" + contactVarName + "' is not defined", 1);
        }
        try {
            // parse() checks the expression against the design-time context definition; the
            // runtime preprocess happens later.
            assignPriorityExpr.parse(exprContext, getIntegerValidator());
        } catch (ExpressionException e) {
            report.addCompileError(STEP_NAME + ": Invalid " + PRIORITY_OPS[this.globalGroupSelected].toLowerCase() + " priority value: " + assignPriorityExpr, e, 1);
        }
    }


    /**
     * Read an instance of the step from a stream.
     *
     * It is very important that the data members are read in the same order as they
     * are written.
     *
     * @param in The input stream.
     * @exception IOException An error occurred.
     * @exception ClassNotFoundException A class was not found.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Read in the version number. If it equals the getVersionID() return value
        // the current format is used; otherwise an older format is converted.
        long objectVersion = in.readLong();

        // If the version is the current one,
        // then read them in the same order as "writeObject".
        if (objectVersion == getVersionID()) {
            // Only the current format is read directly; an older version number goes to the
            // converters.
            readObjectCurrentVersion(in);
        } else {
            // This path also handles any version number that is neither current nor known.
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Write this step to an output stream.
     *
     * It is very important that the data members are written in the same order as they
     * are read in.
     *
     * @param out The output stream.
     * @exception IOException An error occurred.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
	// When writing out the version number we write out the current version. 
        out.writeLong(getVersionID());

        // Steps are always written in the current format; older formats are only ever read.
        writeObjectCurrentVersion(out);
    }

    /**
     * Get the version ID of this class for object reading/writing.
     * @return the version ID of this class for object reading/writing.
     */
    private long getVersionID()
    {
        // If writeObjectCurrentVersion changes, raise this value and add a reader for the previous
        // number to readObjectIncompatibleVersion.
        return CURRENT_VERSION;
    }

    /**
     * Write out the object state, in current version format.
     * @param out The output stream.
     * @exception IOException An error occurred.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream out) throws IOException
    {
        // Must match readObjectCurrentVersion field for field and in order. If the expression
        // holds this same vetoer, the stream keeps them one shared instance.
        out.writeObject(contactVarName);
        out.writeObject(assignPriorityExpr);
        out.writeObject(vetoer);
        out.writeInt(globalGroupSelected);
    }

    /**
     * Read in the object state in current version format.
     * @param in The input stream.
     * @exception IOException An error occurred.
     * @exception ClassNotFoundException A class was not found.
     */
    private void readObjectCurrentVersion(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Same order as writeObjectCurrentVersion.
        contactVarName = (String)in.readObject();
        assignPriorityExpr = (TextExpression)in.readObject();
        vetoer = (IntegerExpressionVetoer)in.readObject();
        globalGroupSelected = in.readInt();
    }

    /**
     * Read in the object state in a modified form of version two format.
     * @param in The input stream.
     * @exception IOException An error occurred.
     * @exception ClassNotFoundException A class was not found.
     */
    private void readObjectVersionTwo(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Version two stored the expression object itself.
        contactVarName = (String)in.readObject();
        assignPriorityExpr = (TextExpression)in.readObject();

        // skip
        in.readObject();
        int increaseBy = in.readInt();
        int decreaseBy = in.readInt();
        // Old IDs 1, 4 and 5 become assign, increase and decrease; any other value stays
        // unchanged.
        globalGroupSelected = in.readInt();
        
        // Convert old ID values to the new values:
        if (globalGroupSelected == 1) globalGroupSelected =  ASSIGN_PRIORITY; else 
        if (globalGroupSelected == 4) globalGroupSelected =  INCREASE_BY; else 
        if (globalGroupSelected == 5) globalGroupSelected =  DECREASE_BY;

        // skip
        in.readInt();
        
        // Assign keeps the stored expression but drops its old vetoers, so only the vetoer added
        // below applies.
        if (globalGroupSelected == 0){
            assignPriorityExpr.removeAllVetoers();
        }else if(globalGroupSelected == 1) {
            // Increase and decrease become constant expressions built from the stored amount, e.g.
            // increaseBy 3 gives "3".
            assignPriorityExpr = new TextExpression(String.valueOf(increaseBy));
        }else {
            assignPriorityExpr = new TextExpression(String.valueOf(decreaseBy));
        }

        // The maximum is 10 for assign and 9 for increase or decrease, the same limits the
        // customizer sets.
        vetoer = new IntegerExpressionVetoer(0, (globalGroupSelected == 0)?10:9, false);
        assignPriorityExpr.addVetoer(vetoer);
    }

    /**
     * Read in the object state in a modified form of version one format.
     * @param in The input stream.
     * @exception IOException An error occurred.
     * @exception ClassNotFoundException A class was not found.
     */
    private void readObjectVersionOne(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        contactVarName = (String)in.readObject();
        // Version one stored the assign formula as a plain String, which may be null; null becomes
        // an empty expression.
        String assignPriorityFormula = (String) in.readObject();
        
        // skip
        in.readObject();
        int increaseBy = in.readInt();
        int decreaseBy = in.readInt();
        globalGroupSelected = in.readInt();
        
        // Convert old ID values to the new values:
        if (globalGroupSelected == 1) globalGroupSelected =  ASSIGN_PRIORITY; else 
        if (globalGroupSelected == 4) globalGroupSelected =  INCREASE_BY; else 
        if (globalGroupSelected == 5) globalGroupSelected =  DECREASE_BY;

        // skip
        in.readInt();

        if (globalGroupSelected == 0){
            if ( assignPriorityFormula != null){
                assignPriorityExpr = new TextExpression(assignPriorityFormula);
            }
            else {
                assignPriorityExpr = new TextExpression(""); 
            }
        }else if(globalGroupSelected == 1) {
            assignPriorityExpr = new TextExpression(String.valueOf(increaseBy));
        }else {
            assignPriorityExpr = new TextExpression(String.valueOf(decreaseBy));
        }

        vetoer = new IntegerExpressionVetoer(0, (globalGroupSelected == 0)?10:9, false);
        assignPriorityExpr.addVetoer(vetoer);
    }

    /**
     * Read in the object state in an incompatible version format.
     * Version 1 through 2.
     * @param versionID The version ID read from the stream.
     * @param in The input stream.
     * @exception IOException An error occurred.
     * @exception ClassNotFoundException A class was not found.
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The version is cast to int. Values other than 1 or 2 match no case and read nothing
        // further from the stream.
        switch ((int)versionID) {
          case 1:
                readObjectVersionOne(in);
                break;
          case 2:
                readObjectVersionTwo(in);
                break;
        }
    }

    /**
     * The given expression replaces the stored one as it is. The step's vetoer is added only by
     * the constructor and the legacy readers.
     */
    public void setAssignPriorityExpr(TextExpression assingpriorityexpr)
    {
        this.assignPriorityExpr = assingpriorityexpr;
    }

    public TextExpression getAssignPriorityExpr()
    {
        return assignPriorityExpr;
    }

}
