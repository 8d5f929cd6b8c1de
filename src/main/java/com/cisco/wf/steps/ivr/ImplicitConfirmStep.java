/*
 * Runs an implicit-confirmation dialog on a contact's dialog channel and leaves by exit 1 (Yes) or
 * exit 0 (No). The step's settings are an initial prompt and a timeout in seconds, both held as
 * text expressions, plus the name of the contact variable and two dialog flags. preprocess must
 * run before execute or getStepProperty, because it creates the log and resolves the contact
 * variable's index, and it also prepares both expressions. compile parses the same expressions at
 * design time with the same shared validators. Serialization writes a long version followed by the
 * fields, and reading dispatches on that version to readers for older stream layouts.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppStep;
import com.cisco.app.WFAppTask;
import com.cisco.app.WFWorkflowAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.ImplicitConfirmDialog;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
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
 * Exit 0 is labelled No and exit 1 Yes; the three dialog outcomes map onto these two exits in
 * execute.
 */
public class ImplicitConfirmStep extends CoreIVRStep
    implements Mnemonics, Constants, LogLevels, WFAppStep
{
    /**
     * Created on the first call and then shared by every instance of this step, including the
     * expressions built in setTimeout.
     */
    static ExpressionVetoer getTimeoutVetoer() {
        if (timeoutVetoer == null)
            timeoutVetoer = new IntegerExpressionVetoer(1, 10, false);
        return timeoutVetoer;
    }
    static private ExpressionVetoer timeoutVetoer = null;

    /**
     * The encoder is built for Playable because execute casts the evaluated prompt to Playable.
     */
    static ExpressionValidator getPromptValidator() {
        if (promptValidator == null)
            promptValidator = new ExpressionValidator(new ExpressionEncoder(Playable.class), true);
        return promptValidator;
    }
    static private ExpressionValidator promptValidator = null;

    /**
     * Used for the timeout, whose evaluated value must be an Integer or execute throws.
     */
    static ExpressionValidator getIntegerValidator() {
        if (integerValidator == null)
            integerValidator = new ExpressionValidator(Integer.class, false, false);
        return integerValidator;
    }
    static private ExpressionValidator integerValidator = null;

	private static final long serialVersionUID = -1L;


	static final String STEP_NAME = "Implicit Confirmation";
	// Facility name
    static final String   SUBFACILITYNAME = "STEP_IMPLICITCONFIRM";

    /**
     * These labels match the strings set on the exits in the constructor.
     */
    static final String STEP_CONNECTION_0 = "No";
    static final String STEP_CONNECTION_1 = "Yes";
    /** Connection Id for output connection if the reply was 'No'.
      */
    static final int STEP_CONNECTION_NO = 0;
    /**
     * Equal to the Yes exit index, so a dialog timeout leaves through the same exit as a
     * confirmation.
     */
    static final int STEP_CONNECTION_TIMEOUT = 1;

    /** Name of the type of the parameter
      */
    private String strTypeName = null;

    /**
     * Transient and only set in preprocess, so it is null after construction or deserialization
     * until preprocess runs.
     */
    private transient Log tLog;

    // Timeout value
    private TextExpression timeoutExpr = new TextExpression("2");

    // This specifies the name of the variable that refers to the Contact.
    // It is "--Triggering Contact--" to use the application trigger Contact.
    private String contactVarName = "--Triggering Contact--";
    /**
     * -1 means the triggering contact is used; it is not serialized and is recomputed by
     * preprocess.
     */
    private transient int contactVarIndex = -1;

    /**
     * Both flags are passed unchanged to the dialog before it is invoked.
     */
    private boolean interruptible = true;
    private boolean continueOnPromptErrors = true;

    /**
     * While this is empty, getDescription falls back to the superclass description.
     */
    private TextExpression initialPromptExpr = new TextExpression("");

    /**
     * Written as a long at the head of the stream; older values are routed to
     * readObjectIncompatibleVersion.
     */
    private static final long CURRENT_VERSION = 4;

    public ImplicitConfirmStep()
    {
        super();

        // The exits from this step are set to:
        // 0 - No,
        // 1 - Yes
        super.setNumberOfOutputPoints(2);
        super.setOutputLabelAt(0, "No");
        super.setOutputLabelAt(1, "Yes");

        // Only the default expression and expressions built by setTimeout get the vetoer;
        // setTimeoutExpr stores its argument as given.
        timeoutExpr.addVetoer(getTimeoutVetoer());
    }

    /**
     * Returns 0 for any interruption, whatever the task or the interruption kind.
     */
    public int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruption)
    {
        return 0;
    }

    /**
     * Property 1 is the expected run time in milliseconds: the timeout in seconds times 1000 plus
     * a 10000 ms margin, so the default of 2 gives 12000. Any other property gives null, and a
     * timeout that fails to evaluate or is not an Integer falls back to 2.
     */
    public Object getStepProperty(WFWorkflowAppTask task, int property) {
        WFContext context = task.getContext();

        ExpressionContext exprContext =  new WFExpressionContext(context);
        int _timeout = 2;
        try {
            Object o = timeoutExpr.evaluate(exprContext);

            if (o instanceof Integer)
                _timeout = ((Integer)o).intValue();        
        } catch (Exception ee) { /* use default */ }
        if (tLog.isEnabled(XDEBUG5))
            tLog.debug("ImplicitConfirmStep running " + (_timeout*1000 + 10000) + " milliseconds." );

        switch (property) {
        case 1:
            // The sum is computed in int arithmetic and only then boxed as a Long.
            return(Long.valueOf(_timeout * 1000 + 10000));
        }
        return null;
    }

    public void preprocess() throws WFPreprocessException
    {
        tLog = Log.getLog("STEP_MEDIA_CONTROL");

        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        if(!contactVarName.equals("--Triggering Contact--")) {
            // preprocessPublic returns -1 when the named variable cannot be resolved, which fails
            // preprocessing here rather than at run time.
            contactVarIndex = preprocessPublic(contactVarName);
            if (contactVarIndex == -1)
            throw new WFPreprocessException("contact variable not found: " + contactVarName);
        } else {
            contactVarIndex = -1;
        }

        // Any failure from either expression is rethrown as a WFPreprocessException that keeps the
        // cause and its message.
        try {
            initialPromptExpr.preprocess(exprContext, getPromptValidator());
            timeoutExpr.preprocess(exprContext, getIntegerValidator());
        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    public int execute (WFWorkflowTask task)
        throws WFExecutionException
    {
        Contact contact = null;

        if(tLog.isEnabled(DEBUG)) {
            tLog.debug("Task:" + task.getID() + " Executing ImplicitConfirm Step ");
        }
        WFContext context = task.getContext();

        long taskID = task.getID();

        // The named variable is used only when preprocess resolved it; otherwise the contact comes
        // from the application trigger.
        if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--"))
        {
            Object obj = context.getValue(contactVarIndex);
            if (obj == null)
            {
                throw new WFExecutionException("Task:" + task.getID() + " ImplicitConfirmStep: contact object is NULL.");
            } else if (!(obj instanceof Contact) ){
                throw new WFExecutionException("Task: " + task.getID() + " ImplicitConfirm Contact is not an instance of Contact.");
            }
            contact = (Contact) obj;
        }
        else {
            // Only a WFAppTask carries an application trigger, so any other task type fails here.
            if ( !(task instanceof WFAppTask) ) {
                String eMsg = "Task:" + taskID
                    + " ExplicitConfirmStep: Wrong task type" + task.getClass().getName();
                if(tLog.isEnabled(DEBUG))
                    tLog.debug(eMsg);

                throw new WFExecutionException(eMsg);
            }
            ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();
            contact = ((ContactApplicationTrigger)trigger).getContact();

        }

        DialogChannel dialogChannel = null;

        // The dialog is created on the contact's dialog channel; a contact without one fails
        // before any dialog is created.
        dialogChannel = (DialogChannel)contact.getChannel(DialogChannel.class);
        if (dialogChannel == null) {
            throw new ChannelUnsupportedException("no dialog channel");
        }

        ImplicitConfirmDialog impConfirm = null;
        try {
            // WFExecutionException is passed on unchanged, and any other failure is wrapped with
            // its message and cause.
            impConfirm = (ImplicitConfirmDialog) dialogChannel.create(ImplicitConfirmDialog.class);
        } catch (WFExecutionException e) {
            if (tLog.isEnabled(DEBUG))
                tLog.debug(DEBUG, "dialog object error", e);
            throw e;
        } catch (Exception e) {
            if (tLog.isEnabled(DEBUG))
                tLog.debug(DEBUG, "Exception", e);
            throw new WFExecutionException(e.getMessage(), e);
        }

        ExpressionContext exprContext =  new WFExpressionContext(context);
        // The timeout is evaluated against the task's own context on every run, so it may depend
        // on workflow variables.
        Object o = timeoutExpr.evaluate(exprContext);

        if (o instanceof Integer) {
            int _timeout = ((Integer)o).intValue();
            // Seconds become milliseconds; the cast to long comes before the multiplication, so 5
            // gives 5000L.
            impConfirm.setTimeout((long)_timeout * 1000);

            Playable initialPrompt = (Playable)initialPromptExpr.evaluate(exprContext);
            impConfirm.setInitialPrompt(initialPrompt);
            impConfirm.setInterruptible(interruptible);
            impConfirm.setContinueOnPromptErrors(continueOnPromptErrors);

            DialogObject.Result result = null;
            try {
                // A thread interruption during the dialog is turned into an
                // ApplicationInterruptedException that keeps the cause.
                result = impConfirm.invoke();
            } catch (InterruptedException e) {
                String eMsg = "Task:" + taskID + " ImplicitConfirmStep: Dialog Object was interrupted";
                if (tLog.isEnabled(DEBUG))
                    tLog.debug(eMsg, e);
                throw new ApplicationInterruptedException(eMsg, e);
            } catch (WFExecutionException e) {
                if (tLog.isEnabled(DEBUG))
                    tLog.debug("Task:" + taskID + " ImplicitConfirmStep: Exception in invoke()", e);
                throw e;
            }

            // A confirmation result leads to exit 1 and a rejection to exit 0; a timeout leads to
            // exit 1; any other result, including null, leads to exit 0.
            if (result instanceof ImplicitConfirmDialog.Result) {
                ImplicitConfirmDialog.Result impConfirmResult = (ImplicitConfirmDialog.Result) result;
                if (impConfirmResult.isConfirmed())
                    return 1;
                else
                    return STEP_CONNECTION_NO;
            } else {
                // a timeout counts as confirmation
                if (result instanceof DialogObject.Timeout)
                    return STEP_CONNECTION_TIMEOUT;
            }
            return STEP_CONNECTION_NO;
        } else {
            throw new WFExecutionException("invalid null timeout");
        }
    }

    /**
     * Each expression is parsed on its own, so a bad prompt and a bad timeout both appear in the
     * report; the contact variable is checked only in preprocess.
     */
    public void compile(CompilationReport report)
    {
        WFWorkflow container = getContainer();
        WFContextDefinition context = container.getContextDefinition();

        ExpressionContext exprContext = new WFExpressionContext(context);

        try {
            initialPromptExpr.parse(exprContext, getPromptValidator());
        } catch (ExpressionException e) {
            report.addCompileError("Implicit Confirmation: Invalid prompt: " + initialPromptExpr, e, 1);
        }

        try {
            timeoutExpr.parse(exprContext, getIntegerValidator());
        } catch (ExpressionException e) {
            report.addCompileError("Implicit Confirmation: Invalid timeout: " + timeoutExpr, e, 1);
        }
    }

    /**
     * Get the human readable description of the step
     */
    public String getDescription()
    {
        if(initialPromptExpr.isEmpty()) {
            return super.getDescription();
        }

        // Example: with the default contact and a prompt P, the text is "Implicit Confirmation
        // (--Triggering Contact--, P)".
        return (STEP_NAME + " (" + contactVarName + ", " + initialPromptExpr + ")");
    }

    void setContactVarName(String varName)
    {
        this.contactVarName = varName;
    }

    public String getContactVarName()
    {
        return this.contactVarName;
    }

    /** Set the initial prompt.
      * @param expr the new prompt
      */
    public void setInitialPromptExpr(TextExpression expr)
    {
        this.initialPromptExpr = expr;
    }

    /** Returns the current initial prompt.
      * @return the prompt expression
      */
    public TextExpression getInitialPromptExpr()
    {
        return this.initialPromptExpr;
    }

    public TextExpression getTimeoutExpr()
    {
        return timeoutExpr;
    }

    public void setTimeoutExpr(TextExpression timeout)
    {
        this.timeoutExpr = timeout;
    }

    /** Set the timeout.
     *  @param timeout value in seconds
     */
    public void setTimeout(int timeout)
    {
        // The number is stored as decimal text; for example 3 becomes the expression "3", which
        // gets the shared timeout vetoer.
        this.timeoutExpr = new TextExpression(String.valueOf(timeout));
        this.timeoutExpr.addVetoer(getTimeoutVetoer());
    }

    /** Set the interruptible flag
      * @param flag the new value of the interruption flag
      */
    public void setInterruptibleFlag(boolean flag)
    {
        this.interruptible = flag;
    }

    /** Get the interruptible flag
      * @return the current value of the interruptible flag
      */
    public boolean getInterruptibleFlag()
    {
        return this.interruptible;
    }

    /** Set the continue on prompt errors flag
      * @param flag value of the continue on prompt errors flag
      */
    public void setContinueOnPromptErrors(boolean flag)
    {
        this.continueOnPromptErrors = flag;
    }

    /** Get the continue on prompt errors flag
      * @return the value of the continue on prompt errors flag
      */
    public boolean getContinueOnPromptErrors()
    {
        return this.continueOnPromptErrors;
    }

    /*
     * Used whenever the In/OutputStream is asked to deserialize an object.
     * Allows us to keep track of what version is being read.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {

        // read version
        long objectVersion = in.readLong();
        //we need to keep track of object versioning in here - keeps us backward compatible with previously created flows
        if (objectVersion == getVersionID()) {
            // A stream of the current version is read field by field in the same order as
            // writeObjectCurrentVersion.
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in); 
        }
    }

    /*
     * Used whenever the In/OutputStream is asked to serialize an object.
     * Allows us to keep track of what version is being written.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException {
        // first, write the version
        out.writeLong(getVersionID());
        // The version must be written first, because readObject reads it to pick the reader.
        writeObjectCurrentVersion(out);
    }

    // If this object's class or its superclass add, modify or remove any data members,
    // increment this value to indicate that the old file format is incompatible.
    private long getVersionID() {
        return CURRENT_VERSION;
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
        throws IOException {
        // The order of these fields is the stream format; readObjectCurrentVersion and
        // readObjectVersionThree must read them back in this order.
        stream.writeObject(this.initialPromptExpr);
        stream.writeObject(this.timeoutExpr);
        stream.writeObject(this.contactVarName);
        stream.writeBoolean(this.interruptible);
        stream.writeBoolean(this.continueOnPromptErrors);
    }


    private void readObjectCurrentVersion(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {

        this.initialPromptExpr = (TextExpression)stream.readObject();
        this.timeoutExpr = (TextExpression)stream.readObject();
        this.contactVarName = (String)stream.readObject();
        this.interruptible = stream.readBoolean();
        this.continueOnPromptErrors = stream.readBoolean();

    }

    /**
     * Version 3 has the same layout as the current version; the only difference is the reset of
     * the prompt expression after it is read.
     */
    private void readObjectVersionThree(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {

        this.initialPromptExpr = (TextExpression)stream.readObject();
        this.timeoutExpr = (TextExpression)stream.readObject();
        this.contactVarName = (String)stream.readObject();
        this.interruptible = stream.readBoolean();
        this.continueOnPromptErrors = stream.readBoolean();

        initialPromptExpr.reset();
    }

    // for backwards compatibility with version two streams, which stored the timeout as an int.
    private void readObjectVersionTwo(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        // strTypeName is no longer used
        stream.readObject(); // strTypeName
        // Version 2 starts with an unused type-name object and stores the timeout as a raw int,
        // which setTimeout turns into an expression.
        this.initialPromptExpr = (TextExpression)stream.readObject();
        this.setTimeout(stream.readInt());
        this.contactVarName = (String)stream.readObject();
        this.interruptible = stream.readBoolean();
        this.continueOnPromptErrors = stream.readBoolean();

        initialPromptExpr.reset();
    }
    // for backwards compatibility with pre-expression bean.
    private void readObjectVersionOne(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        // strTypeName is no longer used
        stream.readObject(); // strTypeName
        // Version 1 stores the prompt as a plain string; a null string becomes an empty
        // expression, so initialPromptExpr is never left null.
        String _initialPromptFormula = (String)stream.readObject();
        this.setTimeout(stream.readInt());
        this.contactVarName = (String)stream.readObject();
        this.interruptible = stream.readBoolean();
        this.continueOnPromptErrors = stream.readBoolean();

        if(_initialPromptFormula != null)
            this.initialPromptExpr = new TextExpression(_initialPromptFormula);
        else
            this.initialPromptExpr = new TextExpression("");
    }


    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The long version is narrowed to int for the switch; only versions 1 to 3 have readers
        // here, and any other value throws IOException.
        switch ((int)versionID) {
        case 3: 
            readObjectVersionThree(stream);
            break;
        case 2: 
            readObjectVersionTwo(stream);
            break;
        case 1: 
            readObjectVersionOne(stream);
            break;
        default:
            throw new IOException("unsupported version: " + versionID);
        }
    }
}
