/*
 * Workflow step that performs a consult transfer of a call contact to a destination and sends the
 * workflow down one of five output branches according to the result. The step holds three text
 * expressions (destination, output digits and timeout) plus the name of the contact variable.
 * compile checks these against the context definition, preprocess resolves the variable to an
 * index and prepares the expressions, and execute evaluates them for each task and calls the
 * contact's call control channel. preprocess must run before execute, because execute reads a
 * workflow variable only when the index that preprocess sets is not -1. The validators and vetoers
 * are created once and shared by every instance and by the customizer, and a custom serialized
 * form writes a version number ahead of the four configured fields.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.ContactInactiveException;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;

/**
 *  The step for performing a consult Transfer to another destination
 */

public class ConsultTransferStep extends CoreIVRStep
    implements Mnemonics, Constants, LogLevels {
    /**
     * Current version of this object's serialized format.
     */
    final static long serialVersionUID = 8373483733401021032l;
    /**
     * Version number written ahead of the serialized fields; readObject accepts only data whose
     * leading int equals this value.
     */
    private static final int CURRENT_VERSION = 1;

    private static int getVersionID() {
        return CURRENT_VERSION;
    }

    /**
     * Created on first use by the getters below and then shared by every step instance; the
     * timeout vetoer is built with bounds 0 and Integer.MAX_VALUE, and the destination vetoer with
     * a minimum length of 1.
     */
    private static ExpressionVetoer timeoutVetoer = null;
    private static ExpressionVetoer destinationLengthVetoer = null;

    static ExpressionVetoer getTimeoutVetoer() {
        if (timeoutVetoer == null) {
            timeoutVetoer = new IntegerExpressionVetoer(0, Integer.MAX_VALUE, false);
        }
        return timeoutVetoer;
    }

    static ExpressionVetoer getDestinationLengthVetoer() {
        if (destinationLengthVetoer == null) {
            destinationLengthVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
        }
        return destinationLengthVetoer;
    }

    /**
     * Validators created on first use and also used by the customizer's expression panels; they
     * require the destination and digits to be String expressions and the timeout to be a Number
     * expression.
     */
    private static ExpressionValidator stringValidator = null;
    private static ExpressionValidator timeoutValidator = null;

    static final String STEP_NAME="Call Consult Transfer";

    /**
     * Output branch indexes; they match the five output points set in the constructor and are the
     * values that execute returns.
     */
    private static final int REDIRECT_SUCCESSFUL_OUTPUT = 0;
    private static final int REDIRECT_BUSY_OUTPUT = 1;
    private static final int REDIRECT_INVALID_OUTPUT = 2;
    private static final int REDIRECT_NOT_ACKNOWLEDGING_OUTPUT = 3;
    private static final int REDIRECT_UNSUCCESSFUL_OUTPUT = 4;

    static ExpressionValidator getStringValidator() {
        if (stringValidator == null) {
            stringValidator = new ExpressionValidator(String.class, false, false);
        }
        return stringValidator;
    }

    static ExpressionValidator getTimeoutValidator() {
        if (timeoutValidator == null) {
            timeoutValidator = new ExpressionValidator(Number.class, false, false);
        }
        return timeoutValidator;
    }

    /**
     * Shared logger, set either by the constructor or by readObject, because deserialization does
     * not run the constructor.
     */
    private static Log log = null;

    /**
     * The literal "--Triggering Contact--" is a sentinel meaning the contact that triggered the
     * application rather than a workflow variable; it is also the first entry in the customizer's
     * combo box.
     */
    private String contactVarName = "--Triggering Contact--";
    /**
     * Index of the contact variable in the workflow context, filled in by preprocess; it is
     * transient, so it is not part of the serialized form and must be recomputed by preprocess
     * after loading.
     */
    private transient int contactVarIndex = -1;

    private TextExpression destination   = new TextExpression("");
    private TextExpression dtmf = new TextExpression("");
    /**
     * The timeout is in seconds: execute multiplies the evaluated number by 1000, so the default
     * "10" becomes 10000 ms.
     */
    private TextExpression  timeout      = new TextExpression("10");

    /**
     * create a call consult transfer step
     */
    public ConsultTransferStep() {
        super();
        if (log == null) {
            log = Log.getLog("STEP_CALL_CONTROL");
        }

        //
        // One output branch per transfer result
        //
        setNumberOfOutputPoints(5);
        // Labels are set by index so that each branch lines up with the constant execute returns
        // for that result.
        setOutputLabelAt(REDIRECT_SUCCESSFUL_OUTPUT, "Successful");
        setOutputLabelAt(REDIRECT_BUSY_OUTPUT, "Busy");
        setOutputLabelAt(REDIRECT_INVALID_OUTPUT, "Invalid");
        setOutputLabelAt(REDIRECT_NOT_ACKNOWLEDGING_OUTPUT, "Timeout");
        setOutputLabelAt(REDIRECT_UNSUCCESSFUL_OUTPUT, "Unsuccessful");

        // Vetoers attached to the default expressions; setDestinationExpr and setTimeoutExpr
        // attach them again when an expression is replaced.
        destination.addVetoer(getDestinationLengthVetoer());
        timeout.addVetoer(getTimeoutVetoer());
    }

    /**
     * execute the step
     * @param task the workflow task of which we are part
     * @throws WFExecutionException
     */
    public int execute(WFWorkflowTask task)
        throws WFExecutionException {

        if (log.isEnabled(DEBUG)) {
            log.debug("Task:" + task.getID() + " Executing ConsultTransferStep");
        }


        //
        // Get the Contact this step will act on
        //
        WFContext context = task.getContext();
        CallContact callContact = null;

        // A named variable is used only when preprocess has resolved it. Otherwise the contact
        // comes from the task's trigger, which requires the task to be a WFAppTask whose trigger
        // is a ContactApplicationTrigger holding a CallContact, and each failed check ends the
        // step with a WFExecutionException.
        if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
            Object obj = context.getValue(contactVarIndex);
            if (obj == null) {
                String msg = "Task:" + task.getID() + " ConsultTransferStep: Can't get CallContact from public context.";
                if (log.isEnabled(DEBUG)) log.debug(msg);
                throw new WFExecutionException(msg);
            }
            if (!(obj instanceof CallContact)) {
                String msg = ("Task:" + task.getID() +
                              " ConsultTransferStep: The selected Contact to redirect is not a call.");
                if (log.isEnabled(DEBUG)) {
                    log.debug(msg);
                }
                throw new WFExecutionException(msg);
            }
            callContact = (CallContact)obj;
        } else {
            if (!(task instanceof WFAppTask)) {
                String msg = "Task:" + task.getID() + " ConsultTransferStep: Task is not a WFAppTask.";
                if (log.isEnabled(DEBUG)) log.debug(msg);
                throw new WFExecutionException(msg);
            }

            ApplicationTrigger appTrigger = ((WFAppTask)task).getTrigger();
            if (!(appTrigger instanceof ContactApplicationTrigger)) {
                String msg = "Task:" + task.getID() + " ConsultTransferStep: Trigger is not a ContactApplicationTrigger.";
                if (log.isEnabled(DEBUG)) log.debug(msg);
                throw new WFExecutionException(msg);
            }

            Contact triggeringContact = ((ContactApplicationTrigger)appTrigger).getContact();
            if (!(triggeringContact instanceof CallContact)) {
                String msg = "Task:" + task.getID() + " ConsultTransferStep: Triggering contact is not a CallContact.";
                if (log.isEnabled(DEBUG)) log.debug(msg);
                throw new WFExecutionException(msg);
            }
            callContact = (CallContact)triggeringContact;
        }

        ExpressionContext exprContext = new WFExpressionContext(context);
        // This second context, built with an extra empty-string argument, is used only for the
        // output digits, here as well as in compile, preprocess and the customizer.
        ExpressionContext exprContextWES = new WFExpressionContext(context, "");

        String destinationStr = ((String)destination.evaluate(exprContext));
        String dtmfStr = ((String)dtmf.evaluate(exprContextWES));
        // Example: a timeout expression that evaluates to 10.7 gives intValue 10, which is
        // multiplied by the long 1000 to give 10000 ms; the long literal keeps the product in long
        // arithmetic.
        long timeoutVal = ((Number)timeout.evaluate(exprContext)).intValue() * 1000l;

        // strip a leading '+' from the destination
        if (destinationStr != null &&
            destinationStr.length() > 1 &&
            destinationStr.startsWith("+")) {
            destinationStr = destinationStr.substring(1);
        }

        // Digits are appended after a '>' separator, so destination "1000" with digits "12" is
        // passed on as "1000>12"; empty digits leave the destination unchanged.
        if (dtmfStr.length() > 0) {
            destinationStr = destinationStr + ">" + dtmfStr;
        }
        try {
            // A missing call control channel is raised as a ChannelUnsupportedException, so it
            // passes through the same catch clauses below as failures from the channel itself.
            CallControlChannel ccChannel = (CallControlChannel)callContact.getChannel(CallControlChannel.class);
            if (ccChannel == null) {
                throw new ChannelUnsupportedException("no call control channel");
            }
            // Returning normally from this call is what leads to the Successful branch after the
            // try block; any exception leaves through one of the catch clauses.
            ccChannel.consultTransfer(destinationStr, timeoutVal, 2);
        } catch (ContactInactiveException cce) {
            if (log.isEnabled(DEBUG)) {
                log.debug("Task:" + task.getID() + " ConsultTransferStep: Call dropped", cce);
            }
            throw cce;
        } catch (ApplicationInterruption ai) {
            throw ai;
        } catch (ChannelExecutionException cee) {
            //
            // This is OK -- follow the matching failure branch
            //
            int output;
            // Reason 4 goes to Busy, 5 to Timeout, 6 to Invalid, and any other reason to
            // Unsuccessful, so a channel failure selects a branch instead of raising an error out
            // of this step.
            switch (cee.getReason()) {
            case 4:
                output = REDIRECT_BUSY_OUTPUT;
                break;
            case 5:
                output = REDIRECT_NOT_ACKNOWLEDGING_OUTPUT;
                break;
            case 6:
                output = REDIRECT_INVALID_OUTPUT;
                break;
            default:
                output = REDIRECT_UNSUCCESSFUL_OUTPUT;
                break;
            }

            if (log.isEnabled(DEBUG)) {
                log.debug("Task:" + task.getID() + " ConsultTransferStep: Transfer to '" + destinationStr + "' (" +
                          timeoutVal + " ms) failed. Status: " + output, cee);
            }
            return output;
        } catch (WFExecutionException wef) {
            throw wef;
        } catch (Exception e) {
            // IOException etc
            String msg = ("Task:" + task.getID() + " ConsultTransferStep: Could not transfer call");
            if (log.isEnabled(DEBUG)) {
                log.debug(msg, e);
            }
            throw new WFExecutionException(msg, e);
        }
        return REDIRECT_SUCCESSFUL_OUTPUT;
    }


    /* --- getters and setters --- */

    /**
     * set the destination expression for this step
     * @param dest the new destination
     */
    void setDestination(TextExpression dest) {
        // The package-private setters used by the customizer assign the expression as given;
        // setDestinationExpr and setTimeoutExpr also attach their vetoer.
        destination = dest;
    }

    /**
     * set the destination expression for this step
     * @param dest the new destination
     */
    public void setDestinationExpr(TextExpression dest) {
        destination = dest;
        destination.addVetoer(getDestinationLengthVetoer());
    }

    /**
     * get the destination expression used by this step
     * @return the current destination
     */
    TextExpression getDestination() {
        return destination;
    }

    /**
     * set the dtmf digits expression for this step
     * @param dtmf the new dtmf digits
     */
    void setDtmf(TextExpression dtmf) {
        this.dtmf = dtmf;
    }

    /**
     * set the dtmf digits expression for this step
     * @param dtmf the new dtmf digits
     */
    public void setDtmfExpr(TextExpression dtmf) {
        this.dtmf = dtmf;
    }

    /**
     * get the dtmf digits expression used by this step
     * @return the current dtmf digits
     */
    TextExpression getDtmf() {
        return dtmf;
    }

    /**
     * get the timeout expression used by this step
     * @return the current timeout
     */
    TextExpression getTimeout() {
        return timeout;
    }

    /**
     * set the new timeout expression for this step
     * @param timeout  the new timeout
     */
    void setTimeout(TextExpression timeout) {
        this.timeout = timeout;
    }

    /**
     * set the new timeout expression for this step
     * @param timeout  the new timeout
     */
    public void setTimeoutExpr(TextExpression timeout) {
        this.timeout = timeout;
        timeout.addVetoer(getTimeoutVetoer());
    }

    /**
     * Set the variable name for the contact this step will operate on.
     *
     * @param varName name of the call contact variable
     */
    public void setContactVarName(String varName) {
        contactVarName = varName;
    }

    /**
     * Return the variable name for the contact this step will operate on.
     *
     * @return variable name of the call contact variable
     */
    String getContactVarName() {
        return contactVarName;
    }

    public String getDescription() {
        // Without a destination the generic description is used. Otherwise the description names
        // the contact variable and the destination, for example "Call Consult Transfer
        // (--Triggering Contact-- to X)", and adds " with " and the digits when digits are set.
        if (destination.isEmpty()) {
            return super.getDescription();
        }

        if (dtmf.isEmpty()) {
            return (STEP_NAME + " (" + contactVarName + " to " + destination + ")");
        } else {
            return (STEP_NAME + " (" + contactVarName + " to " + destination + " with " + dtmf + ")");
        }
    }

    /**
     * compile the step (ensure that the expressions evaluate as strings)
     *
     * @param report compilation report
     */
    public void compile(CompilationReport report) {
        // Each expression is parsed in its own try block, so one invalid field is reported without
        // hiding errors in the others.
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWES = new WFExpressionContext(context, "");

        try {
            destination.parse(exprContext, getStringValidator());
        } catch (ExpressionException e) {
            report.addCompileError(STEP_NAME + ": Invalid destination: " + destination, e, 1);
        }

        try {
            dtmf.parse(exprContextWES, getStringValidator());
        } catch (ExpressionException e) {
            report.addCompileError(STEP_NAME + ": Invalid output dtmf digits: " + dtmf, e, 1);
        }

        try {
            timeout.parse(exprContext, getTimeoutValidator());
        } catch (ExpressionException e) {
            report.addCompileError(STEP_NAME + ": Invalid timeout: " + timeout, e, 1);
        }

        // The sentinel needs no variable; any other name must exist in the context definition, or
        // a compile error is added.
        if (!contactVarName.equals("--Triggering Contact--") &&
            !context.contains(contactVarName)) {
            report.addCompileError(STEP_NAME + ": Variable '" + contactVarName + "' is not defined",
                                   1);
        }
    }

    /**
     * prepare the step for execution: convert workflow variable names to indices, other parsing work
     */
    public void preprocess() throws WFPreprocessException {
        // Resolves the variable name to the index that execute reads, and an unknown name fails
        // preprocessing. Choosing the sentinel resets the index to -1, so execute falls back to
        // the trigger's contact.
        if (!contactVarName.equals("--Triggering Contact--")) {
            contactVarIndex = preprocessPublic(contactVarName);
            if (contactVarIndex == -1) {
                throw new WFPreprocessException("contact variable not found: " + contactVarName);
            }
        } else {
            contactVarIndex = -1;
        }
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWES = new WFExpressionContext(context, "");

        // Any exception from preparing the expressions is rethrown as a WFPreprocessException that
        // keeps its message and cause.
        try {
            destination.preprocess(exprContext, getStringValidator());
            dtmf.preprocess(exprContextWES, getStringValidator());
            timeout.preprocess(exprContext, getTimeoutValidator());

        } catch (Exception e) {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    ///
    // --- versioning support ---
    //

    private void readObject(java.io.ObjectInputStream in)
        throws java.io.IOException, java.lang.ClassNotFoundException {
        if (log == null) {
            log = Log.getLog("STEP_CALL_CONTROL");
        }

        // try to extract the version from the serialized data
        int version = in.readInt();

        // Data written with any other version number is rejected with an IOException by
        // readObjectIncompatibleVersion.
        if (version == getVersionID()) {
            // current version, read current format
            readObjectCurrentVersion(in);
        } else {
            // unknown version, punt
            readObjectIncompatibleVersion(version, in);
        }
    }

    /**
     * The version int must be written before the fields, because readObject reads it first to
     * choose the format.
     */
    private void writeObject(java.io.ObjectOutputStream out)
        throws java.io.IOException {
        // write the serial version ID
        out.writeInt(getVersionID());
        // write the object data
        writeObjectCurrentVersion(out);
    }

    private void readObjectCurrentVersion(java.io.ObjectInputStream in)
        throws java.io.IOException, java.lang.ClassNotFoundException {
        // Fields are read in exactly the order writeObjectCurrentVersion writes them: contact
        // variable name, destination, digits, timeout.
        contactVarName  = (String) in.readObject();
        destination     = (TextExpression) in.readObject();
        dtmf            = (TextExpression) in.readObject();
        timeout         = (TextExpression) in.readObject();

        //
        // Reset the timeout branch label after restoring
        //
        setOutputLabelAt(REDIRECT_NOT_ACKNOWLEDGING_OUTPUT, "Timeout");
    }

    private void writeObjectCurrentVersion(java.io.ObjectOutputStream out)
        throws java.io.IOException {
        out.writeObject(contactVarName);
        out.writeObject(destination);
        out.writeObject(dtmf);
        out.writeObject(timeout);
    }

    private void readObjectIncompatibleVersion(int version, java.io.ObjectInputStream in)
        throws java.io.IOException, java.lang.ClassNotFoundException {
        throw new IOException("unsupported version format: " + version);
    }
}
