/*
 * Runs one workflow step that asks a caller on a contact's dialog channel for keypad input through
 * a UserDialog and maps the matched User, or the exit taken, back into the workflow. At design
 * time, compile checks every expression against validators, and the vetoers attached in the
 * constructor bound the numeric ones. preprocess then sets the logger and resolves variable
 * indexes, and only after that can execute evaluate the expressions, configure and invoke the
 * dialog, and return one of four exit indexes. Steps are serialized with a version number (1 to
 * 13), and readObject picks a matching reader. convert rewrites steps loaded as version 5 or lower
 * into helper steps plus the current form. Which code path execute, compile, preprocess and
 * createUserPrompt take depends on whether objectVersion is below 6.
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
import com.cisco.dialog.UserDialog;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.prompt.EscalatingPrompt;
import com.cisco.prompt.Playable;
import com.cisco.prompt.SystemPrompt;
import com.cisco.prompt.UserPrompt;
import com.cisco.prompt.steps.CreateContainerPromptStep;
import com.cisco.prompt.steps.CreateContainerPromptStepBeanInfo;
import com.cisco.user.EmailCapability;
import com.cisco.user.TelephonyCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFConversionNeededException;
import com.cisco.wfapi.WFConvertable;
import com.cisco.wfapi.WFConverter;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFObjectInput;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFConvertableStep;
import com.cisco.wfapi.step.WFStep;
import com.cisco.wfapi.step.WFVariableOutputsEvent;
import com.cisco.wfapi.step.WFVariableOutputsListener;
import com.cisco.wfapi.step.WFVariableOutputsStep;
import com.cisco.wfapi.step.WFVariableOutputsStepHelper;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepAssignBeanInfo;
import com.cisco.wfframework.steps.core.StepGoto;
import com.cisco.wfframework.steps.core.StepGotoBeanInfo;
import com.cisco.wfframework.steps.core.StepIf;
import com.cisco.wfframework.steps.core.StepIfBeanInfo;
import com.cisco.wfframework.steps.core.StepInc;
import com.cisco.wfframework.steps.core.StepIncBeanInfo;
import com.cisco.wfframework.steps.core.StepLabel;
import com.cisco.wfframework.steps.core.StepLabelBeanInfo;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * This step uses dialog object to get a user name from caller and returns a
 * user.
 */
