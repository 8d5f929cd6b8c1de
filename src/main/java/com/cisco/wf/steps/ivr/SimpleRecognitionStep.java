/*
 * Defines a workflow IVR step that plays a prompt, listens for input against a grammar and
 * branches on the tag that was recognized. compile checks each expression and reports errors.
 * preprocess compiles the expressions against the workflow context and must run before execute,
 * because it sets the log and the contact variable index that execute reads. execute resolves the
 * contact, evaluates the retry count, timeout, grammar and prompt, configures a
 * SimpleRecognitionDialog on the contact's dialog channel, invokes it and maps its result to an
 * output index. Serialization writes a version number first and can still read four older layouts.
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
import com.cisco.expression.ConstantExpressionValidator;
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
import com.cisco.grammar.Recognizable;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.text.StringFormat;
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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * The output points are the configured connection labels in connectionSet order, then Timeout,
 * then Unsuccessful. With labels "One" and "Two" there are four outputs: 0 One, 1 Two, 2 Timeout,
 * 3 Unsuccessful. The index that execute returns selects the branch.
 */
public class SimpleRecognitionStep extends CoreIVRStep implements
		WFVariableOutputsStep, Mnemonics, Constants, LogLevels, WFAppStep {

	/**
	 * Prefix for every compile and preprocess error message, and part of getDescription's text.
	 */
	static final String STEP_NAME = "Simple Recognition";

	/**
	 * Each static validator and vetoer below is created on the first call to its getter and then
	 * shared by every instance of the step.
	 */
	private static ExpressionValidator integerValidator = null;

	private static ExpressionValidator timeoutValidator = null;

	private static ExpressionValidator promptValidator = null;

	private static ExpressionValidator grammarValidator = null;

	private static ExpressionValidator connValidator = null;

	private static ExpressionValidator tagValidator = null;

	private static ExpressionVetoer timeoutVetoer = null;

	private static ExpressionVetoer emptyStringVetoer = null;

	private static ExpressionVetoer maxRetryVetoer =null;

	/**
	 * Only the class identity is fixed here; field layout compatibility is handled by the version
	 * number that writeObject puts in front of the fields.
	 */
	private static final long serialVersionUID = -7182497623278409916L;

	// initialized in preprocess()
	private transient Log mcLog;

	/**
	 * Connection and tag expressions built from raw strings get this vetoer, constructed with
	 * bounds 1 and Integer.MAX_VALUE.
	 */
	static ExpressionVetoer getEmptyStringVetoer() {
		if (emptyStringVetoer == null) {
			emptyStringVetoer = new StringLengthExpressionVetoer(
					1,
					Integer.MAX_VALUE);
		}
		return emptyStringVetoer;
	}

	/**
	 * Attached to the timeout expression in the constructor, in setTimeoutFormula and in the
	 * version three reader. It is constructed with bounds 0 and 10.
	 */
	static ExpressionVetoer getTimeoutVetoer() {
		if (timeoutVetoer == null) {
			timeoutVetoer = new IntegerExpressionVetoer(
					0,
					10,
					false);
		}
		return timeoutVetoer;
	}

	/**
	 * Attached to the retry expression by the constructor and setMaxNumRetries. It is constructed
	 * with bounds 0 and 5.
	 */
	static ExpressionVetoer getMaxRetryVetoer() {
		if (maxRetryVetoer == null) {
			maxRetryVetoer = new IntegerExpressionVetoer(
					0,
					5,
					false);
		}
		return maxRetryVetoer;
	}

	/**
	 * Connections use a literal validator, while tags use a constant validator, so the two arrays
	 * are checked differently in compile and preprocess.
	 */
	static ExpressionValidator getConnValidator() {
		if (connValidator == null) {
			connValidator =
				new LiteralExpressionValidator(
						String.class);
		}
		return connValidator;
	}

	static ExpressionValidator getTagValidator() {
		if (tagValidator == null) {
			tagValidator =
				new ConstantExpressionValidator(
						String.class);
		}
		return tagValidator;
	}

	/**
	 * Differs from getIntegerValidator only in its third constructor argument. The timeout
	 * expression uses this one and the retry expression uses the other.
	 */
	static ExpressionValidator getTimeoutValidator() {
		if (timeoutValidator == null) {
			timeoutValidator =
				new ExpressionValidator(
						Integer.class,
						false,
						true);
		}
		return timeoutValidator;
	}

	static ExpressionValidator getIntegerValidator() {
		if (integerValidator == null) {
			integerValidator =
				new ExpressionValidator(
						Integer.class,
						false,
						false);
		}
		return integerValidator;
	}

	/**
	 * Prompts are validated through an encoder for Playable, unlike the other validators, which
	 * take a class directly.
	 */
	static ExpressionValidator getPromptValidator() {
		if (promptValidator == null) {
			promptValidator =
				new ExpressionValidator(
						new ExpressionEncoder(Playable.class),
						true);
		}
		return promptValidator;
	}

	static ExpressionValidator getGrammarValidator() {
		if (grammarValidator == null) {
			grammarValidator =
				new ExpressionValidator(
						Recognizable.class,
						false,
						true);
		}
		return grammarValidator;
	}

	/**
	 * Transient and not read by execute, which resolves its own local contact on each run.
	 */
	private transient Contact contact = null;

	/**
	 * An empty prompt makes getDescription fall back to the superclass description.
	 */
	private TextExpression promptExpr = new TextExpression("");

	/**
	 * Defaults: 3 attempts and a 3 second timeout. These are the same values getStepProperty falls
	 * back to when evaluation fails.
	 */
	private TextExpression maxNumRetriesExpr = new TextExpression("3");

	private TextExpression grammarExpr = new TextExpression("");

	private TextExpression timeoutExpr = new TextExpression("3");

	private boolean flushInputBuffer = false;

	private boolean interruptible = true;

	private boolean bargeIn = true;

	private boolean continueOnPromptErrors = true;

	/**
	 * connections, tags and indexes are parallel arrays, one entry per option. indexes[i] is the
	 * position of connections[i]'s label in connectionSet, or -1 if that label is absent.
	 */
	private TextExpression[] connections  = new TextExpression[]{};

	private TextExpression[] tags = new TextExpression[]{};

	private int[] indexes = new int[]{};

	private String[] connectionSet = new String[]{};

	/**
	 * This sentinel means the contact comes from the task's trigger instead of from a workflow
	 * variable.
	 */
	private String contactVarName = "--Triggering Contact--";

	/**
	 * Transient, so it reads 0 after deserialization until preprocess sets it: -1 for the
	 * triggering contact, otherwise the variable's index.
	 */
	private transient int contactVarIndex = -1;

	/**
	 * Version ID of class members.
	 */
	private static final int CURRENT_VERSION = 5;

	/**
	 * Starts with an empty connectionSet, so the step begins with only the Timeout and
	 * Unsuccessful outputs.
	 */
	public SimpleRecognitionStep() {
		setAllOutputLabels();
		maxNumRetriesExpr.addVetoer(getMaxRetryVetoer());
		timeoutExpr.addVetoer(getTimeoutVetoer());
	}
    /**
     * Interruption handler: The default implementation does nothing and
     * does not veto (return 0). Subclasses may override this method.
     * Implementation for a application specific step has to decide
     * if execution should continue.
     * 
     * @return The new state of this task. This task may ignore the recommendation.
     */
    public int interrupt(WFWorkflowAppTask task,
                         ApplicationInterruption interruption) {
        return 0; //continue
    }
    
      /**
       * Estimates the step's running time from the current retry and timeout expressions. The log
       * field it uses is assigned in preprocess.
       */
      public Object getStepProperty(WFWorkflowAppTask task, int property){
      	// retrieve the workflow App Task's context
        WFContext context = task.getContext();

        // create new expression context
        ExpressionContext exprContext =
          new WFExpressionContext(context);
        
        // Stays 3 when evaluation throws or yields something other than an Integer.
        int OriginalMaxNumRetries = 3;
        
        try{
        	Object o = this.maxNumRetriesExpr.evaluate(exprContext);
        	if (o instanceof Integer){
        		OriginalMaxNumRetries = ((Integer)o).intValue();
        	}
               	
        } catch (Exception e){
        	// can't evaluate value use default
        }        	
        	
        // Stays 3000 when the timeout expression fails. The failure is only logged at XDEBUG5.
        int timeout = 3000; // in millis
        
        try {
           timeout = 1000 * getTimeoutFromExpression(exprContext);  // in millis 
         }
         catch (Exception wfee){
  		if (mcLog.isEnabled(XDEBUG5)) {
  			mcLog.debug(XDEBUG5,"SimpleRecognitionStep",wfee);
  		 } 
         }
         
        // estimate: retries * (timeout + assumed prompt length of 10 seconds)
  		if (mcLog.isEnabled(XDEBUG5)) {
  			mcLog.debug(XDEBUG5,"SimpleRecognitionStep running "+OriginalMaxNumRetries*(timeout + 10000) 
  					+" milliseconds.");
  		 } 
      
        // Property 1 returns the estimate as a Long. Any other property returns null. Example:
        // 3 retries and a 3 second timeout give 3 * (3000 + 10000) = 39000 ms. The product is
        // computed as an int before the cast.
        switch (property){
        	case 1:
        			return (long)  (OriginalMaxNumRetries*(timeout + 10000));
        		default:
        			return null;
        }
      }



	/**
	 * Outputs must be resized before labelling. Labels fill indexes 0 to length-1, and Timeout and
	 * Unsuccessful take the last two slots.
	 */
	void setAllOutputLabels(){
		setNumberOfOutputPoints(connectionSet.length+2);
		for (int i=0;i<connectionSet.length;i++){
			setOutputLabelAt(i,connectionSet[i]);
		}
		setOutputLabelAt(connectionSet.length,"Timeout");
		setOutputLabelAt(connectionSet.length+1,
				"Unsuccessful");
	}


	/**
	 * During preprocess, compile expressions again 
	 * against the updated context.
	 * 
     * @exception WFPreprocessException Contact variable
	 */

	public void preprocess() throws WFPreprocessException {

		// execute and getStepProperty rely on this assignment, so this method must run before
		// them.
		mcLog =  Log.getLog("STEP_MEDIA_CONTROL");
		
		// A named variable is resolved to an index once here, so execute can read it by index. An
		// unknown name stops preprocessing.
		if (!contactVarName.equals("--Triggering Contact--")){
			contactVarIndex = preprocessPublic(contactVarName);
			if (contactVarIndex == -1){
				throw new WFPreprocessException(
						"contact variable not found: " + contactVarName);
			}
		} else {
			contactVarIndex = -1;
		}

		WFContextDefinition context = getContainer()
				.getContextDefinition();

		ExpressionContext exprContext = new WFExpressionContext(context);

		// tags and connections must be parallel, because execute pairs tags[i] with indexes[i].
		if (connections.length != tags.length) {
			throw new WFPreprocessException(
					"number of option connections and tags mismatch");
		}
		// The first expression that fails to compile aborts the whole preprocess. Its message is
		// prefixed with the step name, and the cause is kept.
		try {
			for (int i = 0; i < connections.length; i++) {
				connections[i].preprocess(exprContext, getConnValidator());
			}
			for (int i = 0; i < tags.length; i++) {
				tags[i].preprocess(exprContext, getTagValidator());
			}
			promptExpr.preprocess(exprContext, getPromptValidator());
			grammarExpr.preprocess(exprContext, getGrammarValidator());
			timeoutExpr.preprocess(exprContext, getTimeoutValidator());
			maxNumRetriesExpr.preprocess(exprContext, getIntegerValidator());
		} catch (Exception e) {
			throw new WFPreprocessException(
					STEP_NAME + ": " + e.getMessage(),
					e);
		}
	}

	/** Compile. */
	public void compile(CompilationReport report) {
		WFContextDefinition context = getContainer()
				.getContextDefinition();
		ExpressionContext exprContext = new WFExpressionContext(context);

		// Only a named variable is checked; the sentinel needs no definition in the context.
		if (!contactVarName.equals("--Triggering Contact--")
				&& !context.contains(contactVarName)) {
			report.addCompileError(STEP_NAME + ": Variable '"
					+ contactVarName + "' is not defined", 1);
		}

		if (connections.length != tags.length) {
			report
					.addCompileError(
							STEP_NAME + ": Number of option connections and tags mismatch",1);

		}

		for (int i = 0; i < connections.length; i++) {
			try {
				connections[i].parse(exprContext, getConnValidator());
			} catch (ExpressionException e) {
				report.addCompileError(
						STEP_NAME + ": Invalid connection: "
								+ connections[i],
						e, 
						1);
			}
		}

		for (int i = 0; i < tags.length; i++) {
			try {
				tags[i].parse(exprContext, getTagValidator());
			} catch (ExpressionException e) {
				report.addCompileError(
						STEP_NAME + ": Invalid tag: " + tags[i], 
						e,
						1);
			}
		}

		try {
			grammarExpr.parse(exprContext, getGrammarValidator());
		} catch (ExpressionException e) {
			report.addCompileError(
					STEP_NAME + ": Invalid grammar: " + grammarExpr, 
					e,
					1);
		}

		try {
			promptExpr.parse(exprContext, getPromptValidator());
		} catch (ExpressionException e) {
			report.addCompileError(
					STEP_NAME + ": Invalid prompt: " + promptExpr, 
					e,
					1);
		}

		try {
			timeoutExpr.parse(exprContext, getTimeoutValidator());
		} catch (ExpressionException e) {
			report.addCompileError(
					STEP_NAME + ": Invalid timeout: " + timeoutExpr, 
					e,
					1);
		}

		try {
			maxNumRetriesExpr.parse(exprContext, getIntegerValidator());
		} catch (ExpressionException e) {
			report.addCompileError(STEP_NAME
					+ ": Invalid maximum retries: " + maxNumRetriesExpr,
					e,
					1);
		}
	}

	/**
	 * Returns the output index chosen by the dialog result. Evaluation errors are logged and
	 * rethrown unchanged, and dialog creation failures that are not WFExecutionException are
	 * wrapped in one.
	 */
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		if (mcLog.isEnabled(DEBUG)){
			mcLog.debug("Task:" + task.getID() 
				+ " Executing SimpleRecognitionStep");
		}

		WFContext context = task.getContext();

		long taskID = task.getID();

		ExpressionContext exprContext = 
			new WFExpressionContext(context);

		Contact contact = null;
		// A named contact variable must hold a non-null Contact. Otherwise the task must be a
		// WFAppTask whose trigger is a ContactApplicationTrigger.
		if (contactVarIndex != -1 
				&&  !contactVarName.equals("--Triggering Contact--")){
			Object obj = context.getValue(contactVarIndex);

			if (obj == null) {
				throw new WFExecutionException(
						"Task:" + task.getID() 
						+ " SimpleRecognitionStep: contact object" 
						+ contactVarName
						+ ", is NULL.");
			} else if (!(obj instanceof Contact)) {
				throw new WFExecutionException(
						"Task: " + task.getID()
						+ " SimpleRecognitionStep: " 
						+ contactVarName + ", is not an instance of Contact.");
			} else {
				contact = (Contact) obj;
			}
		} else { // use triggering contact
			if (!(task instanceof WFAppTask)){
				// Wrong Task Type
				String eMsg = "Task:" + taskID 
					+ " SimpleRecognitionStep (SimpleRecognitionStep): Wrong task type" 
					+ task.getClass().getName();
				if (mcLog.isEnabled(DEBUG)) {
					mcLog.debug(eMsg);
				}
				throw new WFExecutionException(eMsg);
			}
			ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
			if (!(trigger instanceof ContactApplicationTrigger)){
				// Wrong trigger type
				String eMsg = "Task:" + taskID
					+ " SimpleRecognitionStep (SimpleRecognitionStep): Wrong trigger type"
					+ trigger.getClass().getName();
				if (mcLog.isEnabled(DEBUG)) {
					mcLog.debug(eMsg);
				}
				throw new WFExecutionException(eMsg);
			}
			contact = ((ContactApplicationTrigger)trigger).getContact();
		}

		
		int numRetries = 0;
		try {
			// The cast expects the expression to yield an Integer. A null result would fail when
			// intValue is called.
			numRetries = ((Integer) maxNumRetriesExpr.evaluate(exprContext))
					.intValue();
		} catch (ExpressionException e) {
			String errMessage = "Task: "
					+ task.getID()
					+ " SimpleRecognitionStep: Max number of retries expression evaluation error.";
			if (mcLog.isEnabled(DEBUG)) {
				mcLog.debug(errMessage, e);
			}
			throw e;
		}

		int iTimeout = 0;
		try {
			// Seconds from the expression; a null result becomes 0, see getTimeoutFromExpression.
			iTimeout = getTimeoutFromExpression(exprContext);
		} catch (ExpressionException e) {
			String errMessage = "Task: "
					+ task.getID()
					+ " SimpleRecognitionStep: Ver.3: timeout expression evaluation error.";
			if (mcLog.isEnabled(DEBUG)) {
				mcLog.debug(errMessage, e);
			}
			throw e;
		}
		
		Recognizable menuGrammar;
		try {
			menuGrammar = ((Recognizable) grammarExpr.evaluate(exprContext));
		} catch (ExpressionException e) {
			String errMessage = "Task: "
					+ task.getID()
					+ " SimpleRecognitionStep: Ver.3: grammar prompt expression evaluation error.";
			if (mcLog.isEnabled(DEBUG)) {
				mcLog.debug(errMessage, e);
			}
			throw e;
		}

		// The prompt is evaluated without a local catch, so its ExpressionException propagates
		// without the debug log the other expressions get.
		Playable initialPrompt = (Playable) promptExpr.evaluate(exprContext);

		// now we are ready to do something with this contact
		DialogChannel dialogChannel = (DialogChannel) 
				contact.getChannel(DialogChannel.class);

		// A contact without a dialog channel cannot run this step and fails with
		// ChannelUnsupportedException.
		if (dialogChannel == null) {
			throw new ChannelUnsupportedException("no dialog channel");
		}

		// create the menu dialog
		SimpleRecognitionDialog menu = null;
		try {
			menu = (SimpleRecognitionDialog) dialogChannel
				.create(SimpleRecognitionDialog.class);
		} catch (WFExecutionException e) {
			String errMessage = "Task: "
				+ task.getID()
				+ " SimpleRecognitionStep: Could not create SimpleRecognitionDialog Object";
			if (mcLog.isEnabled(DEBUG)) {
				mcLog.debug(DEBUG, errMessage);
			}
			throw e;
		} catch (Exception e) {
			String errMessage = "Task: " 
				+ task.getID() 
				+ " SimpleRecognitionStep: " 
				+e.getMessage();
			if (mcLog.isEnabled(DEBUG)) {
				mcLog.debug(DEBUG, "Exception: "+errMessage);
			}
			throw new WFExecutionException(errMessage,e);
		}

		// init the dialog
		menu.setPrompt(initialPrompt);
		// The expression holds seconds, and the dialog takes milliseconds: 3 becomes 3000.
		menu.setTimeout(iTimeout * 1000L );

		menu.setInterruptible(interruptible);
		menu.setFlushBufferedDigits(flushInputBuffer);
		
		// The configured count is turned into the dialog's error limit by subtracting one: 3
		// becomes 2, 2 becomes 1, and 1, 0 or a negative value become 0.
		if (numRetries > 1) {
			numRetries--;
		} else {
			numRetries = 0;
		}
		menu.setMaxErrors(numRetries);
		menu.setGrammar(menuGrammar);
		menu.setBargeIn(bargeIn);
		menu.setContinueOnPromptErrors(continueOnPromptErrors);


		DialogObject.Result result = null;
		try {
			// A thread interruption during the dialog is turned into
			// ApplicationInterruptedException, so the application layer handles it, not the step.
			result = menu.invoke();
		} catch (InterruptedException ie){
			String errMessage 
				= "DialogObject Interrupted: "
				+ ie.getMessage();
			if (mcLog.isEnabled(DEBUG)) {
				mcLog.debug(DEBUG, errMessage);
			}

			throw new ApplicationInterruptedException(
				errMessage,
				ie);
		}
		// Tags are evaluated again on every run and compared in array order; the first equal tag
		// picks indexes[i]. A returned tag that matches no option goes to Unsuccessful.
		if (result instanceof SimpleRecognitionDialog.Result) {
			SimpleRecognitionDialog.Result menuResult = 
				(SimpleRecognitionDialog.Result) result;
			String outputTag = menuResult.getTag();
			int output = 0;
			if (mcLog.isEnabled(DEBUG)) {
				mcLog.debug("tag returned = :" + outputTag + ":");
			}
			String labelForTagRecognized = null;
			for (int i = 0; i < tags.length; i++) {
				String tag = (String) tags[i].evaluate(exprContext);
				if (outputTag.equals(tag)) {
					return indexes[i]; // normal return
				}
			}
			return connectionSet.length+1; // unsuccessful return
		} else if (result instanceof DialogObject.Timeout) {
			return connectionSet.length;// timeout return
		} else if (result instanceof DialogObject.MaxErrorsReached) {
			if (mcLog.isEnabled(DEBUG)) {
				mcLog.debug(
					"Task:" + taskID
					+ " Max errors reached. SimpleRecognitionStep returns UNSUCCESSFUL_OUTPUT");
			}
			return connectionSet.length+1; // unsuccessful return
		} else {
			return connectionSet.length+1; // unsuccessful return
		}
	}

	/**
	 * Shows the contact variable name, prompt and grammar once a prompt is set, for example
	 * "Simple Recognition (--Triggering Contact--, p, g)".
	 */
	public String getDescription() {
		if (promptExpr.isEmpty()) {
			return super.getDescription();
		} else {
			return STEP_NAME + " ("
					+ contactVarName + ", "
					+ promptExpr + ", "
					+ grammarExpr + ")";
		}
	}

	/**
	 * Stores the expression as given. Unlike setTimeoutFormula, it adds no vetoer.
	 */
	public void setTimeoutExpr(TextExpression expression) {
		timeoutExpr = expression;
	}

	/**
	 * A null formula becomes an empty expression. The timeout vetoer is attached either way.
	 */
	public void setTimeoutFormula(String expression) {
		if (expression != null) {
			timeoutExpr = new TextExpression(expression);
		} else {
			timeoutExpr = new TextExpression("");
		}
		timeoutExpr.addVetoer(getTimeoutVetoer());
	}

	public TextExpression getTimeoutExpr() {
		return timeoutExpr;
	}
	
	/**
	 * Stores the expression as given. Unlike setMaxNumRetries, it adds no vetoer.
	 */
	public void setMaxNumRetriesExpr(TextExpression aNum) {
		maxNumRetriesExpr = aNum;
	}

	/**
	 * Turns the number into expression text, so 3 becomes the expression "3", and attaches the
	 * retry vetoer. The old-version readers use it for retry counts that were stored as plain
	 * ints.
	 */
	public void setMaxNumRetries(int aNum) {
		maxNumRetriesExpr = new TextExpression(String.valueOf(aNum));
		maxNumRetriesExpr.addVetoer(getMaxRetryVetoer());
	}

	public TextExpression getMaxNumRetriesExpr() {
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

	TextExpression[] getConnections() {
		return connections;
	}

	TextExpression[] getTags() {
		return tags;
	}

	String[] getConnectionSet() {
		return connectionSet;
	}

	/**
	 * Replaces all option arrays. Each connection's label comes from its parsed result, so the
	 * connections must already hold results. A label is located in connectionSet by linear search,
	 * with -1 when absent. Outputs are relabelled before listeners hear of the change, and they
	 * are notified only when a mapping is given.
	 */
	void setConnections(
		TextExpression[] tags,
		TextExpression[] conns,
		String[] connectionSet,
		Enumeration mapping) {
		this.tags = tags;
		this.connections = conns;
		this.connectionSet = connectionSet;
		indexes = new int[connections.length];
		for (int i = 0; i < connections.length; i++) {
			String option = (String) 
				(connections[i].getResult());
			int index = -1;
			for (int j = 0; j < connectionSet.length; j++) {
				if (option.equals(connectionSet[j])) {
					index = j;
					break;
				}
			}
			indexes[i] = index;
		}
		setAllOutputLabels();
		if (mapping != null) {
			fireOutputsChanged(new WFVariableOutputsEvent(this, mapping));
		}
	}

	/**
	 * Rebuilds the option arrays from raw strings, as stored by versions one to three. Labels are
	 * matched exactly against outputLabels, with -1 when absent. The tag text passes through
	 * StringFormat.encode before it becomes an expression, and both kinds of expression get the
	 * empty-string vetoer.
	 */
	void setConnections(
		String[] outputLabels,
		String[] outputLabelStrings,
		String[] tagStrings,
		int timeoutOutput,
		int numLabels
	) {
		connections = new TextExpression[outputLabelStrings.length];
		tags = new TextExpression[outputLabelStrings.length];
		indexes = new int[outputLabelStrings.length];
		connectionSet = outputLabels;
		for (int i = 0; i < connections.length; i++) {
			String label = outputLabelStrings[i];
			String tag = tagStrings[i];
			int index = -1;
			for (int j = 0; j < connectionSet.length; j++) {
				if (connectionSet[j].equals(label)) {
					index = j;
					break;
				}
			}
			connections[i] = new TextExpression(label);
			connections[i].addVetoer(getEmptyStringVetoer());
			tags[i] = new TextExpression(StringFormat.encode(tag));
			tags[i].addVetoer(getEmptyStringVetoer());
			indexes[i] = index;
		}
	}

	/** Intended for internal use only. */
	void setContactVarName(String varName) {
		contactVarName = varName;
	}

	/** Intended for internal use only. */
	public String getContactVarName() {
		return contactVarName;
	}

	public void setGrammarExpr(TextExpression expr) {
		grammarExpr = expr;
	}

	/**
	 * A null formula becomes an empty expression. No vetoer is attached.
	 */
	public void setGrammarFormula(String expr) {
		if (expr != null) {
			grammarExpr = new TextExpression(expr);
		} else {
			grammarExpr = new TextExpression("");
		}
	}

	public TextExpression getGrammarExpr() {
		return grammarExpr;
	}

	public void setPromptExpr(TextExpression expr) {
		promptExpr = expr;
	}

	/**
	 * A null formula becomes an empty expression. No vetoer is attached.
	 */
	public void setPromptFormula(String expr) {
		if (expr != null) {
			promptExpr = new TextExpression(expr);
		} else {
			promptExpr = new TextExpression("");
		}
	}

	public TextExpression getPromptExpr() {
		return promptExpr;
	}

	/**
	 * Returns the timeout in seconds. A null result gives 0, and a non-Integer result fails at the
	 * cast.
	 */
	private int getTimeoutFromExpression(
		ExpressionContext context)
	throws ExpressionException{

		int timeout = 0;

		Integer intObj = (Integer) timeoutExpr.evaluate(context);
		if (intObj != null){
			timeout = intObj.intValue();
		}

		return timeout;
	}

	/**
	 * The leading int picks the layout. Only the current version is read directly, and other
	 * versions go to readObjectIncompatibleVersion.
	 */
	private void readObject(ObjectInputStream in) 
		throws IOException, ClassNotFoundException {
		int objectVersion = in.readInt();
		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	/**
	 * The version must precede the fields, because readObject reads it first to choose a reader.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(getVersionID());
		writeObjectCurrentVersion(out);
	}

	/**
	 * The order here is the wire format and must match readObjectCurrentVersion exactly. Adding a
	 * field needs a new version number and a reader for the old layout.
	 */
	private void writeObjectCurrentVersion(ObjectOutputStream stream)
		throws java.io.IOException {
		stream.writeObject(maxNumRetriesExpr);
		stream.writeObject(promptExpr);
		stream.writeObject(timeoutExpr);
		stream.writeBoolean(flushInputBuffer);
		stream.writeBoolean(interruptible);
		stream.writeObject(connections);
		stream.writeObject(tags);
		stream.writeObject(indexes);
		stream.writeObject(connectionSet);
		stream.writeObject(grammarExpr);
		stream.writeObject(contactVarName);
		stream.writeBoolean(bargeIn);
		stream.writeBoolean(continueOnPromptErrors);
	}

	/**
	 * Mirrors writeObjectCurrentVersion field by field. Transient fields keep their defaults until
	 * preprocess or verifyHelper sets them.
	 */
	private void readObjectCurrentVersion(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		maxNumRetriesExpr = (TextExpression) stream.readObject();
		promptExpr = (TextExpression) stream.readObject();
		timeoutExpr = (TextExpression) stream.readObject();
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		connections = (TextExpression[]) stream.readObject();
		tags = (TextExpression[]) stream.readObject();
		indexes = (int[]) stream.readObject();
		connectionSet = (String[]) stream.readObject();
		grammarExpr = (TextExpression) stream.readObject();
		contactVarName = (String) stream.readObject();
		bargeIn = stream.readBoolean();
		continueOnPromptErrors = stream.readBoolean();
	}

	/**
	 * Reads the same field order as the current version, then also resets the prompt expression.
	 */
	private void readObjectVersionFour(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
			maxNumRetriesExpr = (TextExpression) stream.readObject();
			promptExpr = (TextExpression) stream.readObject();
			timeoutExpr = (TextExpression) stream.readObject();
			flushInputBuffer = stream.readBoolean();
			interruptible = stream.readBoolean();
			connections = (TextExpression[]) stream.readObject();
			tags = (TextExpression[]) stream.readObject();
			indexes = (int[]) stream.readObject();
			connectionSet = (String[]) stream.readObject();
			grammarExpr = (TextExpression) stream.readObject();
			contactVarName = (String) stream.readObject();
			bargeIn = stream.readBoolean();
			continueOnPromptErrors = stream.readBoolean();
			// older versions need the prompt expression reset after loading
			promptExpr.reset();
	}

	/**
	 * Retries were an int, prompt, timeout and grammar were expressions that may be null, and
	 * options were plain strings rebuilt by the string-based setConnections. Null expressions
	 * become empty ones.
	 */
	private void readObjectVersionThree(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		setMaxNumRetries(stream.readInt());
		promptExpr = (TextExpression) stream.readObject();
		if (promptExpr == null) {
			promptExpr = new TextExpression("");
		}
		timeoutExpr = (TextExpression) stream.readObject();
		if (timeoutExpr == null) {
			timeoutExpr = new TextExpression("");
		}
		timeoutExpr.addVetoer(getTimeoutVetoer());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		String[] outputLabels = (String[]) stream.readObject();
		String[] outputLabelStrings = (String[]) stream.readObject();
		String[] tagStrings = (String[]) stream.readObject();
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(
			outputLabels,
			outputLabelStrings,
			tagStrings,
			timeoutOutput,
			numLabels);
		grammarExpr = (TextExpression) stream.readObject();
		if (grammarExpr == null) {
			grammarExpr = new TextExpression("");
		}
		contactVarName = (String) stream.readObject();
		bargeIn=stream.readBoolean();
		continueOnPromptErrors=stream.readBoolean();
		// older versions need the prompt expression reset after loading
		promptExpr.reset();
	}
	
	/**
	 * Prompt, timeout and grammar were stored as formula strings, so the setters rebuild them as
	 * expressions. A null string becomes an empty expression.
	 */
	private void readObjectVersionTwo(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		setMaxNumRetries(stream.readInt());
		setPromptFormula((String) stream.readObject());
		setTimeoutFormula((String) stream.readObject());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		String[] outputLabels = (String[]) stream.readObject();
		String[] outputLabelStrings = (String[]) stream.readObject();
		String[] tagStrings = (String[]) stream.readObject();
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(
			outputLabels,
			outputLabelStrings,
			tagStrings,
			timeoutOutput,
			numLabels);
		setGrammarFormula((String) stream.readObject());
		contactVarName = (String) stream.readObject();
		bargeIn=stream.readBoolean();
		continueOnPromptErrors=stream.readBoolean();
	}

	/**
	 * Same layout as version two without the two trailing flags. bargeIn takes the value of
	 * interruptible, and continueOnPromptErrors defaults to true.
	 */
	private void readObjectVersionOne(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		setMaxNumRetries(stream.readInt());
		setPromptFormula((String) stream.readObject());
		setTimeoutFormula((String) stream.readObject());
		flushInputBuffer = stream.readBoolean();
		interruptible = stream.readBoolean();
		String[] outputLabels = (String[]) stream.readObject();
		String[] outputLabelStrings = (String[]) stream.readObject();
		String[] tagStrings = (String[]) stream.readObject();
		int timeoutOutput = stream.readInt();
		int numLabels = stream.readInt();
		setConnections(
			outputLabels,
			outputLabelStrings,
			tagStrings,
			timeoutOutput,
			numLabels);
		setGrammarFormula((String) stream.readObject());
		contactVarName = (String) stream.readObject();
		bargeIn=interruptible;
		continueOnPromptErrors=true;
	}

	/**
	 * Versions 1 to 4 each have a reader. Version 5 never reaches this switch, and any other
	 * number fails with IOException.
	 */
	private void readObjectIncompatibleVersion(
		int versionID,
		ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		switch (versionID) {
			case 1 :
				readObjectVersionOne(stream);
				break;
			case 2 :
				readObjectVersionTwo(stream);
				break;
			case 3 :
				readObjectVersionThree(stream);
				break;
			case 4 :
				readObjectVersionFour(stream);
				break;
			default :
				throw new IOException("unsupported version: " + versionID);
		}
	}

	private int getVersionID() {
		return CURRENT_VERSION;
	}
	/**
	 * Transient, so the initializer does not run on deserialization. Every use goes through
	 * verifyHelper first.
	 */
	private transient WFVariableOutputsStepHelper vosHelper =
		new WFVariableOutputsStepHelper(); 

	public void addVariableOutputsListener(
		WFVariableOutputsListener ol) {
		verifyHelper();
		vosHelper.addVariableOutputsListener(ol);
	}

	public boolean removeVariableOutputsListener(
		WFVariableOutputsListener ol) {
		verifyHelper();
		return vosHelper.removeVariableOutputsListener(ol);
	}

	protected void fireOutputsChanged(
		WFVariableOutputsEvent evt) {
		verifyHelper();
		vosHelper.fireOutputsChanged(evt);
	}

	// transient helper is null after deserialization
	private void verifyHelper() {
		if (vosHelper == null) {
			vosHelper = new WFVariableOutputsStepHelper();
		}
	} 
}
