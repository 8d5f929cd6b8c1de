/*
 * Places an outbound call as a workflow step. The customizer fills in TextExpressions for the
 * destination, the timeout, a call control group id, optional dialog group ids and the contact
 * variable. compile and preprocess check these against shared validators, and execute evaluates
 * them against the running task's context. execute asks the call control group for a contact
 * spanning that group and the dialog groups, then dials through the contact's CallControlChannel
 * and maps the outcome to one of six output points, storing the contact only on success.
 * preprocess must run before execute because it sets the log that execute writes to.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationInterruption;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Group;
import com.cisco.channel.MissingChannelException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactControlGroup;
import com.cisco.contact.ContactInactiveException;
import com.cisco.dialog.DialogChannel;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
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
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Step that places an outbound call to a destination and stores the
 * resulting call contact in a variable.
 */

public class CreateCallStep extends CoreIVRStep implements
    Mnemonics, Constants, LogLevels {

    // step name
    static final String STEP_NAME = "Place Call";

    /**
     * Sub-facility name that preprocess passes to Log.getLog to obtain ccLog.
     */
    static final String SUBFACILITYNAME = "STEP_CALL_CONTROL";

    private static final long serialVersionUID = -199056052254747779L;
    /**
     * Vetoers and validators are static, created on first request by the getters below, and shared
     * by every step instance and by the customizer's panels.
     */
    private static ExpressionVetoer timeoutVetoer = null;
    private static ExpressionVetoer destinationLengthVetoer = null;
    private static ExpressionValidator timeoutValidator=null;
    private static ExpressionValidator destinationValidator=null;
    private static ExpressionValidator groupIdValidator=null;
    private static ExpressionValidator contactVarValidator=null;

    /**
     * Timeout vetoer built with bounds 0 and Integer.MAX_VALUE; the constructor and the version
     * one and two readers attach it to timeOutExpr.
     */
    static ExpressionVetoer getTimeoutVetoer()
    {
        if (timeoutVetoer == null)
        {
            timeoutVetoer = new IntegerExpressionVetoer(0, Integer.MAX_VALUE, true);
        }
        return timeoutVetoer;
    }

    /**
     * Destination vetoer built with length bounds 1 and Integer.MAX_VALUE; it is attached in the
     * same places as the timeout vetoer.
     */
    static ExpressionVetoer getDestinationLengthVetoer()
    {
        if (destinationLengthVetoer == null)
        {
            destinationLengthVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
        }
        return destinationLengthVetoer;
    }

    /**
     * Validator for an Integer result, applied to the timeout in compile, preprocess and the
     * customizer.
     */
    static ExpressionValidator getTimeoutValidator()
    {
        if (timeoutValidator == null)
        {
           timeoutValidator = new ExpressionValidator(Integer.class, false, true);
        }
        return timeoutValidator;
    }

    /**
     * Same flags as the timeout validator but for a String result, applied to the destination.
     */
    static ExpressionValidator getDestinationValidator()
    {
        if (destinationValidator == null)
        {
           destinationValidator = new ExpressionValidator(String.class, false, true);
        }
        return destinationValidator;
    }

    /**
     * Integer validator whose last flag differs from the timeout validator; every group id
     * expression uses it, both call control and dialog.
     */
    static ExpressionValidator getGroupIdValidator()
    {
        if (groupIdValidator == null)
        {
           groupIdValidator = new ExpressionValidator(Integer.class, false, false);
        }
        return groupIdValidator;
    }

    /**
     * A ModifiableExpressionValidator for Contact, which fits execute casting the parsed result to
     * Modifiable before assigning the new call contact.
     */
    static ExpressionValidator getContactVarValidator()
    {
        if (contactVarValidator == null)
        {
           contactVarValidator = new ModifiableExpressionValidator(Contact.class);
        }
        return contactVarValidator;
    }

    /**
     * Every expression starts empty except the timeout, whose default of 10 becomes 10000 in
     * execute.
     */
    private TextExpression callCtlGroupIdExpr = new TextExpression("");
    /**
     * Dialog group id expressions in order; an empty array means the contact spans only the call
     * control group.
     */
    private TextExpression[] dlgGroupIdExprs = new TextExpression[0];
    private TextExpression callContactVar = new TextExpression("");
    private TextExpression telNoExpr = new TextExpression("");
    private TextExpression timeOutExpr = new TextExpression("10");

    /**
     * Transient, so it is not serialized; preprocess sets it, and execute needs it.
     */
    private transient Log ccLog;

    /**
     * Output point indexes: the constructor labels each one, and execute returns one of them.
     */
    private static final int CREATECALL_SUCCESSFUL_OUTPUT = 0;
    private static final int CREATECALL_NOANSWER_OUTPUT = 1;
    private static final int CREATECALL_BUSY_OUTPUT = 2;
    private static final int CREATECALL_INVALID_OUTPUT = 3;
    private static final int CREATECALL_NORESOURCE_OUTPUT = 4;
    private static final int CREATECALL_UNSUCCESSFUL_OUTPUT = 5;

    public CreateCallStep()
    {
        // Six outputs, one for each index above, with each label placed at its index value.
        setNumberOfOutputPoints(6);
        setOutputLabelAt(CREATECALL_SUCCESSFUL_OUTPUT,   "Successful");
        setOutputLabelAt(CREATECALL_NOANSWER_OUTPUT,     "NoAnswer");
        setOutputLabelAt(CREATECALL_BUSY_OUTPUT,         "Busy");
        setOutputLabelAt(CREATECALL_INVALID_OUTPUT,      "Invalid");
        setOutputLabelAt(CREATECALL_NORESOURCE_OUTPUT,   "NoResource");
        setOutputLabelAt(CREATECALL_UNSUCCESSFUL_OUTPUT, "Unsuccessful");
        // Vetoers are attached here for new steps; deserialized steps get them again only through
        // the version one and two readers.
        telNoExpr.addVetoer(getDestinationLengthVetoer());
        timeOutExpr.addVetoer(getTimeoutVetoer());
    }


    /**
     *  Places an outbound call to the evaluated destination and returns
     *  the index of the output point matching the result of the call.
     *
     * @param  task
     * <CODE> WFWorkflowTask </CODE> object
     * @exception  WFExecutionException
     *                thrown when the timeout evaluates to null
     * @return     index of the output point to follow
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {

        ccLog.debug("Task:" + task.getID() + " CreateCall Step Execution");

        // A fresh expression context per run binds the expressions to this task's variables.
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);

        String telNo = (String)telNoExpr.evaluate(exprContext);

        Integer to = (Integer)timeOutExpr.evaluate(exprContext);

        // A destination that is null, empty, or exactly the two characters backslash and plus
        // returns Unsuccessful before the timeout is checked, so in that case a null timeout does
        // not throw.
        if (telNo == null || "".equals(telNo) || "\\+".equals(telNo)) {

	    ccLog.debug("CreateCall Step Execution: " +
			"(Failed) Telephone number to be dialed is either empty or null");
            return CREATECALL_UNSUCCESSFUL_OUTPUT;

	}

        // A leading backslash before a plus is dropped, so \+123 becomes +123.
        if (telNo != null && telNo.startsWith("\\+")) {
	    telNo = telNo.substring(1);
	}

        // A null timeout is the only evaluated value that throws; null group ids instead take the
        // Unsuccessful output.
        if (to == null) {
	    throw new WFExecutionException("invalid null timeout");
	}

        // The evaluated timeout is multiplied by 1000 before it is passed to accept, so the
        // default 10 becomes 10000.
        int timeOut = to.intValue() * 1000;

        // The call control group id and then every dialog group id must be non-null; the first
        // null one ends the step on Unsuccessful before any group lookup.
        Integer id = (Integer)callCtlGroupIdExpr.evaluate(exprContext);
        if (id == null) {
	    ccLog.debug("CreateCall Step Execution: CallCtlGroupId is null");
            return CREATECALL_UNSUCCESSFUL_OUTPUT;
	}
	int callCtlGroupId = id.intValue();

        int[] dlgGroupIds = new int[dlgGroupIdExprs.length];

        for (int i=0; i<dlgGroupIds.length; i++) {
            id = (Integer)dlgGroupIdExprs[i].evaluate(exprContext);
            if (id == null) {
	        ccLog.debug("CreateCall Step Execution: DialogGroupId[" + i + "] is null");
                return CREATECALL_UNSUCCESSFUL_OUTPUT;
            }
            dlgGroupIds[i] = id.intValue();
        }

        // outGroups holds the call control group at index 0, followed by the dialog groups in
        // expression order; two dialog ids give a three-element array.
        Group callControlGroup = Group.getGroup(CallControlChannel.class,
					callCtlGroupId);
        Group[] outGroups = new Group[dlgGroupIds.length + 1];

        outGroups[0] = callControlGroup;
        for (int i=0; i<dlgGroupIds.length; i++) {
            outGroups[i+1] = Group.getGroup(DialogChannel.class,
                                            dlgGroupIds[i]);
        }

        ccLog.debug("Creating an outbound contact.");

	CallContact callContact = null;

        // A call control group that Group.getGroup does not return falls through to the else
        // branch and Unsuccessful.
        if(callControlGroup != null) {
	    try {
		// The contact is requested across every group in outGroups; the cast treats the call
		// control group as a ContactControlGroup.
		callContact =
		(CallContact)((ContactControlGroup)callControlGroup).createContact(outGroups, 5000);
	    } catch (ApplicationInterruption e) {
		// ApplicationInterruption is caught before Exception and rethrown, so the generic handler
		// below cannot turn it into an output.
		throw e;
	    } catch (MissingChannelException e) {
		// MissingChannelException maps to NoResource; any other failure of createContact maps to
		// Unsuccessful.
		ccLog.debug("CreateCall Step Execution: No idle channels are available", e);
		return CREATECALL_NORESOURCE_OUTPUT;
	    } catch (Exception e) {
		ccLog.debug("CreateCall Step Execution: createContact exception", e);
		return CREATECALL_UNSUCCESSFUL_OUTPUT;
	    }

	    // Dialing happens only once the contact exists; accept gets the adjusted destination and
	    // the scaled timeout.
	    try {
		CallControlChannel ccChannel =
		(CallControlChannel)callContact.getChannel(CallControlChannel.class);
		ccLog.debug("Accepting outbound contact.");
		ccChannel.accept(telNo, timeOut);
	    } catch(ContactInactiveException e) {
		// A contact that becomes inactive during the dial reports Unsuccessful.
		ccLog.debug("Task:" + task.getID() + " CreateCallStep: Call dropped", e);
		return CREATECALL_UNSUCCESSFUL_OUTPUT;
            } catch(ChannelExecutionException e) {
		// Reason codes map to outputs as follows: 1 to NoResource, 4 to Busy, 5 to NoAnswer, 6 to
		// Invalid, and any other code to Unsuccessful. For example, reason 4 returns index 2.
		int output = CREATECALL_UNSUCCESSFUL_OUTPUT;
                switch (e.getReason())
                {
                    case 1:
                        output = CREATECALL_NORESOURCE_OUTPUT;
                        break;
                    case 4:
                        output = CREATECALL_BUSY_OUTPUT;
                        break;
                    case 5:
                        output = CREATECALL_NOANSWER_OUTPUT;
                        break;
                    case 6:
                        output = CREATECALL_INVALID_OUTPUT;
                        break;
		    default:
                        output = CREATECALL_UNSUCCESSFUL_OUTPUT;
                        break;
                }

                ccLog.debug("Task:" + task.getID() +
                            " CreateCallStep: CreateCall to: " +
                            telNo + "failed. Status: " + output, e);

		return output;
            } catch(ApplicationInterruption e) {
		// Rethrown for the same reason as in the first try block; the catch order keeps it ahead
		// of Exception.
		throw e;
	    } catch(Exception e) {
		ccLog.debug("Task:" + task.getID() +
			    " CreateCallStep: Could not Create call.", e);
	    	return CREATECALL_UNSUCCESSFUL_OUTPUT;
	    }
        } else { // If callControlGroup is null
	    ccLog.debug("CreateCall Step Execution:" +
			"CallControlGroup value is null");
            return CREATECALL_UNSUCCESSFUL_OUTPUT;
        }

	((Modifiable)callContactVar.getResult()).assign(callContact, exprContext);

        // Reached only after accept returns normally and the contact has been assigned to the
        // variable above.
        return CREATECALL_SUCCESSFUL_OUTPUT;
    }

    /**
     * JavaBean accessors and mutators
     */

    void setTelNoExpr(TextExpression expression)
    {
        telNoExpr = expression;
    }

    public TextExpression getTelNoExpr()
    {
        return telNoExpr;
    }

    void setCallContactVar(TextExpression expr)
    {
        callContactVar = expr;
    }

    public TextExpression getCallContactVar()
    {
        return callContactVar;
    }

    /**
     * A null name becomes an empty expression, so the field is never left null; the version one
     * and two readers rely on this.
     */
    void setCallContactVarName(String varName)
    {
        if (varName != null) {
            callContactVar = new TextExpression(varName);
	} else {
	    callContactVar = new TextExpression("");
	}
    }

    void setCallCtlGroupIdExpr(TextExpression expr)
    {
        callCtlGroupIdExpr = expr;
    }

    public TextExpression getCallCtlGroupIdExpr()
    {
        return callCtlGroupIdExpr;
    }

    /**
     * Same null handling as setCallContactVarName, applied to the call control group id.
     */
    void setCallCtlGroupIdVarName(String varName)
    {
        if (varName != null) {
            callCtlGroupIdExpr = new TextExpression(varName);
        } else {
            callCtlGroupIdExpr = new TextExpression("");
        }
    }

    void setDlgGroupIdExprs(TextExpression[] exprs)
    {
        dlgGroupIdExprs = exprs;
    }

    public TextExpression[] getDlgGroupIdExprs()
    {
        return dlgGroupIdExprs;
    }

    /**
     * Trims both names and keeps only the non-empty ones, primary first. (" a ", null) gives [a],
     * ("", "b") gives [b], and two empty names give an empty array.
     */
    void setDialogCtlGroupIdVarNames(String pVarName, String sVarName)
    {
	if (pVarName == null) { pVarName = ""; } else { pVarName = pVarName.trim(); }
        if (sVarName == null) { sVarName = ""; } else { sVarName = sVarName.trim(); }
        if (pVarName.length() == 0) {
	    if (sVarName.length() == 0) {
	        dlgGroupIdExprs = new TextExpression[0];
	    } else {
                dlgGroupIdExprs = new TextExpression[] { new TextExpression(sVarName) };
	    }
        } else if (sVarName.length() == 0) {
	    dlgGroupIdExprs = new TextExpression[] { new TextExpression(pVarName) };
        } else {
	    dlgGroupIdExprs = new TextExpression[] { new TextExpression(pVarName), new TextExpression(sVarName) };
        }
    }

    void setTimeOutVarExpr(TextExpression expression)
    {
        timeOutExpr = expression;
    }

    public TextExpression getTimeOutVarExpr()
    {
        return timeOutExpr;
    }

    public String getDescription()
    {
        // With no contact variable set, the parent's description is used; otherwise it reads like
        // "c = Place Call (to d)" from the expressions' string forms.
        if (callContactVar.isEmpty()) return super.getDescription();
	return callContactVar + " = " + STEP_NAME + " (to " + telNoExpr + ")";
    }

    public void compile(CompilationReport report)
    {
        WFContextDefinition context =
                getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Each expression is parsed in its own try, so one bad expression does not hide errors in
        // the others; each error names the field and the expression text.
        try
        {
            callContactVar.parse(exprContext, getContactVarValidator());
        }
        catch (ExpressionException e)
        {
            report.addCompileError("Place Call: Invalid call contact variable: " + callContactVar, e, 1);
        }

        try
        {
            telNoExpr.parse(exprContext, getDestinationValidator());
        }
        catch (ExpressionException e)
        {
            report.addCompileError("Place Call: Invalid destination: " + telNoExpr, e, 1);
        }

        try
        {
            timeOutExpr.parse(exprContext, getTimeoutValidator());
        }
        catch (ExpressionException e)
        {
            report.addCompileError("Place Call: Invalid timeout: " + timeOutExpr, e, 1);
        }

        try
        {
            callCtlGroupIdExpr.parse(exprContext, getGroupIdValidator());
        }
        catch (ExpressionException e)
        {
            report.addCompileError("Place Call: Invalid call control group id: " + callCtlGroupIdExpr, e, 1);
        }

        // Each dialog group id is checked with the same validator as the call control group id.
        for (int i=0; i<dlgGroupIdExprs.length; i++)
        {
            try
            {
                dlgGroupIdExprs[i].parse(exprContext, getGroupIdValidator());
            }
            catch (ExpressionException e)
            {
                report.addCompileError("Place Call: Invalid dialog group id: " + dlgGroupIdExprs[i], e, 1);
            }
	}
    }

    public void preprocess() throws WFPreprocessException
    {
        // The log is fetched here because the field is transient, and execute writes to it.
        ccLog = Log.getLog(SUBFACILITYNAME);

        WFContextDefinition context =
                getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);

        // Unlike compile, the first failure here stops preprocessing and is rethrown as a
        // WFPreprocessException that keeps the cause.
        try
        {
	    callContactVar.preprocess(exprContext, getContactVarValidator());
            telNoExpr.preprocess(exprContext, getDestinationValidator());
            timeOutExpr.preprocess(exprContext, getTimeoutValidator());
            callCtlGroupIdExpr.preprocess(exprContext, getGroupIdValidator());
            for (int i=0; i<dlgGroupIdExprs.length; i++)
            {
                dlgGroupIdExprs[i].preprocess(exprContext, getGroupIdValidator());
            }
        }
        catch (Exception e)
        {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * JavaBean related accessor, mutators and helper methods
     */
    private static final int CURRENT_VERSION = 3;

    /**
     * Method is used to set the attributes of a CreateCallStep.
     * This method is called when an object of this class is deserialized.
     * @param in  ObjectInputStream The persisted object's input stream.
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     */
    private void readObject(ObjectInputStream in)
                         throws IOException, ClassNotFoundException
    {
        // The version number that writeObject wrote comes first; version 3 reads the five
        // expressions, and other versions go to the older readers.
        int objectVersion = in.readInt();

        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
	} else {
            readObjectIncompatibleVersion(objectVersion, in);
	}
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The version goes first, then the fields in the exact order that readObjectCurrentVersion
        // reads them back.
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private void writeObjectCurrentVersion (ObjectOutputStream stream)
        throws IOException
    {
        // Order: destination, timeout, call control group id, dialog group id array, contact
        // variable.
        stream.writeObject(telNoExpr);
        stream.writeObject(timeOutExpr);
        stream.writeObject(callCtlGroupIdExpr);
        stream.writeObject(dlgGroupIdExprs);
        stream.writeObject(callContactVar);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        telNoExpr = (TextExpression)stream.readObject();
        timeOutExpr = (TextExpression)stream.readObject();
        callCtlGroupIdExpr = (TextExpression)stream.readObject();
	dlgGroupIdExprs = (TextExpression[])stream.readObject();
	callContactVar = (TextExpression)stream.readObject();
        // Empty entries are dropped from one- or two-element dialog arrays, keeping the order:
        // [empty, x] becomes [x] and [empty, empty] becomes []. Longer arrays are kept as read.
        if (dlgGroupIdExprs.length == 1) {
	  if (dlgGroupIdExprs[0].isEmpty()) dlgGroupIdExprs = new TextExpression[0];
        } else if (dlgGroupIdExprs.length == 2) {
	  if (dlgGroupIdExprs[0].isEmpty()) {
	      if (dlgGroupIdExprs[1].isEmpty()) {
		dlgGroupIdExprs = new TextExpression[0];
	      } else {
                dlgGroupIdExprs = new TextExpression[] { dlgGroupIdExprs[1] };
	      }
          } else {
	      if (dlgGroupIdExprs[1].isEmpty()) dlgGroupIdExprs = new TextExpression[] { dlgGroupIdExprs[0] };
	  }
        }
    }

    /**
     * Version two stored the destination and timeout as expressions, but the group ids and contact
     * variable as plain names, which the setters turn into expressions.
     */
    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
	telNoExpr = (TextExpression)stream.readObject();
        telNoExpr.addVetoer(getDestinationLengthVetoer());
        timeOutExpr = (TextExpression)stream.readObject();
        timeOutExpr.addVetoer(getTimeoutVetoer());
        setCallCtlGroupIdVarName((String)stream.readObject());
        String pDialogCtlGroupIdVarName = (String)stream.readObject();
        setDialogCtlGroupIdVarNames(pDialogCtlGroupIdVarName, (String)stream.readObject());
	setCallContactVarName((String)stream.readObject());
    }

    /**
     * Version one stored every field as a plain name; a null destination or timeout name becomes
     * an empty expression, and the vetoers are added afresh.
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
	String telNoVarName = (String)stream.readObject();
        String timeOutVarName = (String)stream.readObject();
        setCallCtlGroupIdVarName((String)stream.readObject());
        String pDialogCtlGroupIdVarName = (String)stream.readObject();
        setDialogCtlGroupIdVarNames(pDialogCtlGroupIdVarName, (String)stream.readObject());
	setCallContactVarName((String)stream.readObject());
	if (telNoVarName != null) {
		telNoExpr = new TextExpression(telNoVarName);
	} else {
		telNoExpr = new TextExpression("");
	}
        telNoExpr.addVetoer(getDestinationLengthVetoer());
	if (timeOutVarName != null) {
		timeOutExpr = new TextExpression(timeOutVarName);
	} else {
		timeOutExpr = new TextExpression("");
	}
        timeOutExpr.addVetoer(getTimeoutVetoer());
    }

    private void readObjectIncompatibleVersion (int versionID, ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        switch (versionID)
        {
            case 1: readObjectVersionOne (stream);
                    break;
            case 2: readObjectVersionTwo (stream);
                    break;
            // Any other version reads nothing further from the stream.
            default:
                     break;
        }
    }

    private int getVersionID()
    {
        return CURRENT_VERSION;
    }
}
