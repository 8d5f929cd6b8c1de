/*
 * Workflow step that evaluates a boolean expression and stores the outcome as the result of the
 * script request carried on a call contact's ICM channel. The contact is either the task's
 * triggering contact or a call contact held in a named workflow variable. compile() checks the
 * expression at design time and records errors in a report instead of throwing. preprocess() must
 * run before execute(), because it creates the log and resolves the variable index, and execute()
 * reads both of those transient fields. Serialization writes a version number followed by the
 * fields, and reading also accepts versions 1 and 2.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.call.CallContact;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.steps.ivr.CoreIVRStep;
import com.cisco.wf.subsystems.ged125.CiscoScriptRequest;
import com.cisco.wf.subsystems.ged125.ICMChannel;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SetGED125ResultStep extends CoreIVRStep {
	static final String STEP_NAME = "Set ICM Result";
	/**
	 * Expands to "Set ICM Result Step" and is used as the prefix in log and exception messages.
	 */
	static final String STEP = STEP_NAME + " Step";
	private static final long serialVersionUID = -3864757357129773784L;
	private static final int CURRENT_VERSION = 3;
	/**
	 * Created on first use and then shared by compile, preprocess and the customizer's expression
	 * panel; it restricts the expression to a Boolean result.
	 */
	private static ExpressionValidator boolValidator = null;

	static ExpressionValidator getBoolValidator() {
		if (boolValidator == null) {
			boolValidator = new ExpressionValidator(Boolean.class, false, false);
		}
		return boolValidator;
	}

	private transient Log log;
	/**
	 * Transient, but writeObjectCurrentVersion still persists it by writing it by hand after the
	 * variable name.
	 */
	private transient TextExpression resultExpr;
	private String contactVarName;
	/**
	 * Context slot of the contact variable, or -1 for the triggering contact. It is not
	 * serialized, so preprocess must recompute it after loading.
	 */
	private transient int contactVarIndex;

	public SetGED125ResultStep() {
		this.resultExpr = new TextExpression("");
		// Sentinel meaning "use the contact that triggered the task"; the customizer also offers
		// it as its first choice.
		this.contactVarName = "--Triggering Contact--";
		this.contactVarIndex = -1;
		// There is one exit, so execute always returns 0.
		setNumberOfOutputPoints(1);
	}

	public int execute(WFWorkflowTask task) throws WFExecutionException {
		if (log.isEnabled(LogLevels.DEBUG)) {
			log.debug(new StringBuilder().append("Task:").append(task.getID()).append(" Executing ").append(STEP)
					.toString());
		}
		WFContext context = task.getContext();

		CallContact callContact = null;
		// Both tests must pass to read a variable; the sentinel name or an unresolved index of -1
		// falls through to the triggering contact.
		if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
			Object obj = context.getValue(contactVarIndex);
			if (obj == null) {
				if (log.isEnabled(LogLevels.DEBUG))
					log.debug(new StringBuilder().append("Task: ").append(task.getID())
							.append(" SetICMResultStep: contact object, ").append(contactVarName).append(", is NULL.")
							.toString());
				throw new WFExecutionException(new StringBuilder().append("Task:").append(task.getID())
						.append(" SetICMResultStep: contact object, ").append(contactVarName).append(", is NULL.")
						.toString());
			}

			if (!(obj instanceof CallContact)) {
				if (log.isEnabled(LogLevels.DEBUG))
					log.debug(new StringBuilder().append("Task: ").append(task.getID())
							.append(" SetICMResultStep: ").append(contactVarName)
							.append(", is not an instance of Call Contact.").toString());
				throw new WFExecutionException(new StringBuilder().append("Task: ").append(task.getID())
						.append(" SetICMResultStep: ").append(contactVarName)
						.append(", is not an instance of Call Contact.").toString());
			}
			callContact = (CallContact) obj;
		} else {
			// Only application tasks carry a trigger, so any other task type, or a trigger that
			// has no call contact, fails the step.
			if (task instanceof WFAppTask) {
				ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();
				if (!(trigger instanceof ContactApplicationTrigger)) {
					String eMsg = new StringBuilder().append("Task:").append(task.getID())
							.append(" SetICMResultStep: Wrong trigger type").append(trigger.getClass().getName())
							.toString();
					if (log.isEnabled(LogLevels.DEBUG))
						log.debug(eMsg);
					throw new WFExecutionException(eMsg);
				}

				Object contact = ((ContactApplicationTrigger) trigger).getContact();
				if (!(contact instanceof CallContact)) {
					String eMsg = new StringBuilder().append("Task:").append(task.getID())
							.append(" SetICMResultStep: Triggering contact is not an instance of Call Contact.")
							.toString();
					if (log.isEnabled(LogLevels.DEBUG))
						log.debug(eMsg);
					throw new WFExecutionException(eMsg);
				}
				callContact = (CallContact) contact;
			} else {
				String eMsg = new StringBuilder().append("Task:").append(task.getID())
						.append(" SetICMResultStep: Wrong task type").append(task.getClass().getName()).toString();
				if (log.isEnabled(LogLevels.DEBUG))
					log.debug(eMsg);
				throw new WFExecutionException(eMsg);
			}
		}

		// A contact without an ICM channel raises ChannelUnsupportedException rather than
		// WFExecutionException.
		ICMChannel icmChannel = (ICMChannel) callContact.getChannel(ICMChannel.class);
		if (icmChannel == null) {
			if (log.isEnabled(LogLevels.DEBUG)) {
				log.debug(new StringBuilder().append("Task: ").append(task.getID())
						.append(" SetICMResultStep: ICM Channel is NULL.").toString());
			}
			throw new ChannelUnsupportedException(new StringBuilder().append("Task:").append(task.getID())
					.append(" SetICMResultStep: ICM Channel is NULL.").toString());
		}
		Object o = icmChannel.getScript();
		if ((o == null) || (!(o instanceof CiscoScriptRequest))) {
			if (log.isEnabled(LogLevels.DEBUG)) {
				log.debug(new StringBuilder().append("Task:").append(task.getID()).append(" ").append(STEP)
						.append(": CiscoScriptRequest is invalid").toString());
			}

			throw new WFExecutionException(new StringBuilder().append(STEP).append(": CiscoScriptRequest is invalid")
					.toString());
		}
		CiscoScriptRequest request = (CiscoScriptRequest) o;

		ExpressionContext exprContext = new WFExpressionContext(context);
		// The cast relies on the Boolean validator that was applied in preprocess, which limits
		// the expression to Boolean values.
		Boolean resObj = (Boolean) this.resultExpr.evaluate(exprContext);
		request.setResult(resObj);

		if (this.log.isEnabled(LogLevels.DEBUG)) {
			this.log.debug(new StringBuilder().append("Task:").append(task.getID()).append(" ").append(STEP)
					.append(": Result evaluates to ").append(resObj.booleanValue()).toString());
		}

		// Index of the single output point.
		return 0;
	}

	public void compile(CompilationReport report) {
		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		try {
			// The expression is parsed against the container's variable definitions, so a
			// reference to an undeclared variable is reported here.
			this.resultExpr.parse(exprContext, getBoolValidator());
		} catch (ExpressionException e) {
			report.addCompileError(new StringBuilder().append("Set ICM Result: Invalid result: ")
					.append(this.resultExpr).toString(), e, 1);
		}
	}

	public void preprocess() throws WFPreprocessException {
		this.log = Log.getLog("ICM_STEPS");

		if (!this.contactVarName.equals("--Triggering Contact--")) {
			// preprocessPublic maps the variable name to its context slot, which execute then
			// passes to getValue.
			this.contactVarIndex = preprocessPublic(this.contactVarName);
		}

		else {
			this.contactVarIndex = -1;
		}
		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		try {
			this.resultExpr.preprocess(exprContext, getBoolValidator());
		} catch (Exception e) {
			// Any failure from the expression is rewrapped, so callers only need to handle
			// WFPreprocessException.
			throw new WFPreprocessException(e.getMessage(), e);
		}
	}

	public String getDescription() {
		// An empty expression falls back to the inherited description. Otherwise the result reads,
		// for example, "Set ICM Result (--Triggering Contact--, true)".
		if (this.resultExpr.isEmpty()) {
			return super.getDescription();
		}
		return new StringBuilder().append("Set ICM Result (").append(this.contactVarName).append(", ")
				.append(this.resultExpr).append(")").toString();
	}

	public void setResultExpr(TextExpression expr) {
		this.resultExpr = expr;
	}

	public TextExpression getResultExpr() {
		return this.resultExpr;
	}

	public String getContactVarName() {
		// Replaces a null name with "", for example after a stream of an unrecognised version left
		// the field unset.
		if (this.contactVarName == null) {
			this.contactVarName = "";
		}
		return this.contactVarName;
	}

	public void setContactVarName(String varName) {
		this.contactVarName = varName;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The stream starts with an int version, which selects the reader used for the rest of the
		// stream.
		int objectVersion = in.readInt();
		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else
			readObjectIncompatibleVersion(objectVersion, in);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
	}

	private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
		// The current format is the variable name followed by the TextExpression object.
		stream.writeObject(this.contactVarName);
		stream.writeObject(this.resultExpr);
	}

	private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.contactVarName = ((String) stream.readObject());
		this.resultExpr = ((TextExpression) stream.readObject());
	}

	/**
	 * Version 2 streams hold the variable name and then the formula as a plain String, which is
	 * wrapped in a new TextExpression; a null formula becomes an empty one.
	 */
	private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.contactVarName = ((String) stream.readObject());
		String resultFormula = (String) stream.readObject();
		if (resultFormula != null)
			this.resultExpr = new TextExpression(resultFormula);
		else
			this.resultExpr = new TextExpression("");
	}

	/**
	 * Version 1 streams hold only the formula String, so the contact defaults to the triggering
	 * contact.
	 */
	private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.contactVarName = "--Triggering Contact--";
		String resultFormula = (String) stream.readObject();
		if (resultFormula != null)
			this.resultExpr = new TextExpression(resultFormula);
		else
			this.resultExpr = new TextExpression("");
	}

	private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Any version other than 1 or 2 reads nothing, which leaves both fields at their defaults.
		switch (versionID) {
		case 1:
			readObjectVersionOne(stream);
			break;
		case 2:
			readObjectVersionTwo(stream);
		}
	}

	private int getVersionID() {
		return 3;
	}
}