public class NameToAddressStep extends CoreIVRStep implements WFVariableOutputsStep, Mnemonics, Constants,
		LogLevels, WFConvertableStep, WFAppStep {

	/**
	 * STEP_NAME prefixes every compile error and the description; VAR_NAME is the base of the
	 * variable and label names that convert generates; PROMPT_NAME is the Playable context
	 * variable that convert adds.
	 */
	static final String STEP_NAME = "Name To User";
	static final String VAR_NAME = "Name_To_User";
	static final String PROMPT_NAME = "Name_To_User_Prompt";
	/**
	 * Static and shared by every instance in the JVM; convert appends it to VAR_NAME + "_Label"
	 * and increments it, so the first generated label is Name_To_User_Label0, the next
	 * Name_To_User_Label1, and so on.
	 */
	static int labelCount = 0;

	/**
	 * Stream layout is governed by CURRENT_VERSION through the custom readObject/writeObject, not
	 * by default field serialization.
	 */
	private static final long serialVersionUID = 7998727247317152590L;

	/**
	 * addrVarType compares against these two strings; execute (old path) and convert treat any
	 * other value as an email address.
	 */
	private static final transient String ADDR_VAR_TYPE_EXTENSION = "Extension";
	private static final transient String ADDR_VAR_TYPE_USER_ID = "User ID";

	/**
	 * All validators and vetoers are static and created lazily on the first getter call, then
	 * shared by every step instance.
	 */
	private static ExpressionValidator userVarValidator = null;
	private static ExpressionValidator promptValidator = null;
	private static ExpressionValidator integerValidator = null;
	private static ExpressionVetoer inputLengthVetoer = null;
	private static ExpressionVetoer timeoutVetoer = null;
	private static ExpressionVetoer maxRetryVetoer = null;
	private static ExpressionVetoer numMatchVetoer = null;

	/**
	 * Input length must be an integer from 1 up to Integer.MAX_VALUE.
	 */
	static ExpressionVetoer getInputLengthVetoer() {
		if (inputLengthVetoer == null)
			inputLengthVetoer = new IntegerExpressionVetoer(1, Integer.MAX_VALUE, false);
		return inputLengthVetoer;
	}

	/**
	 * Timeouts are in seconds, 1 to 8; the same vetoer instance guards both the initial and the
	 * interdigit timeout.
	 */
	static ExpressionVetoer getTimeoutVetoer() {
		if (timeoutVetoer == null)
			timeoutVetoer = new IntegerExpressionVetoer(1, 8, false);
		return timeoutVetoer;
	}

	/**
	 * Retries may range from 0 to 5.
	 */
	static ExpressionVetoer getMaxRetryVetoer() {
		if (maxRetryVetoer == null)
			maxRetryVetoer = new IntegerExpressionVetoer(0, 5, false);
		return maxRetryVetoer;
	}

	/**
	 * Match threshold may range from 2 to 6.
	 */
	static ExpressionVetoer getNumMatchVetoer() {
		if (numMatchVetoer == null)
			numMatchVetoer = new IntegerExpressionVetoer(2, 6, false);
		return numMatchVetoer;
	}

	/**
	 * Used by compile and preprocess for all five numeric expressions: input length, retries,
	 * match threshold and both timeouts.
	 */
	static ExpressionValidator getIntegerValidator() {
		if (integerValidator == null)
			integerValidator = new ExpressionValidator(Integer.class, false, false);
		return integerValidator;
	}

	/**
	 * getUserVarValidator. Returns an ExpressionValidator for a modifiable variable of
	 * type com.cisco.user.User.
	 */
	static ExpressionValidator getUserVarValidator() {
		if (userVarValidator == null)
			userVarValidator = new ModifiableExpressionValidator(User.class);
		return userVarValidator;
	}

	/**
	 * getPromptValidator. Returns the ExpressionValidator used for the prompt expression.
	 */
	static ExpressionValidator getPromptValidator() {
		// Accepts either a Selection (the "Default" marker) or an expression encoded as a
		// Playable; compile, preprocess and execute pair it with a context built on EmptyPrompt.
		if (promptValidator == null)
			promptValidator = new ExpressionValidator(Selection.class, new ExpressionEncoder(Playable.class), true);
		return promptValidator;
	}

	/**
	 * When promptExpr evaluates equal to this selection, createUserPrompt returns null and the
	 * dialog object falls back to its own prompt.
	 */
	private static final Selection defaultSelection = new Selection("Default");

	/**
	 * Transient and assigned only in preprocess, so execute and getStepProperty, which both log
	 * through it, depend on preprocess having run on this instance.
	 */
	private transient Log mcLog;

	/**
	 * addrVarType and addrVarName are read only on the objectVersion < 6 paths and by convert;
	 * current-version streams do not carry them.
	 */
	private String addrVarType = ADDR_VAR_TYPE_EXTENSION;
	private String addrVarName = "";
	// @fixme: should be context index
	private transient int addrVarIndex = -1;

	/**
	 * Prompt address used by createUserPromptForVersionFive and by convert to build a P[...]
	 * prompt expression.
	 */
	private String promptAddress = "";

	/**
	 * These three codes drive mediaOption and also decode the prompt choice int stored in version
	 * 6, 9 and 10 streams.
	 */
	private static final int DEFAULT_PROMPT = 0;
	private static final int CUSTOMIZE_PROMPT = 1;
	private static final int NO_PROMPT = 2;

	// The following is a reference to the name of the context variable which
	// holds the operator extension
	private String operatorExtnVar = "";
	private String operatorExtn = null;
	/**
	 * Names the context variable holding a custom prompt (a String or a Playable); it is resolved
	 * only when mediaOption is CUSTOMIZE_PROMPT.
	 */
	private String mediaVarName = "";
	// @fixme: should be context index
	private transient int mediaVarIndex = -1;
	/**
	 * Old-version prompt mode; DEFAULT_PROMPT (0) is also what a current-version stream leaves
	 * here, since this field is not written.
	 */
	private int mediaOption = DEFAULT_PROMPT;

	// We'll want to populate some of the Dialog Object properties via expressions
	private TextExpression userVariable = new TextExpression("");

	/**
	 * Evaluated in execute to an Integer that becomes the dialog's minimum digit count.
	 */
	private TextExpression inputLengthExpr = new TextExpression("10");

	// The following is a reference to the name of the context variable which
	// holds the contact object, or a flag indicating the task trigger object
	private String contactVarName = "--Triggering Contact--";
	// @fixme: should be context index
	private transient int contactVarIndex = -1;

	/**
	 * '#' ends input; the values 'N' or 'n' disable the key, and execute maps them to '\t' before
	 * handing them to the dialog.
	 */
	private Character termKey = '#';

	private Character cancelKey = '*';

	/**
	 * Retry count as configured; execute passes one less than this to the dialog as its maximum
	 * errors.
	 */
	private TextExpression maxNumRetriesExpr = new TextExpression("3");

	/**
	 * Seconds; execute multiplies by 1000, so the default "5" becomes 5000 ms.
	 */
	private TextExpression initialTimeoutExpr = new TextExpression("5");

	/**
	 * Seconds between digits; the default "3" becomes 3000 ms in execute.
	 */
	private TextExpression interdigitTimeoutExpr = new TextExpression("3");

	/**
	 * Passed to the dialog so digits buffered before the prompt can be discarded.
	 */
	private boolean flushInputBuffer = false;

	private boolean interruptible = true;

	/**
	 * Old-version readers copy this from interruptible, because those streams did not store
	 * barge-in.
	 */
	private boolean bargeIn = true;

	private boolean continueOnPromptErrors = true;

	/*
	 * PromptExpr could be a default prompt, no prompt, or a user specified prompt
	 */
	private TextExpression promptExpr = new TextExpression(defaultSelection.toString());

	/**
	 * Passed to the dialog as its match threshold; the vetoer limits it to 2..6.
	 */
	private TextExpression numMatchesThresholdExpr = new TextExpression("4");

	// Boolean indicating whether operator option is enabled
	private boolean isOperator = true;
	// exit points
	static final int NAME2ADDR_SUCCESSFUL_OUTPUT = 0;
	/**
	 * Exit indexes returned by execute; their order matches the labels assigned in
	 * setAllOutputLabels, and convert uses 0 and 2 as insertion indexes.
	 */
	static final int NAME2ADDR_TIMEOUT_OUTPUT = 1;
	static final int NAME2ADDR_UNSUCCESSFUL_OUTPUT = 2;
	static final int NAME2ADDR_OPERATOR_OUTPUT = 3;
	/**
	 * Four exits when the operator option is on; three (no Operator exit) when it is off.
	 */
	private static final int MAX_BRANCHES = 4;
	/**
	 * Stored and serialized with the step, but setAllOutputLabels decides the exit count from
	 * isOperator, not from this field.
	 */
	private int numberOfOutputBranches = MAX_BRANCHES;

	public int getNumberOfOutputBranches() {
		return numberOfOutputBranches;
	}

	public void setNumberOfOutputBranches(int aNum) {
		numberOfOutputBranches = aNum;
	}

	/**
	 * Rebuilds the exit labels from isOperator, so a caller changing setOperator must call this
	 * afterwards for the exits to follow. Listeners are notified only when mapping is non-null;
	 * the constructor passes null, so no event is fired during construction.
	 */
	public void setAllOutputLabels(Enumeration mapping) {
		if (isOperator) {
			setNumberOfOutputPoints(MAX_BRANCHES);
			setOutputLabelAt(0, "Successful");
			setOutputLabelAt(1, "Timeout");
			setOutputLabelAt(2, "Unsuccessful");
			setOutputLabelAt(3, "Operator");
		} else {
			setNumberOfOutputPoints(MAX_BRANCHES - 1);
			setOutputLabelAt(0, "Successful");
			setOutputLabelAt(1, "Timeout");
			setOutputLabelAt(2, "Unsuccessful");
		}

		// The mapping enumeration is forwarded unchanged inside the event to every registered
		// outputs listener.
		if (mapping != null)
			fireOutputsChanged(new WFVariableOutputsEvent(this, mapping));

	}

	/**
	 * Written as the first int of every stream; changing the layout of writeObjectCurrentVersion
	 * requires a new number here and a reader for the previous one.
	 */
	private static final int CURRENT_VERSION = 13;
	/**
	 * Transient; a new step starts at 13, while readObject sets it from the stream (version 8
	 * streams end up as 5). Values below 6 select the address-variable code paths.
	 */
	private transient int objectVersion = CURRENT_VERSION;

	/**
	 * Name To Address default constructor.
	 */
	public NameToAddressStep() {
		// isOperator defaults to true, so a new step starts with all four labelled exits.
		setAllOutputLabels(null);

		// Registers "Default" as a selectable choice for the prompt expression whose initial text
		// is that selection.
		promptExpr.addSelection(defaultSelection.getSelection());

		// Attaches the range vetoers; replacing an expression through the package-private
		// TextExpression setters skips this, while the int setters reattach them.
		numMatchesThresholdExpr.addVetoer(getNumMatchVetoer());
		inputLengthExpr.addVetoer(getInputLengthVetoer());
		maxNumRetriesExpr.addVetoer(getMaxRetryVetoer());
		initialTimeoutExpr.addVetoer(getTimeoutVetoer());
		interdigitTimeoutExpr.addVetoer(getTimeoutVetoer());
	}

	/**
	 * Returns 0 for any interruption without acting on it.
	 */
	public int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruption) {
		return 0;
	}

	/**
	 * Estimates the step's running time. Each numeric expression is evaluated in the task's
	 * context; a non-Integer result or any exception keeps the hard-coded default. Property 1
	 * returns the estimate in milliseconds as a Long, and any other property returns null.
	 */
	public Object getStepProperty(WFWorkflowAppTask task, int property) {
		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);
		Object o;

		// Defaults match the constructor's expression defaults: 10 digits, 5 s initial, 3 s
		// interdigit, 3 retries.
		int inputLength = 10;
		int initialTimeout = 5;
		int interDigitTimeout = 3;
		int maxNumRetries = 3;

		// Exceptions are swallowed on purpose so that one bad expression only falls back to its
		// default instead of failing the query.
		try {
			o = inputLengthExpr.evaluate(exprContext);
			if (o instanceof Integer) {
				inputLength = ((Integer) o).intValue();
			}
		} catch (Exception e) {
		}

		try {
			o = maxNumRetriesExpr.evaluate(exprContext);
			if (o instanceof Integer) {
				maxNumRetries = ((Integer) o).intValue();
			}
		} catch (Exception e) {
		}

		try {
			o = initialTimeoutExpr.evaluate(exprContext);
			if (o instanceof Integer) {
				initialTimeout = ((Integer) o).intValue();
			}
		} catch (Exception e) {
		}

		try {
			o = interdigitTimeoutExpr.evaluate(exprContext);
			if (o instanceof Integer) {
				interDigitTimeout = ((Integer) o).intValue();
			}
		} catch (Exception e) {
		}

		// mcLog is set in preprocess; this call relies on preprocess having run first.
		if (mcLog.isEnabled(XDEBUG5))
			mcLog.debug("NameToAddressStep running "
					+ (maxNumRetries * (initialTimeout * 1000 + 10000 + interDigitTimeout * 1000
							* (inputLength - 1)))
					+ " milliseconds.");

		// With the defaults: 3 * (5*1000 + 10000 + 3*1000*(10-1)) = 3 * 42000 = 126000 ms. Each
		// retry budgets the initial timeout, a fixed 10000 ms, and one interdigit gap for every
		// digit after the first.
		switch (property) {
		case 1:
			// The product is computed in int arithmetic and only then widened to long, and
			// autoboxing returns it as a Long.
			return (long) (maxNumRetries
					* (initialTimeout * 1000 + 10000 + interDigitTimeout * 1000 * (inputLength - 1)));
		default:
			return null;
		}
	}

	/**
	 * execute method.
	 */
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		// Runs the step: find the contact, create and configure a UserDialog, invoke it, then map
		// the result to an exit index. For a matched user it either stores an address
		// (objectVersion < 6) or assigns the User to userVariable.
		long taskID = task.getID();

		if (mcLog.isEnabled(DEBUG)) {
			mcLog.debug("Task:" + taskID + " Executing NameToUserStep (NameToAddressStep)");
		}

		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);
		// The prompt expression is evaluated in a context built with EmptyPrompt, the same kind of
		// context used to parse and preprocess it.
		ExpressionContext exprContextWEP = new WFExpressionContext(context, EmptyPrompt.prompt);

		// The contact comes from the task trigger when the contact index is -1 or the marker
		// "--Triggering Contact--" is selected; otherwise it comes from the context variable at
		// contactVarIndex.
		Contact contact = null;
		// The following check is for pre v5 beans that have no selected contactVarName
		// or NameToAddressStep is executing within the context of an initial contact trigger
		// rather than a specified context variable
		if (contactVarIndex == -1 || contactVarName.equals("--Triggering Contact--")) {
			// If we are executing in the context of a task trigger
			if (!(task instanceof WFAppTask)) {
				// Only a WFAppTask exposes a trigger, so any other task type fails the step with
				// WFExecutionException.
				String eMsg = "Task:" + taskID + " NameToUserStep (NameToAddressStep): Wrong task type"
						+ task.getClass().getName();
				if (mcLog.isEnabled(DEBUG))
					mcLog.debug(eMsg);
				throw new WFExecutionException(eMsg);
			}
			ApplicationTrigger trigger = ((WFAppTask) task).getTrigger();
			// The trigger must be a ContactApplicationTrigger to supply a contact.
			if (!(trigger instanceof ContactApplicationTrigger)) {
				String eMsg = "Task:" + taskID + " NameToUserStep (NameToAddressStep): Wrong trigger type"
						+ trigger.getClass().getName();
				if (mcLog.isEnabled(DEBUG))
					mcLog.debug(eMsg);
				throw new WFExecutionException(eMsg);
			}
			contact = ((ContactApplicationTrigger) trigger).getContact();
		} else {
			// contactVarIndex is the value preprocess resolved from contactVarName; a null value
			// in that variable fails the step.
			Object obj = context.getValue(contactVarIndex);
			if (obj == null) {
				String eMsg = "Task: " + taskID + " NameToUserStep (NameToAddressStep): Contact object: "
						+ contactVarName + " is null.";
				if (mcLog.isEnabled(DEBUG))
					mcLog.debug(eMsg);
				throw new WFExecutionException(eMsg);
			}
			// We know contactVarName is a contact variable since contactVarIndex is
			// not -1
			contact = (Contact) obj;
		}

		// A contact whose channel lookup for DialogChannel returns null makes the step throw
		// ChannelUnsupportedException.
		DialogChannel dc = (DialogChannel) contact.getChannel(DialogChannel.class);

		if (dc == null) {
			String msg = "Task:" + taskID
					+ " NameToUserStep (NameToAddressStep): Could not get Dialog Channel";
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug(msg);

			throw new ChannelUnsupportedException(msg);
		}

		UserDialog dobj = null;
		try {
			// The dialog object is created by the channel; a creation failure is logged and
			// rethrown unchanged.
			dobj = (UserDialog) dc.create(UserDialog.class);
		} catch (WFExecutionException e) {
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug("Task:" + taskID
						+ " NameToUserStep (NameToAddressStep): Could not create Dialog object", e);
			throw e;
		}

		// Set up the dialog object
		dobj.setPrompt(createUserPrompt(exprContextWEP, context, taskID));
		// The prompt set on the line above is null when the Default selection is chosen, so the
		// dialog uses its own prompt.
		dobj.setInterruptible(getInterruptibleFlag());
		dobj.setFlushBufferedDigits(getFlushInputBufferFlag());
		// Each of the five numeric expressions must evaluate to an Integer, or the step throws
		// WFExecutionException; the ranges themselves were enforced by the vetoers at design time.
		Object o = inputLengthExpr.evaluate(exprContext);
		if (o instanceof Integer) {
			int inputLength = ((Integer) o).intValue();
			// Input length becomes the minimum number of digits the dialog collects.
			dobj.setMinDigits(inputLength);
		} else {
			throw new WFExecutionException("invalid null input length");
		}

		o = maxNumRetriesExpr.evaluate(exprContext);
		if (o instanceof Integer) {
			int maxRetries = ((Integer) o).intValue();
			// Converts the retry count into the dialog's maximum errors: 3 becomes 2, 1 or 0
			// becomes 0.
			if (maxRetries > 1)
				maxRetries--;
			else
				maxRetries = 0;
			dobj.setMaxErrors(maxRetries);
		} else {
			throw new WFExecutionException("invalid null maximum retries");
		}

		o = initialTimeoutExpr.evaluate(exprContext);
		if (o instanceof Integer) {
			int initialTimeout = ((Integer) o).intValue();
			// Seconds to milliseconds; an initial timeout of 5 becomes 5000.
			dobj.setInitialTimeout(initialTimeout * 1000);
		} else {
			throw new WFExecutionException("invalid null initial timeout");

		}

		o = interdigitTimeoutExpr.evaluate(exprContext);
		if (o instanceof Integer) {
			int interdigitTimeout = ((Integer) o).intValue();
			// Interdigit timeout is also converted from seconds to milliseconds.
			dobj.setInterdigitTimeout(interdigitTimeout * 1000);
		} else {
			throw new WFExecutionException("invalid null interdigit timeout");

		}

		o = numMatchesThresholdExpr.evaluate(exprContext);
		if (o instanceof Integer) {
			int matchThreshold = ((Integer) o).intValue();
			// The evaluated threshold goes to the dialog unchanged.
			dobj.setMatchThreshold(matchThreshold);
		} else {
			throw new WFExecutionException("invalid null number of matches");

		}

		// 'N' or 'n' disables the key
		char key = cancelKey.charValue();
		// 'N' or 'n' means the key is disabled; '\t' is what the dialog receives in that case, and
		// readObject maps a stored '\t' back to 'N' for versions below 12.
		if (key == 'N' || key == 'n')
			key = '\t';
		dobj.setCancelKey(key);

		key = termKey.charValue();
		if (key == 'N' || key == 'n')
			key = '\t';
		dobj.setTerminatingKey(key);

		// With the operator option on, the dialog can return OperatorRequested, handled in the
		// branch below.
		dobj.setOperatorEnabled(isOperator);

		dobj.setBargeIn(bargeIn);
		dobj.setContinueOnPromptErrors(continueOnPromptErrors);

		/**
		 * Run the dialog object
		 */
		DialogObject.Result res = null;
		try {
			// invoke blocks until the dialog finishes; a thread interruption is rethrown as
			// ApplicationInterruptedException so the application sees an interrupted task.
			res = dobj.invoke();
		} catch (InterruptedException e) {
			String eMsg = "Task:" + taskID
					+ " NameToUserStep (NameToAddressStep): Dialog Object was interrupted";
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug(eMsg, e);
			throw new ApplicationInterruptedException(eMsg, e);
		} catch (WFExecutionException e) {
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug("Task:" + taskID
						+ " NameToUserStep (NameToAddressStep): Exception in invoke()", e);
			throw e;
		}

		User user = null;
		String addrValue = null;
		// Maps the dialog result to an exit: MaxErrorsReached gives Unsuccessful (2), Timeout
		// gives Timeout (1), OperatorRequested gives Operator (3) or the old-version handling, and
		// any other result is treated as a UserDialog.Result.
		if (res instanceof DialogObject.MaxErrorsReached) {
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug("Task:" + taskID
						+ " NameToUserStep (NameToAddressStep) returns UNSUCCESSFUL_OUTPUT");
			return NAME2ADDR_UNSUCCESSFUL_OUTPUT;
		} else if (res instanceof DialogObject.Timeout) {
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug("Task:" + taskID
						+ " NameToUserStep (NameToAddressStep) returns TIMEOUT_OUTPUT");
			return NAME2ADDR_TIMEOUT_OUTPUT;
		} else if (res instanceof DialogObject.OperatorRequested) {
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug("Task:" + taskID
						+ " NameToUserStep (NameToAddressStep): returns OPERATOR_OUTPUT");

			// Steps of version 6 and above have a dedicated Operator exit. Older steps instead
			// copy the operator extension from the context variable named by operatorExtnVar into
			// the address variable and exit Successful, or exit Unsuccessful when that name or
			// value is empty.
			if (objectVersion >= 6) {
				return NAME2ADDR_OPERATOR_OUTPUT;
			} else {
				if (operatorExtnVar == null || operatorExtnVar.equals("")) {
					// Return the unsuccessful output when the operatorExtn variable is undefined
					return NAME2ADDR_UNSUCCESSFUL_OUTPUT;
				}
				// Read by variable name, not by a preprocessed index.
				String operatorExtn = (String) context.getValue(operatorExtnVar);
				if (operatorExtn == null || operatorExtn.equals("")) {
					// Return the unsuccessful output when the operatorExtn variable
					// has no usable value
					return NAME2ADDR_UNSUCCESSFUL_OUTPUT;
				}
				// At this point we've got a valid operator extension. Return it in the
				// addrVar and return success
				context.setValue(addrVarIndex, operatorExtn);
				// The operator extension was stored in the address variable, so old steps continue
				// on the Successful exit.
				return NAME2ADDR_SUCCESSFUL_OUTPUT;
			}
		} else { // Successful result
			// A null user takes the Unsuccessful exit. Otherwise, new-version steps assign the
			// User through the Modifiable result of userVariable, which preprocess prepared with
			// the User validator.
			user = ((UserDialog.Result) res).getUser();
			if (user == null) {
				if (mcLog.isEnabled(DEBUG)) {
					mcLog.debug("Task:" + taskID + " user info is not available (NULL)");
				}

				return NAME2ADDR_UNSUCCESSFUL_OUTPUT;
			}

			// The address is chosen by addrVarType: "Extension" reads the telephony extension,
			// "User ID" reads the user id, and anything else reads the email address. A null
			// address or a UserException gives the Unsuccessful exit.
			if (objectVersion < 6) {
				try {
					if (addrVarType.equals(ADDR_VAR_TYPE_EXTENSION)) {
						addrValue = ((TelephonyCapability) user
								.getCapability(TelephonyCapability.class)).getExtension();
					} else if (addrVarType.equals(ADDR_VAR_TYPE_USER_ID)) {
						addrValue = user.getId();
					} else {
						addrValue = ((EmailCapability) user.getCapability(EmailCapability.class))
								.getAddress();
					}
					if (addrValue != null)
						context.setValue(addrVarIndex, addrValue);
					else
						return NAME2ADDR_UNSUCCESSFUL_OUTPUT;

				} catch (UserException e) {
					if (mcLog.isEnabled(DEBUG)) {
						mcLog.debug("Task:" + taskID + " Exception: ", e);
					}
					return NAME2ADDR_UNSUCCESSFUL_OUTPUT;
				}

			} else {
				// We know we're using the new codeline with user variables
				((Modifiable) userVariable.getResult()).assign(user, exprContext);
			}

			// user matched, return SUCCESS
			return NAME2ADDR_SUCCESSFUL_OUTPUT;
		}
	}

	/**
	 * Builds the prompt for the dialog. Versions below 6 use the field-based builder; newer steps
	 * evaluate promptExpr, where the Default selection gives null and any other value must be a
	 * Playable.
	 */
	Playable createUserPrompt(ExpressionContext exprContextWEP, WFContext context, long taskID)
			throws WFExecutionException {

		// Retain backward compatability for steps of version 5 and earlier
		if (objectVersion < 6) {
			// Old steps keep their prompt fields, because only convert turns them into a prompt
			// expression.
			return createUserPromptForVersionFive(context, taskID);
		}

		// Set up prompt with promptAddress
		Object promptValue = promptExpr.evaluate(exprContextWEP);

		/*
		 * A null prompt tells the dialog object to use its default prompt
		 */
		if (defaultSelection.equals(promptValue)) {
			// null is the signal for the dialog object's built-in prompt.
			return null;
		}
		/*
		 * If not default, the value of this text expression must be a Playable
		 */
		return (Playable) promptValue;
	}

	/**
	 * Chooses the old prompt in three cases. DEFAULT_PROMPT with a non-empty promptAddress plays
	 * that user prompt followed by the SP[AA\\AANameDial] system prompt. CUSTOMIZE_PROMPT with a
	 * resolved media variable uses the variable's prompt the same way. Anything else gets the bare
	 * system prompt.
	 */
	Playable createUserPromptForVersionFive(WFContext context, long taskID) {
		// Set up prompt with promptAddress
		if (mediaOption == DEFAULT_PROMPT && promptAddress.length() != 0) {

			// The EscalatingPrompt holds two entries: the concatenated custom-plus-system prompt
			// first, then the system prompt alone.
			ConcatenatedPrompt contPrompt = new ConcatenatedPrompt(new Playable[] {
					new UserPrompt(promptAddress), new SystemPrompt("AA\\AANameDial") });

			EscalatingPrompt escPrompt = new EscalatingPrompt(new Playable[] { contPrompt,
					new SystemPrompt("AA\\AANameDial") });

			return escPrompt;
		}

		// mediaVarIndex is set by preprocess only when mediaOption is CUSTOMIZE_PROMPT; otherwise
		// it is -1 and this branch is skipped.
		if (mediaOption == CUSTOMIZE_PROMPT && mediaVarIndex != -1) {
			Playable usrPrompt = null;
			Object addr = context.getValue(mediaVarIndex);
			// A String value is wrapped as a UserPrompt and a Playable is used directly; any other
			// type, null included, is logged, and the code falls through to the system prompt.
			if (addr instanceof String) {
				usrPrompt = new UserPrompt((String) addr);
			} else if (addr instanceof Playable) {
				usrPrompt = (Playable) addr;
			} else {
				if (mcLog.isEnabled(DEBUG))
					mcLog.debug("Task:" + taskID + " NameToAddressStep: Address variable "
							+ mediaVarName + " in NameToAddressStep is not a String or Prompt.");
			}

			if (usrPrompt != null) {
				ConcatenatedPrompt contPrompt = new ConcatenatedPrompt(new Playable[] { usrPrompt,
						new SystemPrompt("AA\\AANameDial") });

				EscalatingPrompt escPrompt = new EscalatingPrompt(new Playable[] { contPrompt,
						new SystemPrompt("AA\\AANameDial") });

				return escPrompt;
			}
		}

		// Reached when no custom prompt could be built.
		return new SystemPrompt("AA\\AANameDial");
	}

	/**
	 * Returns a description showing the user variable, the contact and the prompt
	 * expression.
	 */
	@Override
	public String getDescription() {
		// With no user variable it defers to the superclass. Otherwise the text is "<userVariable>
		// = Name To User (<contact>)", with ", <prompt>" added inside the parentheses when
		// promptExpr is not empty.
		if (userVariable.isEmpty())
			return super.getDescription();
		if (promptExpr.isEmpty())
			return userVariable + " = " + STEP_NAME + " (" + contactVarName + ")";
		else
			return userVariable + " = " + STEP_NAME + " (" + contactVarName + ", " + promptExpr + ")";
	}

	/**
	 * setInputLength method.
	 */
	public void setInputLength(int aLength) {
		// Builds a literal expression from the int and reattaches the range vetoer, since a fresh
		// TextExpression carries none.
		inputLengthExpr = new TextExpression(String.valueOf(aLength));
		inputLengthExpr.addVetoer(getInputLengthVetoer());
	}

	/**
	 * Package-private overload that stores the given expression as is, with no vetoer added.
	 */
	void setInputLength(TextExpression aLength) {
		inputLengthExpr = aLength;
	}

	/**
	 * getInputLength method.
	 */
	public TextExpression getInputLength() {
		return inputLengthExpr;
	}

	/**
	 * setTerminatingKey method.
	 */
	public void setTerminatingKey(Character aKey) {
		termKey = aKey;
	}

	/**
	 * getTerminatingKey method.
	 */
	public Character getTerminatingKey() {
		return termKey;
	}

	/**
	 * setCancelKey method.
	 */
	public void setCancelKey(Character aKey) {
		cancelKey = aKey;
	}

	/**
	 * getCancelKey method.
	 */
	public Character getCancelKey() {
		return cancelKey;
	}

	/**
	 * setInitialTimeout method.
	 */
	public void setInitialTimeout(int duration) {
		// The argument is in milliseconds and is stored as whole seconds by integer division: 5000
		// becomes "5" and 1500 becomes "1". Old-version readers pass their stored int through
		// here.
		initialTimeoutExpr = new TextExpression(String.valueOf(duration / 1000));
		initialTimeoutExpr.addVetoer(getTimeoutVetoer());
	}

	void setInitialTimeout(TextExpression duration) {
		initialTimeoutExpr = duration;
	}

	/**
	 * getInitialTimeout method.
	 */
	public TextExpression getInitialTimeout() {
		return initialTimeoutExpr;
	}

	/**
	 * setInterdigitTimeout method.
	 */
	public void setInterdigitTimeout(int duration) {
		// Same millisecond-to-seconds conversion as setInitialTimeout, with the same shared
		// timeout vetoer reattached.
		interdigitTimeoutExpr = new TextExpression(String.valueOf(duration / 1000));
		interdigitTimeoutExpr.addVetoer(getTimeoutVetoer());
	}

	void setInterdigitTimeout(TextExpression duration) {
		interdigitTimeoutExpr = duration;
	}

	/**
	 * getInterdigitTimeout method.
	 */
	public TextExpression getInterdigitTimeout() {
		return interdigitTimeoutExpr;
	}

	/**
	 * setMaxNumRetries method.
	 */
	public void setMaxNumRetries(int aNum) {
		// The count is stored as a literal expression and the 0..5 vetoer reattached.
		maxNumRetriesExpr = new TextExpression(String.valueOf(aNum));
		maxNumRetriesExpr.addVetoer(getMaxRetryVetoer());
	}

	void setMaxNumRetries(TextExpression aNum) {
		maxNumRetriesExpr = aNum;
	}

	/**
	 * getMaxNumRetries method.
	 */
	public TextExpression getMaxNumRetries() {
		return maxNumRetriesExpr;
	}

	/**
	 * setFlushInputBufferFlag method.
	 */
	public void setFlushInputBufferFlag(boolean flag) {
		flushInputBuffer = flag;
	}

	/**
	 * getFlushInputBufferFlag method.
	 */
	public boolean getFlushInputBufferFlag() {
		return flushInputBuffer;
	}

	/**
	 * setInterruptibleFlag method.
	 */
	public void setInterruptibleFlag(boolean flag) {
		interruptible = flag;
	}

	/**
	 * getInterruptibleFlag method.
	 */
	public boolean getInterruptibleFlag() {
		return interruptible;
	}

	/**
	 * setBargeIn method.
	 */
	public void setBargeIn(boolean flag) {
		bargeIn = flag;
	}

	/**
	 * getBargeIn method.
	 */
	public boolean getBargeIn() {
		return bargeIn;
	}

	/**
	 * setContinueOnPromptErrors method.
	 */
	public void setContinueOnPromptErrors(boolean flag) {
		continueOnPromptErrors = flag;
	}

	/**
	 * getContinueOnPromptErrors method.
	 */
	public boolean getContinueOnPromptErrors() {
		return continueOnPromptErrors;
	}

	/**
	 * setAddrVarName method.
	 */
	void setAddrVarName(String varName) {
		// Used by the old-version readers: the stored address variable name becomes the text of
		// userVariable, and null becomes an empty expression.
		if (varName != null) {
			userVariable = new TextExpression(varName);
		} else {
			userVariable = new TextExpression("");
		}
	}

	/**
	 * setUserVariable.
	 */
	public void setUserVariable(TextExpression var) {
		userVariable = var;
	}

	/**
	 * getUserVariable.
	 */
	public TextExpression getUserVariable() {
		return userVariable;
	}

	/**
	 * setMatchesThreshold method.
	 */
	public void setMatchesThreshold(int matches) {
		// The threshold is stored as a literal expression and the 2..6 vetoer reattached.
		numMatchesThresholdExpr = new TextExpression(String.valueOf(matches));
		numMatchesThresholdExpr.addVetoer(getNumMatchVetoer());
	}

	void setMatchesThreshold(TextExpression matches) {
		numMatchesThresholdExpr = matches;
	}

	/**
	 * getMatchesThreshold.
	 */
	public TextExpression getMatchesThreshold() {
		return numMatchesThresholdExpr;
	}

	/**
	 * setOperator method.
	 */
	public void setOperator(boolean var) {
		// Changing this flag does not relabel the exits; setAllOutputLabels reads it to decide
		// between three and four.
		isOperator = var;
	}

	/**
	 * getOperator method.
	 */
	public boolean getOperator() {
		return isOperator;
	}

	public void setPromptExpr(TextExpression expression) {
		promptExpr = expression;
	}

	public TextExpression getPromptExpr() {
		return promptExpr;
	}

	/**
	 * setContactVarName method. Sets the name of the contact variable, or the
	 * "--Triggering Contact--" marker to use the contact of the task trigger.
	 */
	public void setContactVarName(String name) {
		// Any value other than the marker is treated in preprocess as the name of a context
		// variable holding the contact.
		contactVarName = name;
	}

	public String getContactVarName() {
		return contactVarName;
	}

	/**
	 * compile checks the required parameters and the step's expressions.
	 */
	public void compile(CompilationReport report) {
		// Validates the step against the container's context definition and reports each problem
		// as a compile error at level 1, collecting every error instead of stopping at the first.
		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		ExpressionContext exprContextWEP = new WFExpressionContext(context, EmptyPrompt.prompt);

		// Old steps must name an address variable that exists in the context definition; newer
		// steps must have a userVariable that parses as a modifiable User.
		if (objectVersion < 6) {
			// Name variable check
			if (addrVarName.equals("")) {
				report.addCompileError(STEP_NAME + ": No result variable defined", 1);
			} else if (!context.contains(addrVarName)) {
				report.addCompileError(STEP_NAME + ": Variable '" + addrVarName
						+ "' is not defined", 1);
			}

		} else {
			try {
				userVariable.parse(exprContext, getUserVarValidator());
			} catch (ExpressionException e) {
				report.addCompileError(STEP_NAME + ": Invalid user variable", e, 1);
			}
		}

		// text expression evaluates to a valid selection
		try {
			// The prompt is parsed in the EmptyPrompt context, matching how execute evaluates it.
			promptExpr.parse(exprContextWEP, getPromptValidator());
		} catch (ExpressionException e) {
			report.addCompileError(STEP_NAME + ": Invalid prompt", e, 1);
		}

		// InputLength check

		try {
			// The remaining numeric expressions must each parse as an Integer.
			inputLengthExpr.parse(exprContext, getIntegerValidator());
		} catch (ExpressionException ee) {
			report.addCompileError(STEP_NAME + ": Invalid input length", ee, 1);
		}

		// Max nunber of retries check
		try {
			maxNumRetriesExpr.parse(exprContext, getIntegerValidator());
		} catch (ExpressionException ee) {
			report.addCompileError(STEP_NAME + ": Invalid max number of retries", ee, 1);
		}

		// Num matches threshold check
		try {
			numMatchesThresholdExpr.parse(exprContext, getIntegerValidator());
		} catch (ExpressionException ee) {
			report.addCompileError(STEP_NAME + ": Invalid number of matches", ee, 1);
		}

		// Initial timeout check
		try {
			initialTimeoutExpr.parse(exprContext, getIntegerValidator());
		} catch (ExpressionException ee) {
			report.addCompileError(STEP_NAME + ": Invalid initial timeout", ee, 1);
		}

		// Interdigit timeout check
		try {
			interdigitTimeoutExpr.parse(exprContext, getIntegerValidator());
		} catch (ExpressionException ee) {
			report.addCompileError(STEP_NAME + ": Invalid interdigit timeout", ee, 1);
		}
	}

	/**
	 * preprocess.
	 */
	public void preprocess() throws WFPreprocessException {
		// Must run before execute: it sets the logger and resolves the contact index, the
		// old-version address and media indexes, and the preprocessed form of every expression.
		// Any failure is rethrown as WFPreprocessException.
		mcLog = Log.getLog("STEP_MEDIA_CONTROL");
		WFContextDefinition context = getContainer().getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);
		ExpressionContext exprContextWEP = new WFExpressionContext(context, EmptyPrompt.prompt);

		// The following check is for pre v5 beans that have no selected contactVarName
		// or NameToAddressStep is executing within the context of an initial contact trigger
		// rather than a specified context variable
		if (!contactVarName.equals("--Triggering Contact--")) {
			// The marker selects the triggering contact, so -1 is stored; any other name is
			// resolved with preprocessPublic, and execute passes that index to context.getValue.
			contactVarIndex = preprocessPublic(contactVarName);
		} else {
			contactVarIndex = -1;
		}

		// Address and media indexes are needed only by old-version steps; an empty address name or
		// a non-custom prompt leaves -1.
		if (objectVersion < 6) {
			if (!addrVarName.equals("")) {
				addrVarIndex = preprocessPublic(addrVarName);
			} else {
				addrVarIndex = -1;
			}

			if (mediaOption == CUSTOMIZE_PROMPT) {
				mediaVarIndex = preprocessPublic(mediaVarName);
			} else {
				mediaVarIndex = -1;
			}
		} else {
			try {
				// Wraps any failure to prepare the user variable, keeping the original as the
				// cause.
				userVariable.preprocess(exprContext, getUserVarValidator());
			} catch (Exception e) {
				throw new WFPreprocessException(e.getMessage(), e);
			}
		}

		// Preprocessed with the same validators that compile uses for parsing.
		try {
			promptExpr.preprocess(exprContextWEP, getPromptValidator());
			inputLengthExpr.preprocess(exprContext, getIntegerValidator());
			maxNumRetriesExpr.preprocess(exprContext, getIntegerValidator());
			numMatchesThresholdExpr.preprocess(exprContext, getIntegerValidator());
			initialTimeoutExpr.preprocess(exprContext, getIntegerValidator());
			interdigitTimeoutExpr.preprocess(exprContext, getIntegerValidator());
		} catch (Exception e) {
			throw new WFPreprocessException(e.getMessage(), e);
		}
	}

	/**
	 * Reads the version int first, then dispatches to the matching reader. Field initializers do
	 * not run during deserialization, so fields this stream does not carry are reset here;
	 * otherwise addrVarName would be null when compile or preprocess call equals on it.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		objectVersion = in.readInt();

		// initialize
		addrVarName = "";
		mediaVarName = "";
		numberOfOutputBranches = MAX_BRANCHES;

		// Only version 13 uses the current reader; 1 to 12 go through the per-version switch, and
		// any other value throws IOException.
		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion, in);
			// For version < 12: a disabled key may be stored as a reserved value,
			// so set the key back to 'N' after deserializing
			if (objectVersion < 12) {
				// Streams below version 12 may hold '\t' or null for a disabled key; both are
				// turned into 'N', the value the step keeps for a disabled key and execute maps
				// back to '\t'.
				if (cancelKey == null || cancelKey.charValue() == '\t')
					cancelKey = 'N';
				if (termKey == null || termKey.charValue() == '\t')
					termKey = 'N';
			}
		}

	}

	/**
	 * Whatever version was read, saving writes version 13 and the current layout, so a re-saved
	 * step is upgraded.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
	}

	/**
	 * Field order must match writeObjectCurrentVersion exactly, since reads are positional.
	 */
	private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		userVariable = (TextExpression) stream.readObject();

		inputLengthExpr = (TextExpression) stream.readObject();
		maxNumRetriesExpr = (TextExpression) stream.readObject();
		initialTimeoutExpr = (TextExpression) stream.readObject();
		interdigitTimeoutExpr = (TextExpression) stream.readObject();
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		numMatchesThresholdExpr = (TextExpression) stream.readObject();

		contactVarName = (String) stream.readObject();

		isOperator = stream.readBoolean();
		promptExpr = (TextExpression) stream.readObject();
		numberOfOutputBranches = stream.readInt();
		termKey = (Character) stream.readObject();
		cancelKey = (Character) stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();

	}

	/*
	 * Version 12: same stream layout as the current version.
	 */
	private void readObjectVersionTwelve(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Same field order as version 13; afterwards promptExpr is reset.
		userVariable = (TextExpression) stream.readObject();

		inputLengthExpr = (TextExpression) stream.readObject();
		maxNumRetriesExpr = (TextExpression) stream.readObject();
		initialTimeoutExpr = (TextExpression) stream.readObject();
		interdigitTimeoutExpr = (TextExpression) stream.readObject();
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		numMatchesThresholdExpr = (TextExpression) stream.readObject();

		contactVarName = (String) stream.readObject();

		isOperator = stream.readBoolean();
		promptExpr = (TextExpression) stream.readObject();
		numberOfOutputBranches = stream.readInt();
		termKey = (Character) stream.readObject();
		cancelKey = (Character) stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();

		// Initialize promptExpr which may contain the deprecated selection names
		promptExpr.reset();
	}

	/*
	 * Version 11: integer properties stored as plain ints.
	 */
	private void readObjectVersionEleven(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Version 11 stored the numeric properties as plain ints. The int setters turn them into
		// expressions with their vetoers, and the timeouts are divided by 1000, so a stored 5000
		// becomes "5".
		userVariable = (TextExpression) stream.readObject();
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		setMatchesThreshold(stream.readInt());

		contactVarName = (String) stream.readObject();

		isOperator = stream.readBoolean();
		promptExpr = (TextExpression) stream.readObject();
		// If promptExpr contains #None#, change it to empty string ""
		// (Must remove it from the selection first)
		promptExpr.removeSelection("None");
		// A prompt whose text is the None selection becomes the empty expression.
		if (promptExpr.getText().equals(new Selection("None").toString())) {
			promptExpr.setText("");
		}
		numberOfOutputBranches = stream.readInt();
		termKey = (Character) stream.readObject();
		cancelKey = (Character) stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();

		// Initialize promptExpr which may contain the deprecated selection names
		promptExpr.reset();
	}

	/*
	 * Version 10: the serialization has one more integer after the matches threshold,
	 * which is read and ignored.
	 */
	private void readObjectVersionTen(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Versions 10, 9 and 6 store the address variable name, which setAddrVarName turns into
		// the user variable expression.
		setAddrVarName((String) stream.readObject());
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		setMatchesThreshold(stream.readInt());

		// tempMatchesThreshold
		stream.readInt();

		contactVarName = (String) stream.readObject();

		isOperator = stream.readBoolean();
		promptExpr = (TextExpression) stream.readObject();
		numberOfOutputBranches = stream.readInt();

		// Prompt choice codes: NO_PROMPT empties the prompt, DEFAULT_PROMPT selects Default, and
		// CUSTOMIZE_PROMPT keeps the stored expression.
		int promptChoice = stream.readInt();

		termKey = (Character) stream.readObject();
		cancelKey = (Character) stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();

		// Set the prompt expression depending on how the prompt was set up before
		if (promptChoice == NO_PROMPT)
			promptExpr = new TextExpression("");
		else if (promptChoice == DEFAULT_PROMPT)
			promptExpr = new TextExpression(defaultSelection.toString());

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());

		// Initialize promptExpr which may contain the deprecated selection names
		promptExpr.reset();

	}

	/*
	 * Version 9: the serialization has one more integer after the matches threshold,
	 * which is read and ignored, and the prompt is stored as a formula string.
	 */
	private void readObjectVersionNine(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Unlike version 10, the prompt is a formula string; a null formula falls back to the
		// Default selection, just like DEFAULT_PROMPT.
		setAddrVarName((String) stream.readObject());
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		setMatchesThreshold(stream.readInt());

		// tempMatchesThreshold
		stream.readInt();

		contactVarName = (String) stream.readObject();

		isOperator = stream.readBoolean();
		String promptExprFormula = (String) stream.readObject();
		numberOfOutputBranches = stream.readInt();

		int promptChoice = stream.readInt();

		termKey = (Character) stream.readObject();
		cancelKey = (Character) stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();

		// Set the prompt expression depending on how the prompt was set up before
		if (promptChoice == NO_PROMPT)
			promptExpr = new TextExpression("");
		else if (promptChoice == DEFAULT_PROMPT || promptExprFormula == null)
			promptExpr = new TextExpression(defaultSelection.toString());
		else
			promptExpr = new TextExpression(promptExprFormula);

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());

		// Initialize promptExpr which may contain the deprecated selection names
		promptExpr.reset();
	}

	/*
	 * Version 8: loaded as a version 5 step so that it gets converted.
	 */
	private void readObjectVersionEight(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Version 8 uses the same field order as version 5, plus the two key objects.
		// objectVersion is overwritten with 5 below, so execute takes the old paths and convert
		// upgrades the step.
		addrVarType = (String) stream.readObject();
		addrVarName = (String) stream.readObject();
		setAddrVarName(addrVarName);
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		promptAddress = (String) stream.readObject();
		setMatchesThreshold(stream.readInt());
		operatorExtnVar = (String) stream.readObject();
		operatorExtn = (String) stream.readObject();
		mediaVarName = (String) stream.readObject();
		mediaOption = stream.readInt();
		termKey = (Character) stream.readObject();
		cancelKey = (Character) stream.readObject();

		contactVarName = "--Triggering Contact--";
		String promptExprFormula = "";
		// The operator option is on only when a non-empty operator extension variable name was
		// stored.
		isOperator = ((operatorExtnVar != null) && (!operatorExtnVar.equals("")));
		objectVersion = 5;
		// Old streams have no barge-in flag, so barge-in follows interruptible.
		bargeIn = interruptible;
		continueOnPromptErrors = true;
		if (promptExprFormula != null)
			promptExpr = new TextExpression(promptExprFormula);
		else
			promptExpr = new TextExpression(defaultSelection.toString());

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());
	}

	/*
	 * Version 6: the prompt is stored as a formula string plus a prompt choice; the keys
	 * are not stored.
	 */
	private void readObjectVersionSix(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// objectVersion stays 6, so convert leaves this step alone and execute uses the
		// user-variable path. The keys were not stored and get their defaults.
		setAddrVarName((String) stream.readObject());
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		setMatchesThreshold(stream.readInt());

		// tempMatchesThreshold
		stream.readInt();

		contactVarName = (String) stream.readObject();

		isOperator = stream.readBoolean();
		String promptExprFormula = (String) stream.readObject();
		numberOfOutputBranches = stream.readInt();

		int promptChoice = stream.readInt();

		termKey = '#';
		cancelKey = '*';
		bargeIn = interruptible;
		continueOnPromptErrors = true;
		// Set the prompt expression depending on how the prompt was set up before
		if (promptChoice == NO_PROMPT)
			promptExpr = new TextExpression("");
		else if (promptChoice == DEFAULT_PROMPT || promptExprFormula == null)
			promptExpr = new TextExpression(defaultSelection.toString());
		else
			promptExpr = new TextExpression(promptExprFormula);

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());

	}

	/*
	 * Version 5: address variable type and name stored; no contact variable.
	 */
	private void readObjectVersionFive(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Version 5 adds the address variable type in front of the version 4 layout; the contact
		// is always the triggering one.
		addrVarType = (String) stream.readObject();
		addrVarName = (String) stream.readObject();
		setAddrVarName(addrVarName);
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		promptAddress = (String) stream.readObject();
		setMatchesThreshold(stream.readInt());
		operatorExtnVar = (String) stream.readObject();
		operatorExtn = (String) stream.readObject();
		mediaVarName = (String) stream.readObject();
		mediaOption = stream.readInt();
		contactVarName = "--Triggering Contact--";
		termKey = '#';
		cancelKey = '*';
		isOperator = ((operatorExtnVar != null) && (!operatorExtnVar.equals("")));
		bargeIn = interruptible;
		continueOnPromptErrors = true;
		promptExpr = new TextExpression(defaultSelection.toString());

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());

	}

	/*
	 * Version 4: the address variable is always an extension.
	 */
	private void readObjectVersionFour(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Version 4 has no type in the stream, so the address variable is taken to hold an
		// extension.
		addrVarType = ADDR_VAR_TYPE_EXTENSION;
		addrVarName = (String) stream.readObject();
		setAddrVarName(addrVarName);
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		promptAddress = (String) stream.readObject();
		setMatchesThreshold(stream.readInt());
		operatorExtnVar = (String) stream.readObject();
		operatorExtn = (String) stream.readObject();
		mediaVarName = (String) stream.readObject();
		mediaOption = stream.readInt();
		contactVarName = "--Triggering Contact--";
		termKey = '#';
		cancelKey = '*';
		isOperator = ((operatorExtnVar != null) && (!operatorExtnVar.equals("")));
		bargeIn = interruptible;
		continueOnPromptErrors = true;
		promptExpr = new TextExpression(defaultSelection.toString());

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());

	}

	/*
	 * Version 3: like version 4 with an additional trailing boolean.
	 */
	private void readObjectVersionThree(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Same as version 4 plus one trailing boolean, which is read and discarded.
		addrVarType = ADDR_VAR_TYPE_EXTENSION;
		addrVarName = (String) stream.readObject();
		setAddrVarName(addrVarName);
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		promptAddress = (String) stream.readObject();
		setMatchesThreshold(stream.readInt());
		operatorExtnVar = (String) stream.readObject();
		operatorExtn = (String) stream.readObject();
		mediaVarName = (String) stream.readObject();
		mediaOption = stream.readInt();
		contactVarName = "--Triggering Contact--";
		termKey = '#';
		cancelKey = '*';
		isOperator = ((operatorExtnVar != null) && (!operatorExtnVar.equals("")));
		// Consumed only to keep the stream position aligned.
		stream.readBoolean(); // flushedbuffer object
		bargeIn = interruptible;
		continueOnPromptErrors = true;
		promptExpr = new TextExpression(defaultSelection.toString());

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());

	}

	/*
	 * Version 2: the address variable is always an extension.
	 */
	private void readObjectVersionTwo(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Same field order as version 4.
		addrVarType = ADDR_VAR_TYPE_EXTENSION;
		addrVarName = (String) stream.readObject();
		setAddrVarName(addrVarName);
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		promptAddress = (String) stream.readObject();
		setMatchesThreshold(stream.readInt());
		operatorExtnVar = (String) stream.readObject();
		operatorExtn = (String) stream.readObject();
		mediaVarName = (String) stream.readObject();
		mediaOption = stream.readInt();
		contactVarName = "--Triggering Contact--";
		termKey = '#';
		cancelKey = '*';
		isOperator = ((operatorExtnVar != null) && (!operatorExtnVar.equals("")));
		bargeIn = interruptible;
		continueOnPromptErrors = true;
		promptExpr = new TextExpression(defaultSelection.toString());

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());

	}

	/*
	 * Version 1: can only be deserialized at design time.
	 */
	private void readObjectVersionOne(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// Outside design time this version throws IOException. At design time,
		// readObjectIncompatibleVersion also requires a WFObjectInput stream before calling this.
		if (!Beans.isDesignTime())
			throw new IOException(
					"Cannot deserialize version 1 of Name To User. Need to load in the editor, open the customizer and click ok.");

		addrVarType = ADDR_VAR_TYPE_EXTENSION;
		addrVarName = (String) stream.readObject();
		setAddrVarName(addrVarName);
		setInputLength(stream.readInt());
		setMaxNumRetries(stream.readInt());
		setInitialTimeout(stream.readInt());
		setInterdigitTimeout(stream.readInt());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		promptAddress = (String) stream.readObject();
		setMatchesThreshold(stream.readInt());
		operatorExtnVar = (String) stream.readObject();
		operatorExtn = (String) stream.readObject();
		mediaVarName = (String) stream.readObject();
		mediaOption = stream.readInt();
		contactVarName = "--Triggering Contact--";
		termKey = '#';
		cancelKey = '*';
		isOperator = ((operatorExtnVar != null) && (!operatorExtnVar.equals("")));
		bargeIn = interruptible;
		continueOnPromptErrors = true;
		promptExpr = new TextExpression(defaultSelection.toString());

		// Always add the default selection
		promptExpr.addSelection(defaultSelection.getSelection());

	}

	/**
	 * Defines the version 13 layout read by readObjectCurrentVersion; the old-version fields
	 * (address type and name, media options, operator extension) are not written.
	 */
	private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
		stream.writeObject(userVariable);
		stream.writeObject(inputLengthExpr);
		stream.writeObject(maxNumRetriesExpr);
		stream.writeObject(initialTimeoutExpr);
		stream.writeObject(interdigitTimeoutExpr);
		stream.writeBoolean(flushInputBuffer);
		stream.writeBoolean(interruptible);
		stream.writeObject(numMatchesThresholdExpr);

		stream.writeObject(contactVarName);

		stream.writeBoolean(isOperator);
		stream.writeObject(promptExpr);
		stream.writeInt(numberOfOutputBranches);
		stream.writeObject(termKey);
		stream.writeObject(cancelKey);
		stream.writeBoolean(bargeIn);
		stream.writeBoolean(continueOnPromptErrors);
	}

	/**
	 * Versions 1 to 6 and 8, when loaded at design time from a stream other than WFObjectInput,
	 * throw WFConversionNeededException so conversion can take place. At runtime they are read
	 * directly.
	 */
	private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream)
			throws IOException, ClassNotFoundException {

		// Unknown versions, such as 0 or anything above 13, fail the read.
		switch (versionID) {
		case 1:
			if (Beans.isDesignTime() && !(stream instanceof WFObjectInput))
				throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
			readObjectVersionOne(stream);
			break;
		case 2:
			if (Beans.isDesignTime() && !(stream instanceof WFObjectInput))
				throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
			readObjectVersionTwo(stream);
			break;
		case 3:
			if (Beans.isDesignTime() && !(stream instanceof WFObjectInput))
				throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
			readObjectVersionThree(stream);
			break;
		case 4:
			if (Beans.isDesignTime() && !(stream instanceof WFObjectInput))
				throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
			readObjectVersionFour(stream);
			break;
		case 5:
			if (Beans.isDesignTime() && !(stream instanceof WFObjectInput))
				throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
			readObjectVersionFive(stream);
			break;
		case 6:
			if (Beans.isDesignTime() && !(stream instanceof WFObjectInput))
				throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
			readObjectVersionSix(stream);
			break;
		case 7:
			// Version 7 has no reader and fails with IOException.
			throw new IOException(STEP_NAME + " has no conversion for version 7!");
		case 8:
			if (Beans.isDesignTime() && !(stream instanceof WFObjectInput))
				throw new WFConversionNeededException("Conversion is needed for: " + STEP_NAME);
			readObjectVersionEight(stream);
			break;
		// Versions 9 to 12 are read without the conversion check.
		case 9:
			readObjectVersionNine(stream);
			break;
		case 10:
			readObjectVersionTen(stream);
			break;
		case 11:
			readObjectVersionEleven(stream);
			break;
		case 12:
			readObjectVersionTwelve(stream);
			break;
		default:
			throw new IOException("unsupported version: " + versionID);
		}
	}

	private int getVersionID() {
		return CURRENT_VERSION;
	}

	/*
	 * Converts steps of version 5 and earlier, 7 and 8 into the current version by
	 * inserting the prompt, label, counter and user info steps that replace the old
	 * address variable handling.
	 */
	public void convert(WFConverter converter) throws IOException {
		// Returns immediately for objectVersion 6 and above, except 7 and 8. A version 8 stream is
		// already at 5 when read, so in practice steps at version 5 or below are converted.
		if ((objectVersion > 5) && (objectVersion != 8) && (objectVersion != 7))
			return;

		// Without an address variable there is nothing to rewire: the prompt is set to Default,
		// the operator option turned on, and the version upgraded.
		if (addrVarName == null || addrVarName.length() == 0) {
			// Just set the object version...
			objectVersion = getVersionID();
			promptExpr = new TextExpression(defaultSelection.toString());
			promptExpr.addSelection(defaultSelection.getSelection());
			isOperator = true;
			return;
		}

		// insert the escalating prompt step
		CreateContainerPromptStep escStep = (CreateContainerPromptStep) converter.insertBefore(CreateContainerPromptStepBeanInfo.class.getName());

		// Prompt expressions for the inserted container step. A custom media variable m gives
		// "m+SP[AA\\AANameDial]" followed by the system prompt alone. A promptAddress x gives
		// "P[x]+SP[AA\\AANameDial]" followed by the system prompt. Otherwise only the system
		// prompt is used.
		TextExpression[] arr = null;
		if (mediaOption == CUSTOMIZE_PROMPT) {
			arr = new TextExpression[] { new TextExpression(mediaVarName + "+SP[AA\\AANameDial]"),
					new TextExpression("SP[AA\\AANameDial]") };
		} else {
			if (promptAddress == null || promptAddress.length() == 0) {
				arr = new TextExpression[] { new TextExpression("SP[AA\\AANameDial]") };
			} else {
				arr = new TextExpression[] {
						new TextExpression("P[" + promptAddress + "]+SP[AA\\AANameDial]"),
						new TextExpression("SP[AA\\AANameDial]") };
			}
		}

		escStep.setPromptExpressions(arr);

		// The built prompt goes into PROMPT_NAME; the container type value is passed through as
		// given.
		escStep.setOutputVarName(PROMPT_NAME);
		escStep.setContainerType(1);

		// insert a new context variable
		converter.addVarExpr(PROMPT_NAME, Playable.class.getName());
		// The step's own prompt now refers to the new variable; the Default selection is
		// re-registered on the new expression.
		promptExpr = new TextExpression(PROMPT_NAME);
		promptExpr.addSelection(defaultSelection.getSelection());

		// Takes the current counter value; it is incremented only when the operator branch
		// actually inserts this label.
		String labelName = VAR_NAME + "_Label" + labelCount;
		// With the operator option, the four exits are restored and the converter's branches
		// refreshed, and a label is put on the Successful exit so the operator path can jump back
		// to it.
		if (isOperator) {
			setAllOutputLabels(null);
			converter.updateStepBranch();
			labelCount++;
			StepLabel labelStep = (StepLabel) converter.insertAt(NAME2ADDR_SUCCESSFUL_OUTPUT,
					StepLabelBeanInfo.class.getName());
			labelStep.setLabel(labelName);
		}

		// For extensions, a counter loop is built: Name_To_User_Counter starts at 0, a loopback
		// label is placed before this step, and a fail label goes on exit 2 (Unsuccessful).
		if (addrVarType.equals(ADDR_VAR_TYPE_EXTENSION)) {
			final String vname = VAR_NAME + "_Counter";
			converter.addVarExpr(vname, Integer.class.getName());

			// Take care of the possibility that no extension was found
			StepAssign initCounter = (StepAssign) converter.insertBefore(StepAssignBeanInfo.class.getName());
			TextExpression expr = new TextExpression("0");
			initCounter.setNameValue(vname, expr);

			final String loopbackName = VAR_NAME + "_Label" + labelCount;
			labelCount++;

			StepLabel loopback = (StepLabel) converter.insertBefore(StepLabelBeanInfo.class.getName());
			loopback.setLabel(loopbackName);

			// Creating label to jump to if maximum attempts at not having found an
			// extension
			final String failLabelName = VAR_NAME + "_Label" + labelCount;
			labelCount++;
			// Index 2 is the value of NAME2ADDR_UNSUCCESSFUL_OUTPUT.
			StepLabel failLabel = (StepLabel) converter.insertAt(2, StepLabelBeanInfo.class.getName());
			failLabel.setLabel(failLabelName);

			// The nested converters build the retry logic. The first If tests whether the address
			// variable is null; its converter adds a counter increment and a second If comparing
			// the counter with the retry text, e.g. "Name_To_User_Counter >= 3". That If's
			// converter adds the gotos to the fail and loopback labels, plus an assignment that
			// resets the prompt to the system prompt.
			WFConvertable ifConverter = new WFConvertable() {
				public void convert(WFStep step, WFConverter converter) throws IOException {
					if (!(step instanceof StepIf))
						throw new IOException("ERROR! Expected an If Step but got a "
								+ step.getTypeName());
					WFConvertable ifConverter2 = new WFConvertable() {
						public void convert(WFStep step, WFConverter converter) throws IOException {
							if (!(step instanceof StepIf))
								throw new IOException("ERROR! Expected an If Step but got a "
										+ step.getTypeName());

							// Index 0 of the second If jumps to the fail label, and index 1 jumps
							// back to the loopback label.
							StepGoto sucStep = (StepGoto) converter.insertAt(0,
									StepGotoBeanInfo.class.getName());
							sucStep.setLabel(failLabelName);

							StepGoto failStep = (StepGoto) converter.insertAt(1,
									StepGotoBeanInfo.class.getName());
							failStep.setLabel(loopbackName);

							StepAssign assignPrompt = (StepAssign) converter.insertAt(1,
									StepAssignBeanInfo.class.getName());
							// Repeat attempts reset the prompt variable to the system prompt
							// alone.
							TextExpression myExpr = new TextExpression("SP[AA\\AANameDial]");
							assignPrompt.setNameValue(PROMPT_NAME, myExpr);
						}
					};

					StepIf secIf = (StepIf) converter.insertAt(0, StepIfBeanInfo.class.getName(),
							ifConverter2);
					TextExpression ifExpr2 = new TextExpression(vname + " >= "
							+ maxNumRetriesExpr.getText());
					secIf.setExpr(ifExpr2);

					StepInc bstep = (StepInc) converter.insertAt(0, StepIncBeanInfo.class.getName());
					bstep.setVarName(vname);

				}
			};
			StepIf firstIf = (StepIf) converter.insertAt(0, StepIfBeanInfo.class.getName(), ifConverter);

			// The first If tests "<addrVarName> == null", e.g. "ext == null" for an address
			// variable named ext.
			TextExpression ifExpr1 = new TextExpression(addrVarName + " == null");
			firstIf.setExpr(ifExpr1);

		}

		// A GetUserInfoStep is inserted at index 0 in both cases. With the operator option, index
		// 3 (the Operator exit) also gets an assignment of operatorExtnVar into the address
		// variable and a goto to the success label.
		GetUserInfoStep userStep = null;
		if (isOperator) {
			userStep = (GetUserInfoStep) converter.insertAt(0, GetUserInfoStepBeanInfo.class.getName());
			StepGoto gotoStep = (StepGoto) converter.insertAt(3, StepGotoBeanInfo.class.getName());
			gotoStep.setLabel(labelName);

			StepAssign setStep = (StepAssign) converter.insertAt(3, StepAssignBeanInfo.class.getName());
			TextExpression expr = new TextExpression(operatorExtnVar);

			setStep.setNameValue(addrVarName, expr);
		} else {
			userStep = (GetUserInfoStep) converter.insertAt(0, GetUserInfoStepBeanInfo.class.getName());
		}

		// The address variable is bound to the output matching addrVarType, with the same
		// three-way choice used in execute.
		if (addrVarType.equals(ADDR_VAR_TYPE_EXTENSION)) {
			userStep.setExtensionVarName(addrVarName);
		} else if (addrVarType.equals(ADDR_VAR_TYPE_USER_ID)) {
			userStep.setUserIdVarName(addrVarName);
		} else {
			userStep.setEmailVarName(addrVarName);
		}

		// A new User variable, Name_To_User_Var, is added, filled by the GetUserInfoStep and
		// assigned by this step through userVariable.
		final String vname = VAR_NAME + "_Var";
		userStep.setUserVarName(vname);
		setUserVariable(new TextExpression(vname));
		converter.addVarExpr(vname, User.class.getName());

		// From here on, execute, compile and preprocess take the user-variable paths.
		objectVersion = getVersionID();

	}

	/**
	 * Transient; the initializer does not run on deserialization, so the field is null after
	 * readObject until verifyHelper recreates it.
	 */
	private transient WFVariableOutputsStepHelper vosHelper = new WFVariableOutputsStepHelper();

	/**
	 * addVariableOutputsListener method.
	 */
	public void addVariableOutputsListener(WFVariableOutputsListener ol) {
		// Every access goes through verifyHelper first, so a deserialized step gets a helper
		// lazily.
		verifyHelper();
		vosHelper.addVariableOutputsListener(ol);
	}

	/**
	 * removeVariableOutputsListener method.
	 */
	public boolean removeVariableOutputsListener(WFVariableOutputsListener ol) {
		verifyHelper();
		return vosHelper.removeVariableOutputsListener(ol);
	}

	/**
	 * fireOutputsChanged method.
	 */
	protected void fireOutputsChanged(WFVariableOutputsEvent evt) {
		verifyHelper();
		vosHelper.fireOutputsChanged(evt);
	}

	/**
	 * Creates the helper only when missing; listeners registered before that point stay in the
	 * existing instance.
	 */
	private void verifyHelper() {
		if (vosHelper == null) {
			vosHelper = new WFVariableOutputsStepHelper();
		}
	}

}
