/*
 * Implements a workflow menu step that plays a prompt to a contact and routes the flow by the
 * digits the caller presses. Its settings are expressions for the prompt, timeout and retry count,
 * plus an ordered array of connection labels, a map from each label to its digits, and a digit
 * grammar whose tags are connection indexes; setConnections builds these three together. compile
 * lists every invalid setting, while preprocess binds the expressions and must run before execute,
 * because it sets the log and the contact variable index that execute reads. execute resolves the
 * contact, runs a SimpleRecognitionDialog and maps its result to an output point: one per
 * connection, then Timeout, then Unsuccessful. Custom serialization writes a version number first,
 * and readers for versions one through eight rebuild the version nine fields.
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
import com.cisco.dialog.SimpleRecognitionDialog;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.LiteralExpressionValidator;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.grammar.DigitGrammar;
import com.cisco.grammar.MultiDigitWordGrammar;
import com.cisco.grammar.Recognizable;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFVariableOutputsEvent;
import com.cisco.wfapi.step.WFVariableOutputsListener;
import com.cisco.wfapi.step.WFVariableOutputsStep;
import com.cisco.wfapi.step.WFVariableOutputsStepHelper;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * This step plays an audio prompt and waits for the user to press digit
 * keys. Based on the digits pressed, the step returns a particular value
 * appropriate for the graphical flow to flow on a certain conditional branch.
 * Each connection label is mapped to the digits that select it.
 */
