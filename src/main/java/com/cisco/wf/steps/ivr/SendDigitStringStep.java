/*
 * Sends a string of DTMF digits on a contact's dialog channel. The digits come from a text
 * expression evaluated at run time, and the contact comes from the task's trigger or from a named
 * workflow variable. compile checks that the variable exists and that the expression parses as a
 * String, and preprocess turns the name into a context index and prepares the expression. execute
 * depends on both, so preprocess must come first. The name and expression are serialized after a
 * version number, and the older version 1 layout can still be read.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppTask;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.dialog.DialogChannel;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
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

public class SendDigitStringStep extends CoreIVRStep implements Mnemonics,
		Constants, LogLevels {
	
	static final String STEP_NAME = "Send Digit String";

	/**
	 * Created lazily and held in a static field, so all steps and customizers share it. The same
	 * validator checks the expression at compile, at preprocess and in the editor panel.
	 */
	static ExpressionValidator getStringValidator() {
		if (stringValidator == null) {
			stringValidator = new ExpressionValidator(String.class, false, true);
		}
		return stringValidator;
	}

	public SendDigitStringStep() {
		super();
		// A single output point, and execute returns 0.
		setNumberOfOutputPoints(1);
	}

	public int execute(WFWorkflowTask task) throws WFExecutionException {

		long taskID = task.getID();
		String.valueOf(taskID);
		if (mcLog.isEnabled(DEBUG))
			mcLog.debug("Task:" + taskID + " Executing " + "SendDigitStringStep");

		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);

		Contact callContact = null;
		// The variable branch is taken only for a resolved named variable. With the sentinel the
		// index stays -1, so the triggering contact is used.
		if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
			Object obj = context.getValue(contactVarIndex);
			if (obj == null) {
				String errorMessage = new String("Task:" + task.getID()
						+ " " + "SendDigitStringStep" + ": call object, "
						+ contactVarName + ", is NULL.");
				if (mcLog.isEnabled(DEBUG)) {
					mcLog.debug(errorMessage);
				}

				throw new WFExecutionException(errorMessage);
			}
			if (!(obj instanceof Contact)) {
				String errorMessage = new String("Task: " + task.getID() + " "
						+ "SendDigitStringStep" + ": " + contactVarName
						+ ", is not an instance of Call Contact.");
				if (mcLog.isEnabled(DEBUG)) {
					mcLog.debug(errorMessage);
				}

				throw new WFExecutionException(errorMessage);
			}
			callContact = (Contact) obj;

		} else {
			// A triggering contact exists only for a WFAppTask whose trigger is a
			// ContactApplicationTrigger, and anything else ends the step with
			// WFExecutionException.
			if (!(task instanceof WFAppTask)) {
				final String errMessage = "Task:" + taskID
						+ " PlayDTMFStep: Wrong task type"
						+ task.getClass().getName();

				if (mcLog.isEnabled(DEBUG)) {
					mcLog.debug(errMessage);
				}
				throw new WFExecutionException(errMessage);
			}
			ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();

			if (!(trigger instanceof ContactApplicationTrigger)) {
				final String errMessage = "Task:" + taskID
						+ "SendDTMF Step(or Extended): Wrong trigger type"
						+ trigger.getClass().getName();

				if (mcLog.isEnabled(DEBUG)) {
					mcLog.debug(errMessage);
				}

				throw new WFExecutionException(errMessage);
			}

			callContact = ((ContactApplicationTrigger) trigger).getContact();
		}

		// A contact without a dialog channel stops the step here, before the expression is
		// evaluated.
		DialogChannel dialogChannel = (DialogChannel) callContact
				.getChannel(DialogChannel.class);
		if (dialogChannel == null)
			throw new ChannelUnsupportedException("no dialog channel");

		// WFExecutionException is rethrown. Any other failure while evaluating or sending is
		// logged at debug level and rethrown as WFExecutionException.
		try {
			// The cast expects the validator's String type. A non-String result raises
			// ClassCastException, which the handler below wraps with its message.
			final String dtmfDigits = (String) dtmfExpression.evaluate(exprContext);
			dialogChannel.sendDTMF(dtmfDigits);
		} catch (WFExecutionException e) {
			throw e;
		} catch (Exception e) {
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug("Task:" + taskID + " SendDigitStringStep: DTMF "
						+ "variable " + dtmfExpression.getText() + " in "
						+ "SendDTMF step is not a String");
			throw new WFExecutionException("Task:" + taskID
					+ " SendDigitStringStep: failed to send DTMF digits: " + e);
		}

		return 0;
	}

	public void compile(CompilationReport report) {
		WFContextDefinition context = this.getContainer()
				.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);

		// The sentinel needs no variable, but any other name must be present in the context
		// definition.
		if (!contactVarName.equals("--Triggering Contact--") && !context.contains(contactVarName)) {
			
				report.addCompileError(STEP_NAME + ": Variable '"
						+ contactVarName + "' is not defined",
						1);
		}

		try {
			// A parse failure is added to the report with its cause instead of propagating.
			dtmfExpression.parse(exprContext, getStringValidator());
		} catch (ExpressionException e) {
			report.addCompileError(STEP_NAME + ": Invalid output dtmf: "
					+ dtmfExpression, e, 1);
		}
	}

	public void preprocess() throws WFPreprocessException {
		mcLog = Log.getLog("STEP_MEDIA_CONTROL");

		// preprocess dtmfExpression
		WFContextDefinition context = this.getContainer()
				.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);

		// Unlike compile, an unresolved name fails here, so execute never meets -1 together with a
		// named variable.
		if (!contactVarName.equals("--Triggering Contact--")) {
			contactVarIndex = preprocessPublic(contactVarName);
			if(contactVarIndex==-1){
				throw new WFPreprocessException("contact variable not found: " + contactVarName);
			}
		} else {
			contactVarIndex = -1;
		}

		try {
			// Any failure here, not only expression errors, is wrapped in WFPreprocessException
			// with the step name prefixed.
			dtmfExpression.preprocess(exprContext, getStringValidator());
		} catch (Exception e) {
			throw new WFPreprocessException(STEP_NAME
					+ ": "
					+ e.getMessage(), e);
		}
	}
	
	@Override
	public String getDescription() {
		// An empty expression falls back to the superclass text. Otherwise the result looks like
		// "Send Digit String (--Triggering Contact--, expr)", where expr is the expression's
		// string form.
		if (dtmfExpression.isEmpty()) {
			return super.getDescription();
		}
		return STEP_NAME + " (" + contactVarName + ", " + dtmfExpression + ")";
	}

	void setContactVarName(String varName) {
		this.contactVarName = varName;
	}

	public String getContactVarName() {
		return contactVarName;
	}

	public TextExpression getDTMFExpression() {
		return dtmfExpression;
	}

	public void setDTMFExpr(TextExpression expr) {
		this.dtmfExpression = expr;
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// A version 2 stream uses the current layout and 1 goes to readObjectVersionOne. Any other
		// value raises IOException.
		int objectVersion = in.readInt();
		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
	}

	private void writeObjectCurrentVersion(ObjectOutputStream stream)
			throws IOException {
		stream.writeObject(contactVarName);
		stream.writeObject(dtmfExpression);
	}

	private void readObjectCurrentVersion(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		contactVarName = (String) stream.readObject();
		dtmfExpression = (TextExpression) stream.readObject();
	}

	/**
	 * Version 1 stored the digits as a plain formula string, which becomes a TextExpression here.
	 * A null formula becomes an empty expression, so this path leaves dtmfExpression non-null.
	 */
	private void readObjectVersionOne(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		contactVarName = (String) stream.readObject();

		String dtmfFormula = (String) stream.readObject();
		if (dtmfFormula != null) {
			dtmfExpression = new TextExpression(dtmfFormula);
		} else {
			dtmfExpression = new TextExpression("");
		}
	}

	private void readObjectIncompatibleVersion(int objectVersion,
			ObjectInputStream in) throws IOException, ClassNotFoundException {
		switch (objectVersion) {
		case 1:
			readObjectVersionOne(in);
			break;
		// add additional cases here
		default:
			throw new IOException("unsupported version: " + objectVersion);

		}
	}

	/**
	 * Get the version ID - increment this whenever a prop in the object changes
	 * so the readObject knows what to expect in the stream to reconstruct the
	 * prop fields.
	 */

	private int getVersionID() {
		
		return CURRENT_VERSION;
	}

	private static ExpressionValidator stringValidator = null;

	private static final long serialVersionUID = 3929750160565501680L;

	private String contactVarName = "--Triggering Contact--";

	/**
	 * Because the field is transient, it is 0 rather than -1 after deserialization until
	 * preprocess sets it.
	 */
	private transient int contactVarIndex = -1;

	/**
	 * Assigned in preprocess, and execute logs through it.
	 */
	protected transient Log mcLog;

	private TextExpression dtmfExpression = new TextExpression("");

	/**
	 * Streams written with 2 hold the name and a TextExpression, while streams written with 1 held
	 * a formula string.
	 */
	private static final int CURRENT_VERSION = 2;
}