public class MenuStep extends CoreIVRStep
	implements WFVariableOutputsStep, Mnemonics, Constants, LogLevels, WFAppStep {

	static final String STEP_NAME = "Menu";
	/**
	 * Kept fixed so the class check on deserialization accepts older streams. The field layout is
	 * told apart by the version number that writeObject puts first.
	 */
	private static final long serialVersionUID = -7182497623278409917L;
	// increment version everytime the format of the serialized object changes
	private static final int CURRENT_VERSION = 9;

	/**
	 * Validators and vetoers start null and are created on first use by the getters below. One
	 * instance is then shared by every MenuStep, so code should call the getters rather than read
	 * these fields.
	 */
	private static ExpressionValidator integerValidator = null;
	private static ExpressionValidator timeoutValidator = null;
	private static ExpressionValidator promptValidator = null;
	private static ExpressionValidator connValidator = null;
	private static ExpressionVetoer timeoutVetoer = null;
	private static ExpressionVetoer maxRetryVetoer = null;
	private static ExpressionVetoer emptyStringVetoer = null;

	// gets a connvalidator that validates <connection name>
	static ExpressionValidator getConnValidator() {
		if (connValidator == null) {
			// Connection labels must be literal String expressions, checked with this validator by
			// both compile and preprocess.
			connValidator = new LiteralExpressionValidator(String.class);
		}
		return connValidator;
	}

	// gets a promptValidator that makes sure <promptExpr> is a Playable.
	static ExpressionValidator getPromptValidator() {
		if (promptValidator == null) {
			promptValidator =
				new ExpressionValidator(new ExpressionEncoder(Playable.class), true);
		}
		return promptValidator;
	}

	// gets a validator for integer expressions
	static ExpressionValidator getIntegerValidator() {
		if (integerValidator == null) {
			// The integer and timeout validators differ only in the third constructor flag, which
			// is true for the timeout.
			integerValidator = new ExpressionValidator(Integer.class, false, false);
		}
		return integerValidator;
	}

	// gets a validator for the integer timeout expression
	static ExpressionValidator getTimeoutValidator() {
		if (timeoutValidator == null) {
			timeoutValidator = new ExpressionValidator(Integer.class, false, true);
		}
		return timeoutValidator;
	}

	static ExpressionVetoer getEmptyStringVetoer() {
		if (emptyStringVetoer == null) {
			// Rejects strings shorter than one character. It is attached to each connection label
			// rebuilt from old key-group data.
			emptyStringVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
		}
		return emptyStringVetoer;
	}

	static ExpressionVetoer getTimeoutVetoer() {
		if (timeoutVetoer == null) {
			// Accepts timeouts from 0 up to Integer.MAX_VALUE seconds. It is attached to every
			// timeout expression this class builds.
			timeoutVetoer = new IntegerExpressionVetoer(0, Integer.MAX_VALUE, false);
		}
		return timeoutVetoer;
	}

	static ExpressionVetoer getMaxRetryVetoer() {
		if (maxRetryVetoer == null) {
			// Limits the maximum retry count to 0 through 5. The constructor and
			// setMaxNumRetries(int) attach it.
			maxRetryVetoer = new IntegerExpressionVetoer(0, 5, false);
		}
		return maxRetryVetoer;
	}

	// maximum number of menu retries before returning
	private TextExpression maxNumRetriesExpr;
	// input grammar timeout
	private TextExpression timeoutExpr;
	// flush the input buffer before listening for input
	private boolean flushInputBuffer;
	// whether the dialog can be interrupted
	private boolean interruptible;
	// true if barge in is allowed
	private boolean bargeIn;
	// true if the dialog continues when prompt playback fails
	private boolean continueOnPromptErrors;
	// prompt expression
	private TextExpression promptExpr;
	// variable defining contact - "--Triggering Contact--" for the triggering contact
	private String		contactVarName;
	// index into step context of contactVarName, if its public
	private transient int contactVarIndex;
	
	/**
	 * Ordered connection labels. Index i is both output point i and the tag the grammar returns
	 * for that connection's digits.
	 */
	private TextExpression[] connections;
	/**
	 * Maps each connection label string to the digits that select it, one character per digit, for
	 * example Sales to "12".
	 */
	private Map connectionMap;
	/**
	 * Digit grammar whose tags are connection indexes written as decimal strings, so execute can
	 * parse a recognized tag straight into an output index.
	 */
	private Recognizable grammar;
	// the media control log
	private transient Log mcLog;

	/**
	 * Constructor.
	 */
	public MenuStep() {
		// The step starts with no connections, so it has only the Timeout and Unsuccessful
		// outputs. Both compile and preprocess reject it until setConnections supplies options.
		connections = new TextExpression[0];
		maxNumRetriesExpr = new TextExpression("3");
		timeoutExpr = new TextExpression("3"); // 3 seconds
		connectionMap = new HashMap();
		flushInputBuffer = false;
		interruptible = true;
		bargeIn = true;
		continueOnPromptErrors = true;
		promptExpr = new TextExpression("");
		// default to triggering contact
		contactVarName = "--Triggering Contact--";
		// -1 means no context slot. preprocess sets the real value, and it must, because a
		// deserialized instance gets 0 for this transient field.
		contactVarIndex = -1;
		grammar = new MultiDigitWordGrammar();
		// initialize labels
		setAllOutputLabels();
		// Vetoers are attached so that out-of-range edits to the default expressions are rejected.
		maxNumRetriesExpr.addVetoer(getMaxRetryVetoer());
		timeoutExpr.addVetoer(getTimeoutVetoer());
	}

	// For interface WFAppStep
	public int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruption) {
		return 0;
			// nothing to interrupt
	}

	/**
	 * Answers property 1 with an estimate of the step's running time in milliseconds, as a Long,
	 * and any other property with null. If either expression throws or yields something other than
	 * an Integer, it falls back to 3 retries and 3 seconds.
	 */
	public Object getStepProperty(WFWorkflowAppTask task, int property) {
		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);
		// determine maximum amount of time this step will take to execute
		int maxNumRetries = 3;
		int timeout = 3 ; // unit: sec
		try {
			Object o = maxNumRetriesExpr.evaluate(exprContext);
			if (o instanceof Integer) {
				maxNumRetries = ((Integer)o).intValue();
			}
		} catch (Exception e) {
		}
		try {
			Object o = timeoutExpr.evaluate(exprContext);
			if (o instanceof Integer) {
				timeout = ((Integer)o).intValue();
			}
		} catch (Exception e) {
		}
		// Relies on mcLog, which only preprocess assigns, so preprocess must have run before this
		// is called.
		if (mcLog.isEnabled(XDEBUG5)) {
			mcLog.debug(XDEBUG5, "MenuStep running " +  maxNumRetries * ( timeout * 1000 + 10000 ) + " milliseconds.");
		}

		switch (property) {
			case 1:
				// The estimate is retries times (timeout plus a fixed 10 seconds), in
				// milliseconds. For example, 3 retries with a 3 second timeout gives 3 * (3000
				// + 10000) = 39000. It uses the raw retry count, not the reduced value execute
				// passes to the dialog.
				return new Long(maxNumRetries * ( timeout * 1000 + 10000 ));
			default:
				return null;
		}
	}

	/*
	 * sets all the output labels for this step
	 */
	public void setAllOutputLabels() {
		// set our number of output points first.
		setNumberOfOutputPoints(connections.length + 2);
		// set the output point label names.
		for (int i = 0; i < connections.length; i++) {
			// Each connection's evaluated result is its label string, so outputs 0 to n-1 are the
			// connections in array order.
			setOutputLabelAt(i, (String) connections[i].getResult());
		}
		// With three connections, outputs 0 to 2 are the connections, 3 is Timeout and 4 is
		// Unsuccessful. These are the indexes execute returns.
		setOutputLabelAt(connections.length, "Timeout");
		setOutputLabelAt(connections.length + 1, "Unsuccessful");
	}

	public void preprocess() throws WFPreprocessException {
		// Assigned here because the field is transient and so is null after deserialization;
		// execute and getStepProperty depend on it.
		mcLog = Log.getLog("STEP_MEDIA_CONTROL");
		// preprocessPublic gives the context index of a named variable. The triggering contact
		// needs no slot and keeps -1.
		if (!contactVarName.equals("--Triggering Contact--")) {
			// preprocess the variable name; this gets it an index in child context (if public)
			contactVarIndex = preprocessPublic(contactVarName);
		} else {
			contactVarIndex = -1;
		}

		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		// Checked before any expression is bound, so a menu without options fails at once with a
		// clear message.
		if (connections.length == 0) {
			throw new WFPreprocessException("no options configured; must at least have one option");
		}
		// The first expression that fails stops preprocessing. Its message and cause are carried
		// in the WFPreprocessException.
		try {
			for (int i = 0; i < connections.length; i++) {
				connections[i].preprocess(exprContext, getConnValidator());
			}
			promptExpr.preprocess(exprContext, getPromptValidator());
			timeoutExpr.preprocess(exprContext, getTimeoutValidator());
			maxNumRetriesExpr.preprocess(exprContext, getIntegerValidator());
		} catch (Exception e) {
			throw new WFPreprocessException(e.getMessage(), e);
		}
	}

	/**
	 * Unlike preprocess, this adds each problem to the report and keeps going, so one call lists
	 * all invalid settings.
	 */
	public void compile(CompilationReport report) {
		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		// The triggering contact marker is not a variable, so it skips the lookup in the context
		// definition.
		if (!contactVarName.equals("--Triggering Contact--") && !context.contains(contactVarName)) {
			report.addCompileError("Menu: Variable '" + contactVarName + "' is not defined",
				1);
		}
		if (connections.length == 0) {
			report.addCompileError("Menu: No options configured; must at least have one option",
				1);
		}
		for (int i = 0; i < connections.length; i++) {
			try {
				connections[i].parse(exprContext, getConnValidator());
			} catch (ExpressionException e) {
				report.addCompileError("Menu: Invalid connection: " + connections[i],
					e, 1);
			}
		}
		try {
			promptExpr.parse(exprContext, getPromptValidator());
		} catch (ExpressionException e) {
			report.addCompileError("Menu: Invalid prompt: " + promptExpr,
				e, 1);
		}
		try {
			timeoutExpr.parse(exprContext, getTimeoutValidator());
		} catch (ExpressionException e) {
			report.addCompileError("Menu: Invalid timeout: " + timeoutExpr,
				e, 1);
		}
		try {
			maxNumRetriesExpr.parse(exprContext, getIntegerValidator());
		} catch (ExpressionException e) {
			report.addCompileError("Menu: Invalid maximum retries: " + maxNumRetriesExpr,
				e, 1);
		}
	}

	/**
	 * This returns which output slot to take next.
	 * If grammar recognizes word, return that index.
	 * If task times out in recognizing grammar then return penultimate index
	 * If recognizer sends max error or unknown result then return last index
	 */
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		Contact contact = null;

		if (mcLog.isEnabled(DEBUG)) mcLog.debug("Task:" + task.getID() + " Executing MenuStep");

		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);
		long taskID = task.getID();
		// A named contact variable is read from its context slot only when preprocess found one.
		// When the index is -1, the else branch uses the contact from the task's trigger.
		if (contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--")) {
			// look up the contact var name within the task context
			Object obj = context.getValue(contactVarIndex);
			// A null value or a value that is not a Contact fails the step with a
			// WFExecutionException naming the variable.
			if (obj == null) {
				throw new WFExecutionException("Task:" + task.getID() + " MenuStep: contact object" + contactVarName + ", is NULL.");
			}
			if (!(obj instanceof Contact)) {
				throw new WFExecutionException("Task: " + task.getID() + " MenuStep: " + contactVarName + ", is not an instance of Contact.");
			}
			contact = (Contact) obj;
		} else {
			// using triggering contact
			if (!(task instanceof WFAppTask)) {
				String eMsg = "Task:" + taskID + " MenuStep: Wrong task type" + task.getClass().getName();
				if (mcLog.isEnabled(DEBUG)) mcLog.debug(eMsg);
				throw new WFExecutionException(eMsg);
			}

			ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
			if (!(trigger instanceof ContactApplicationTrigger )) {
				String eMsg = "Task:" + taskID + " MenuStep: Wrong trigger type" + trigger.getClass().getName();
				if (mcLog.isEnabled(DEBUG)) mcLog.debug(eMsg);
				throw new WFExecutionException(eMsg);
			}
			contact = ((ContactApplicationTrigger)trigger).getContact();
		}

		// The menu runs on the contact's dialog channel. A contact without one raises
		// ChannelUnsupportedException before any dialog is created.
		DialogChannel dialogChannel = (DialogChannel) contact.getChannel(DialogChannel.class);
		if (dialogChannel == null) {
			throw new ChannelUnsupportedException("no dialog channel");
		}
		SimpleRecognitionDialog menu = null;
		try {
			menu =
				(SimpleRecognitionDialog) dialogChannel.create(SimpleRecognitionDialog.class);
		} catch (WFExecutionException e) {
			String errMessage = e.getMessage();
			if (mcLog.isEnabled(DEBUG)) mcLog.debug(DEBUG, errMessage);
			throw e;
		} catch (Exception e) {
			if (mcLog.isEnabled(DEBUG)) mcLog.debug(DEBUG, "Exception: " + e .getMessage());
			throw new WFExecutionException(e.getMessage(), e);
		}

		// A result that is not an Integer, null included, stops the step. getStepProperty, by
		// contrast, falls back to a default.
		Object o = maxNumRetriesExpr.evaluate(exprContext);
		int maxRetries = 0;
		if (o instanceof Integer) {
			maxRetries = ((Integer)o).intValue();
		} else {
			throw new WFExecutionException("invalid null maximum retries");
		}
		// For example, a configured 3 becomes 2 maximum errors for the dialog, while 1, 0 or a
		// negative value all become 0.
		if (maxRetries > 1) {
			// dialog starts with 1 as first maximum errors value
			maxRetries--;
		} else {
			maxRetries = 0;
		}

		int timeout = 0;
		o = timeoutExpr.evaluate(exprContext);
		if (o instanceof Integer) {
			timeout = ((Integer)o).intValue();
		} else {
			throw new WFExecutionException("invalid null initial timeout");
		}

		// For example, a 5 second setting becomes 5000.
		menu.setTimeout(timeout * 1000);	// dialog uses ms, we use sec
		menu.setInterruptible(interruptible);
		menu.setFlushBufferedDigits(flushInputBuffer);
		menu.setMaxErrors(maxRetries);
		menu.setGrammar(grammar);
		menu.setBargeIn(bargeIn);
		menu.setContinueOnPromptErrors(continueOnPromptErrors);
		// set the prompt
		Playable initialPrompt = (Playable)promptExpr.evaluate(exprContext);
		// A null prompt leaves the dialog's prompt unset instead of failing.
		if (initialPrompt != null) {
			menu.setPrompt(initialPrompt);
		}

		DialogObject.Result result = null;
		try {
			result = menu.invoke();
		} catch (java.lang.InterruptedException ie) {
			String errMessage = "DialogObject Interrupted: " + ie.getMessage();
			if (mcLog.isEnabled(DEBUG)) mcLog.debug(DEBUG, errMessage);
			throw new ApplicationInterruptedException(errMessage, ie);
		}

		if (result instanceof SimpleRecognitionDialog.Result) {
			SimpleRecognitionDialog.Result menuResult = (SimpleRecognitionDialog.Result) result;
			// The tag is the connection index the grammar stored for the recognized digit, for
			// example "1" for the second connection, and it is returned directly as the output
			// point.
			String outputTag = menuResult.getTag();
			// A result without a tag goes to the Unsuccessful output, index n+1.
			if (outputTag == null) {
				if (mcLog.isEnabled(DEBUG)) mcLog.debug("Task:" + task.getID() + " MenuStep failure: no tag recognized");
				return connections.length + 1;
			}
			try {
				int output = Integer.parseInt(outputTag);
				if (mcLog.isEnabled(DEBUG)) mcLog.debug("Task:" + task.getID() + " MenuStep return value: " + outputTag);
				return output;
			} catch (NumberFormatException e) { // result tag doesn't parse
				// the grammar is wrong...
				if (mcLog.isEnabled(DEBUG)) mcLog.debug("Task:" + task.getID() + " MenuStep failure", e);
				// go to last error slot
				return connections.length + 1;
			}
		} else if (result instanceof DialogObject.Timeout) {
			// timed out
			return connections.length; // wait for input timeout slot
		} else if (result instanceof DialogObject.MaxErrorsReached) {
			// too many retries
			return connections.length + 1; // go to last error slot
		} else {
			// return a default value
			return connections.length + 1; // go to last error slot
		}
	}


	/**
	 * Uses the superclass text when no prompt is set. Otherwise it names the contact variable and
	 * the prompt expression in parentheses.
	 */
	public String getDescription() {
		if (promptExpr.isEmpty()) {
			// use generic description
			return super.getDescription();
		} else {
			return "Menu (" + contactVarName + ", " + promptExpr + ")";
		}
	}

	/**
	 * Package-private. preprocess and compile read the new name later, so they must run again
	 * after it changes.
	 */
	void setContactVarName(String varName) {
		contactVarName = varName;
	}

	public String getContactVarName() {
		return contactVarName;
	}

	public void setTimeoutExpr(TextExpression expression) {
		timeoutExpr = expression;
	}

	public TextExpression getTimeoutExpr() {
		return timeoutExpr;
	}

	public void setMaxNumRetries(int aNum) {
		// Builds a literal expression from the number, for example 4 becomes "4", and attaches the
		// 0 to 5 retry vetoer. The old-version readers call this with the stored int count.
		maxNumRetriesExpr = new TextExpression(String.valueOf(aNum));
		maxNumRetriesExpr.addVetoer(getMaxRetryVetoer());
	}

	public void setMaxNumRetries(TextExpression aNum) {
		// Stores the given expression as it is, without adding a vetoer.
		maxNumRetriesExpr = aNum;
	}

	public TextExpression getMaxNumRetries() {
		return maxNumRetriesExpr;
	}

	public void setFlushInputBufferFlag(boolean flag) {
		flushInputBuffer = flag;
	}

	public boolean getFlushInputBufferFlag() {
		return flushInputBuffer;
	}

	public void setInterruptibleFlag(boolean flag) {
		interruptible = flag;
	}

	public boolean getInterruptibleFlag() {
		return interruptible;
	}

	public void setBargeIn(boolean flag) {
		bargeIn = flag;
	}

	public boolean getBargeIn() {
		return bargeIn;
	}

	public void setContinueOnPromptErrors(boolean flag) {
		continueOnPromptErrors = flag;
	}

	public boolean getContinueOnPromptErrors() {
		return continueOnPromptErrors;
	}

	public TextExpression getPromptExpr() {
		return promptExpr;
	}
	
	public void setPromptExpr(TextExpression expression) {
		promptExpr = expression;
	}

	/**
	 * Returns the field itself, not a copy, so a caller that changes the array changes the step.
	 */
	TextExpression[] getConnections() {
		return connections;
	}

	/**
	 * Returns the field itself, not a copy; the map is shared with whatever setConnections was
	 * given.
	 */
	Map getConnectionMap() {
		return connectionMap;
	}

	/**
	 * Sets menu connections using generic string input
	 */
	void setConnections(TextExpression[] conns, Map connectionMap, Enumeration mapping) {
		// Keeps the caller's array and map by reference, then rebuilds the grammar from them. Each
		// connection label is expected to have an entry in the map.
		this.connections = conns;
		this.connectionMap = connectionMap;
		// For example, connections Sales and Support, with Sales mapped to "12" and Support to
		// "3", give digits 1 and 2 the tag "0" and digit 3 the tag "1".
		MultiDigitWordGrammar mdg = new MultiDigitWordGrammar();
    	for (int i = 0; i < connections.length; i++) {
			String conn = (String)connections[i].getResult();
	       	String options = (String)connectionMap.get(conn);
      		String tag = String.valueOf(i);
       		for (int j = 0; j < options.length(); j++) {
    	     	mdg.add(options.charAt(j), tag);
        	}
      	}
        grammar = mdg;
		// set outputs
		setAllOutputLabels();
		// notify listeners of output change
		if (mapping != null) {
			// Listeners are notified only when a mapping is given; with a null mapping the outputs
			// change without any event.
			fireOutputsChanged(new WFVariableOutputsEvent(this, mapping));
		}
   	}
	
	/**
	 * Set installed connections from what is stored in the serialized file
	 */
	void setConnections(int[] keyGroups, String[] outputLabels, int timeoutOutput, int numLabels) {
		// Rebuilds connections from the old key-group format. keyGroups[i] is the output index for
		// the digit at position i of DigitGrammar.DIGITS, or -1 when that digit selects nothing.
		this.connections = new TextExpression[numLabels];
    	this.connectionMap = new HashMap(numLabels + 6);
		String[] options = new String[numLabels];
    	MultiDigitWordGrammar mdg = new MultiDigitWordGrammar();
		for (int i = 0; i < numLabels; i++) {
			connections[i] = new TextExpression(outputLabels[i]);
			// Each rebuilt label gets the non-empty vetoer, as labels set through the editor
			// would.
			connections[i].addVetoer(getEmptyStringVetoer());
			options[i] = new String();
		}
		// For example, keyGroups {-1, 0, 0, 1} gives the digits at positions 1 and 2 to output 0
		// and the digit at position 3 to output 1. Output 0 collects two digits and output 1
		// collects one.
		for (int i = 0; i < keyGroups.length; i++) {
			int output = keyGroups[i];
			if (output != -1) {
				char option = DigitGrammar.DIGITS[i];
				options[output] += option;
    	     	mdg.add(option, String.valueOf(output));
			}
		}
		this.grammar = mdg;
		// The map is filled only after every key group has been read, so each label gets its
		// complete digit string.
		for (int i = 0; i < numLabels; i++) {
			this.connectionMap.put(outputLabels[i], options[i]);
		}
	}
	
	/**
	 * Reads the serialized object, handling older versions
	 */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	// Every stream starts with the version int that writeObject writes. Version 9 is read
    	// directly; every other value goes through readObjectIncompatibleVersion.
    	int objectVersion = in.readInt();
		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion, in);
		}
    }

	/**
	 * writes default serialized options (written by current version)
	 */
    private void writeObject(ObjectOutputStream out) throws IOException {
		// The version must come before the fields, because readObject reads it first to choose a
		// layout.
		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
    }

	/**
	 * Writes the current version of the serialized object
	 */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
		// Field order here is the version nine layout. readObjectCurrentVersion must read the same
		// fields in the same order, and changing either needs a new CURRENT_VERSION and a reader
		// for the old layout.
		stream.writeObject(maxNumRetriesExpr);
		stream.writeObject(timeoutExpr);
		stream.writeBoolean(flushInputBuffer);
		stream.writeBoolean(interruptible);
		stream.writeObject(connections);
		stream.writeObject(connectionMap);
		stream.writeObject(grammar);
		stream.writeObject(contactVarName);
		stream.writeObject(promptExpr);
		stream.writeBoolean(bargeIn);
		stream.writeBoolean(continueOnPromptErrors);
	}

	/**
	 * Reads the current version of the serialized object
	 */
    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		maxNumRetriesExpr = (TextExpression)stream.readObject();
		timeoutExpr = (TextExpression)stream.readObject();
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		connections = (TextExpression[])stream.readObject();
		connectionMap = (Map)stream.readObject();
		grammar = (Recognizable)stream.readObject();
		contactVarName = (String)stream.readObject();
		promptExpr = (TextExpression)stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
	}

	/**
	 * Reads a serialized version eight object and resets the prompt
	 */
    private void readObjectVersionEight(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		maxNumRetriesExpr = (TextExpression)stream.readObject();
		timeoutExpr = (TextExpression)stream.readObject();
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		connections = (TextExpression[])stream.readObject();
		connectionMap = (Map)stream.readObject();
		grammar = (Recognizable)stream.readObject();
		contactVarName = (String)stream.readObject();
		promptExpr = (TextExpression)stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
		// Version eight has the same layout as version nine. The only difference is that the
		// restored prompt expression is reset.
		promptExpr.reset();
	}

	/**
	 * Reads a serialized version seven object, which stored connections as key groups and labels
	 */
    private void readObjectVersionSeven(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Version seven stored the retry count as a plain int, which is turned into a vetoed
		// expression here.
		setMaxNumRetries(stream.readInt());
		timeoutExpr = (TextExpression)stream.readObject();
		timeoutExpr.addVetoer(getTimeoutVetoer());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		// Connections were stored as key groups followed by output labels. The key-group overload
		// of setConnections converts them to labels, map and grammar.
		int keyGroupsLength = stream.readInt();
		int keyGroups[] = new int[keyGroupsLength];
		for(int i = 0; i < keyGroupsLength; i++) {
			keyGroups[i] = stream.readInt();
		}
		int outputLabelsLength = stream.readInt();
		String[] outputLabels = new String[outputLabelsLength];
		for (int i = 0; i < outputLabelsLength; i++) {
			outputLabels[i] = (String)stream.readObject();
		}
		// The timeout output index is read to keep the stream position, then passed along with the
		// labels.
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(keyGroups, outputLabels, timeoutOutput, numLabels);
		contactVarName = (String)stream.readObject();
		promptExpr = (TextExpression)stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
		promptExpr.reset();
	}

	/**
	 * Reads a serialized version six object
	 */
    private void readObjectVersionSix(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    	setMaxNumRetries(stream.readInt());
 		timeoutExpr = (TextExpression)stream.readObject();
 		timeoutExpr.addVetoer(getTimeoutVetoer());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
    	// Version six adds an old prompt address and type here, and an old media variable and
    	// option after the labels. They are read only to advance the stream.
    	stream.readObject();	// old promptAddress
    	stream.readInt();		// old promptType
		int keyGroupsLength = stream.readInt();
		int keyGroups[] = new int[keyGroupsLength];
		for(int i = 0; i < keyGroupsLength; i++) {
			keyGroups[i] = stream.readInt();
		}
		int outputLabelsLength = stream.readInt();
		String[] outputLabels = new String[outputLabelsLength];
		for (int i = 0; i < outputLabelsLength; i++) {
			outputLabels[i] = (String)stream.readObject();
		}
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(keyGroups, outputLabels, timeoutOutput, numLabels);
		stream.readObject();		// old media var name
		stream.readInt();			// old media option
		contactVarName = (String)stream.readObject();
		promptExpr = (TextExpression)stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
		promptExpr.reset();
	}


	/**
	 * Reads a serialized version five object
	 */
    private void readObjectVersionFive(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    	setMaxNumRetries(stream.readInt());
		// Version five stored the timeout and prompt as formula strings. They are turned into
		// expressions once every field is read, and a null formula becomes an empty expression.
		String timeoutFormula = (String)stream.readObject();	// old timeout as a string script
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
    	stream.readObject();	// old promptAddress
    	stream.readInt();		// old promptType
		int keyGroupsLength = stream.readInt();
		int keyGroups[] = new int[keyGroupsLength];
		for(int i = 0; i < keyGroupsLength; i++) {
			keyGroups[i] = stream.readInt();
		}
		int outputLabelsLength = stream.readInt();
		String[] outputLabels = new String[outputLabelsLength];
		for (int i = 0; i < outputLabelsLength; i++) {
			outputLabels[i] = (String)stream.readObject();
		}
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(keyGroups, outputLabels, timeoutOutput, numLabels);
		stream.readObject();		// old media var name
		stream.readInt();			// old media option
		contactVarName = (String)stream.readObject();
		String promptFormula = (String)stream.readObject(); // concrete top prompt script
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
    	if (promptFormula != null) {
			promptExpr = new TextExpression(promptFormula);
		} else {
			promptExpr = new TextExpression("");
		}
		if (timeoutFormula != null) {
			timeoutExpr = new TextExpression(timeoutFormula);
		} else {
			timeoutExpr = new TextExpression("");
		}
		// The timeout expression is new, so the timeout vetoer has to be attached again.
		timeoutExpr.addVetoer(getTimeoutVetoer());
	}

	/**
	 * Reads a serialized version four object
	 */
    private void readObjectVersionFour(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    	setMaxNumRetries(stream.readInt());
		String timeoutFormula = (String)stream.readObject();	// old timeout as a string script
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
    	stream.readObject();	// old promptAddress
    	stream.readInt();		// old promptType
		int keyGroupsLength = stream.readInt();
		int keyGroups[] = new int[keyGroupsLength];
		for(int i = 0; i < keyGroupsLength; i++) {
			keyGroups[i] = stream.readInt();
		}
		int outputLabelsLength = stream.readInt();
		String[] outputLabels = new String[outputLabelsLength];
		for (int i = 0; i < outputLabelsLength; i++) {
			outputLabels[i] = (String)stream.readObject();
		}
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(keyGroups, outputLabels, timeoutOutput, numLabels);
		stream.readObject();		// old media var name
		stream.readInt();			// old media option
		contactVarName = (String)stream.readObject();
		String promptFormula = (String)stream.readObject(); // concrete top prompt script
		// Version four had no barge-in or prompt-error setting. Barge-in follows the interruptible
		// flag, and prompt errors are tolerated.
		bargeIn = interruptible;
		continueOnPromptErrors = true;
    	if (promptFormula != null) {
			promptExpr = new TextExpression(promptFormula);
		} else {
			promptExpr = new TextExpression("");
		}
		if (timeoutFormula != null) {
			timeoutExpr = new TextExpression(timeoutFormula);
		} else {
			timeoutExpr = new TextExpression("");
		}
		timeoutExpr.addVetoer(getTimeoutVetoer());
	}

	/**
	 * Reads a serialized version three object, which stored the prompt either as a
	 * prompt address or as a media variable name, selected by the media option.
	 */
    private void readObjectVersionThree(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    	setMaxNumRetries(stream.readInt());
		String timeoutFormula = (String)stream.readObject();	// old timeout as a string script
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
    	// Unlike later versions, the prompt address is kept here because it may become the prompt.
    	String promptAddress = (String)stream.readObject();
    	stream.readInt();		// old promptType
		int keyGroupsLength = stream.readInt();
		int keyGroups[] = new int[keyGroupsLength];
		for(int i = 0; i < keyGroupsLength; i++) {
			keyGroups[i] = stream.readInt();
		}
		int outputLabelsLength = stream.readInt();
		String[] outputLabels = new String[outputLabelsLength];
		for (int i = 0; i < outputLabelsLength; i++) {
			outputLabels[i] = (String)stream.readObject();
		}
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(keyGroups, outputLabels, timeoutOutput, numLabels);
		String mediaVarName = (String)stream.readObject();
		int mediaOption = stream.readInt();
		// Version three had no contact variable, so the step uses the triggering contact.
		contactVarName = "--Triggering Contact--";
		bargeIn = interruptible;
		continueOnPromptErrors = true;
    	// The media option picks the prompt source. A manual address A becomes the quoted literal
    	// "A", a media variable name becomes the expression itself, and any other option leaves
    	// the prompt empty.
    	if (mediaOption == MEDIA_MANUAL) {
			if (promptAddress != null && promptAddress.length() > 0) {
				promptExpr = new TextExpression("\"" + promptAddress + "\"");
			} else {
    			promptExpr = new TextExpression("");
			}
		} else if (mediaOption == MEDIA_VARIABLE){
			promptExpr = new TextExpression(mediaVarName);
    	} else {
			promptExpr = new TextExpression("");
		}
		if (timeoutFormula != null) {
			timeoutExpr = new TextExpression(timeoutFormula);
		} else {
			timeoutExpr = new TextExpression("");
		}
		timeoutExpr.addVetoer(getTimeoutVetoer());
	}

    private void readObjectVersionTwo(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Versions one and two load only at design time. At run time they fail with an IOException
		// that tells the user to re-save the step in the editor.
		if (!Beans.isDesignTime()) {
			throw new IOException("Cannot deserialize version 2 of Menu. Need to load in the editor, " +
				"open the customizer and click ok.");
		}
    	setMaxNumRetries(stream.readInt());
    	// The timeout was stored in milliseconds, and integer division gives whole seconds: 5000
    	// becomes "5" and 2500 becomes "2".
    	Integer tInt = new Integer(stream.readInt() / 1000);
		String timeoutFormula = tInt.toString();	// old timeout as a string script
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
    	String promptAddress = (String)stream.readObject();
    	stream.readInt();		// old promptType
		int keyGroupsLength = stream.readInt();
		int keyGroups[] = new int[keyGroupsLength];
		for(int i = 0; i < keyGroupsLength; i++) {
			keyGroups[i] = stream.readInt();
		}
		int outputLabelsLength = stream.readInt();
		String[] outputLabels = new String[outputLabelsLength];
		for (int i = 0; i < outputLabelsLength; i++) {
			outputLabels[i] = (String)stream.readObject();
		}
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(keyGroups, outputLabels, timeoutOutput, numLabels);
		String mediaVarName = (String)stream.readObject();
		int mediaOption = stream.readInt();
		contactVarName = "--Triggering Contact--";
		bargeIn = interruptible;
		continueOnPromptErrors = true;
    	if (mediaOption == MEDIA_MANUAL) {
			if (promptAddress != null && promptAddress.length() > 0) {
				promptExpr = new TextExpression("\"" + promptAddress + "\"");
    		} else {
    			promptExpr = new TextExpression("");
			}
		} else if (mediaOption == MEDIA_VARIABLE){
			promptExpr = new TextExpression(mediaVarName);
    	} else {
    		promptExpr = new TextExpression("");
    	}
    	timeoutExpr = new TextExpression(timeoutFormula);
    	timeoutExpr.addVetoer(getTimeoutVetoer());
    	// Output labels are refreshed from the connections rebuilt above.
    	setAllOutputLabels();
    }

    /**
     * Reads an old version of the menu step back in - this is version 1.
     */
    private void readObjectVersionOne(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Same layout and conversion as version two, including the design-time check and the
		// millisecond timeout.
		if (!Beans.isDesignTime()) {
			throw new IOException("Cannot deserialize version 1 of Menu. Need to load in the editor, " +
				"open the customizer and click ok.");
		}
    	setMaxNumRetries(stream.readInt());
    	Integer tInt = new Integer(stream.readInt() / 1000);
		String timeoutFormula = tInt.toString();	// old timeout as a string script
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
    	String promptAddress = (String)stream.readObject();
    	stream.readInt();		// old promptType
		int keyGroupsLength = stream.readInt();
		int keyGroups[] = new int[keyGroupsLength];
		for(int i = 0; i < keyGroupsLength; i++) {
			keyGroups[i] = stream.readInt();
		}
		int outputLabelsLength = stream.readInt();
		String[] outputLabels = new String[outputLabelsLength];
		for (int i = 0; i < outputLabelsLength; i++) {
			outputLabels[i] = (String)stream.readObject();
		}
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(keyGroups, outputLabels, timeoutOutput, numLabels);
		String mediaVarName = (String)stream.readObject();
		int mediaOption = stream.readInt();
		contactVarName = "--Triggering Contact--";
		bargeIn = interruptible;
		continueOnPromptErrors = true;
    	if (mediaOption == MEDIA_MANUAL) {
			if (promptAddress != null && promptAddress.length() > 0) {
				promptExpr = new TextExpression("\"" + promptAddress + "\"");
    		} else {
    			promptExpr = new TextExpression("");
			}
		} else if (mediaOption == MEDIA_VARIABLE){
			promptExpr = new TextExpression(mediaVarName);
    	} else {
    		promptExpr = new TextExpression("");
    	}
    	timeoutExpr = new TextExpression(timeoutFormula);
    	timeoutExpr.addVetoer(getTimeoutVetoer());
    	setAllOutputLabels();
    }

    /**
     * Picks the reader for versions one to eight. Any other value, including a version newer than
     * nine, fails with an IOException.
     */
    private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException {
    	switch(versionID) {
    		case 1 : readObjectVersionOne(stream); break;
    		case 2 : readObjectVersionTwo(stream); break;
    		case 3 : readObjectVersionThree(stream); break;
    		case 4 : readObjectVersionFour(stream); break;
    		case 5 : readObjectVersionFive(stream); break;
    		case 6 : readObjectVersionSix(stream); break;
    		case 7 : readObjectVersionSeven(stream); break;
    		case 8 : readObjectVersionEight(stream); break;
			default : throw new IOException("unsupported version: " + versionID);
    	}
    }

	/* use CURRENT_VERSION for object output versioning */
	private int getVersionID() {
	    return CURRENT_VERSION;
    }


	// delegate to our helper object
	private transient WFVariableOutputsStepHelper vosHelper = new WFVariableOutputsStepHelper();
	/**
	 * Listener calls go through verifyHelper because vosHelper is transient. Its field initializer
	 * does not run on deserialization, so the field is null until recreated.
	 */
	public void addVariableOutputsListener(WFVariableOutputsListener ol) {
		verifyHelper();
		vosHelper.addVariableOutputsListener(ol);
	}

	public boolean removeVariableOutputsListener(WFVariableOutputsListener ol) {
		verifyHelper();
		return vosHelper.removeVariableOutputsListener(ol);
	}

    /**
     * setConnections calls this to tell registered listeners that the output points changed.
     */
    protected void fireOutputsChanged(WFVariableOutputsEvent evt) {
		verifyHelper();
		vosHelper.fireOutputsChanged(evt);
	}

	/**
	 * Creates a new helper on demand after deserialization. Listeners registered before
	 * serialization are not in the new helper.
	 */
	private void verifyHelper() {
		if (vosHelper == null) {
			vosHelper = new WFVariableOutputsStepHelper();
		}
	}
}
