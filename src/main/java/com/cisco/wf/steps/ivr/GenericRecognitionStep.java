/*
 * Runs one speech or digit recognition exchange as a workflow step: it plays a prompt on a
 * contact's dialog channel, matches the caller's input against a grammar, and leaves by one of
 * three outputs (success, timeout, too many errors). compile checks every expression, preprocess
 * binds the log, the variable indexes and the expressions, and execute then evaluates them,
 * configures a RecognitionDialog, invokes it and maps the result to an output index. A successful
 * result is kept in a Hashtable in the task's private context, keyed by the configured result
 * name. Validators and vetoers are static and created lazily. Serialization writes a version
 * number ahead of the fields.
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
import com.cisco.dialog.RecognitionDialog;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.grammar.Recognizable;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.wf.steps.WFContextDefinitionCollection;
import com.cisco.wf.steps.WFNameValuePair;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GenericRecognitionStep extends CoreIVRStep 
	implements Mnemonics, Constants, LogLevels, WFAppStep 
{
    static final String STEP_NAME = "Generic Recognition";
    static final String SUBFACILITYNAME = "STEP_MEDIA_CONTROL";            
    private static final long serialVersionUID = 6259517155943342634L;
    /**
     * Set by preprocess only when a named contact variable is used; it stays -1 for the triggering
     * contact, and execute refuses -1 on the named-variable path.
     */
    private transient int contactVarIndex = -1;
    /**
     * Assigned only in preprocess, but execute and getStepProperty both dereference it, so
     * preprocess must run before either.
     */
    private transient Log mcLog;


    private int  maxNumRetries           = 3;
    private static final int maxLDAPRetries = 3;
    private int  initialTimeout          = 5000;
    private boolean flushInputBuffer     = false;
    private boolean interruptible        = true;
    private boolean bargeIn              = true;
    private boolean continueOnPromptErrors = true;
    private String  promptExprFormula    = "";
    private String resultName            = "";    
    /**
     * The literal "--Triggering Contact--" tells execute and preprocess to take the contact from
     * the task's trigger; any other text is looked up as a workflow variable.
     */
    private String contactVarName = "--Triggering Contact--";
    /**
     * execute returns these indexes, and setAllOutputLabels labels the outputs in the same order:
     * 0 successful, 1 timeout, 2 unsuccessful.
     */
    private static final int GENERIC_RECO_SUCCESSFUL_OUTPUT = 0;
    private static final int GENERIC_RECO_TIMEOUT_OUTPUT = 1;
    private static final int GENERIC_RECO_UNSUCCESSFUL_OUTPUT = 2;
    /**
     * Index of the private-context slot that holds the result Hashtable; preprocess sets it and
     * execute reads the slot through it.
     */
    private transient int recoResultIndex = -1;
    /**
     * writeObject writes this number ahead of the fields, and readObject uses the stored number to
     * pick a reader.
     */
    private static final int CURRENT_VERSION = 2;
    private transient int objectVersion = CURRENT_VERSION;
    private static final int MAX_BRANCHES = 3;
    /**
     * Persisted with the step; setAllOutputLabels uses it as the count of output points before
     * labelling indexes 0 to 2.
     */
    private int numberOfOutputBranches = 3;
    /**
     * Each of these is built on first request by its getter below and then shared by every
     * instance of the step.
     */
    private static ExpressionValidator promptValidator = null;
    private static ExpressionValidator integerValidator = null;
    private static ExpressionValidator optIntegerValidator = null;
    private static ExpressionValidator optModifiableIntegerValidator = null;
    private static ExpressionValidator recoValidator = null;
    private static ExpressionVetoer timeoutVetoer = null;
    private static ExpressionVetoer maxRetryVetoer = null;
    private static ExpressionVetoer confThresholdVetoer = null;
    private static ExpressionVetoer maxResultsVetoer = null;


    /**
     * The bounds are 1 and 8. The expression this guards is in seconds, because execute multiplies
     * the timeout by 1000 before passing it to the dialog.
     */
    static ExpressionVetoer getTimeoutVetoer() {
	if (timeoutVetoer == null) {
	    timeoutVetoer = new IntegerExpressionVetoer(1,8,false);
	}
	return timeoutVetoer;
    }

    /**
     * Bounds 0 and 5 for the configured retry count. execute reduces this value by one before it
     * hands it to the dialog.
     */
    static ExpressionVetoer getMaxRetryVetoer() {
	if (maxRetryVetoer == null) {
	    maxRetryVetoer = new IntegerExpressionVetoer(0, 5, false);
	}
	return maxRetryVetoer;        
    }
    /**
     * Bounds 0 and 100. An unset threshold is held as empty text, not -1 (see setThreshold and
     * getThreshold), so this vetoer never sees the -1 that execute uses internally.
     */
    static ExpressionVetoer getConfThresholdVetoer() {
	if (confThresholdVetoer == null) {
	    confThresholdVetoer = new IntegerExpressionVetoer(0, 100, false);
	}
	return confThresholdVetoer;        
    }

    /**
     * The lower bound is 1, so "no limit" cannot be written as 0. getMaxResultsExpr and
     * readObjectVersionOne rewrite a "0" to empty text for that reason.
     */
    static ExpressionVetoer getMaxResultsVetoer() {
	if (maxResultsVetoer == null) {
	    maxResultsVetoer = new IntegerExpressionVetoer(1, Integer.MAX_VALUE, false);
	}
	return maxResultsVetoer;        
    }

    /**
     * Differs from the optional validator only in its last flag. It guards the retry count and the
     * timeout, which execute requires to evaluate to an Integer.
     */
    static ExpressionValidator getIntegerValidator() {
	if (integerValidator == null) {
	    integerValidator = new ExpressionValidator(Integer.class, false, false);
	}
	return integerValidator;
    }

    /**
     * Used for max results and confidence threshold. execute tolerates a non-Integer value for
     * both and falls back to 0 and -1 respectively.
     */
    static ExpressionValidator getOptionalIntegerValidator() {
	if (optIntegerValidator == null) {
	    optIntegerValidator = new ExpressionValidator(Integer.class, false, true);
	}
	return optIntegerValidator;
    }

    /**
     * Used for the result-count expression, which execute writes into through Modifiable.assign,
     * so that expression must name an assignable target.
     */
    static ExpressionValidator getOptionalModifiableIntegerValidator() {
	if (optModifiableIntegerValidator == null) {
	    optModifiableIntegerValidator = new ModifiableExpressionValidator(Integer.class);
	}
	return optModifiableIntegerValidator;
    }

    /**
     * The Playable encoding here matches the instanceof Playable check in createUserPrompt.
     */
    static ExpressionValidator getPromptValidator () {
	if (promptValidator == null) {
	    promptValidator = new ExpressionValidator (new ExpressionEncoder (Playable.class), false);
	}
	return (promptValidator);
    }

    /**
     * The Recognizable type here matches the grammar check in execute, which throws when the value
     * is not Recognizable.
     */
    static ExpressionValidator getRecognizableValidator() {
	if (recoValidator == null) {
	    recoValidator = new ExpressionValidator (Recognizable.class, false, false);
	}
	return (recoValidator);
    }


    /**
     * Empty text marks an optional setting as unset. The timeout default of "5" is in seconds, and
     * the retry default is "3".
     */
    private TextExpression resultCountExpr     = new TextExpression ("");        
    private TextExpression promptExpr          = new TextExpression ("");
    private TextExpression initialTimeoutExpr  = new TextExpression ("5");
    private TextExpression maxNumRetriesExpr   = new TextExpression ("3");
    private TextExpression grammarExpr         = new TextExpression ("");
    private TextExpression maxResultsExpr      = new TextExpression ("");
    private TextExpression confThresholdExpr   = new TextExpression ("");        

    /**
     * Returns the number of branches leaving a GenericRecognitionStep. 
     * @return the number of output branches leaving the step.
     */
    public int getNumberOfOutputBranches() {
	return (numberOfOutputBranches);
    }
    /**
     * Sets the number of branches leaving a GenericRecognitionStep. 
     */
    public void setNumberOfOutputBranches(int aNum) {
	numberOfOutputBranches = aNum;
    }

    /**
     * Sets the labels for all the output branches leaving a GenericRecognitionStep.
     * @param mapping label information; not used by this step.
     */
    public void setAllOutputLabels(Enumeration mapping) {
    	// The mapping argument is ignored. The output count is set first, so the three label
    	// indexes exist before they are written.
    	setNumberOfOutputPoints(numberOfOutputBranches);
    	setOutputLabelAt(GENERIC_RECO_SUCCESSFUL_OUTPUT, "Successful");
    	setOutputLabelAt(GENERIC_RECO_TIMEOUT_OUTPUT, "Timeout");
    	setOutputLabelAt(GENERIC_RECO_UNSUCCESSFUL_OUTPUT, "Unsuccessful");
    }


    /**
     * Attaches range vetoers to the default expressions. The int-taking setters below attach the
     * same vetoers again whenever they replace an expression.
     */
    public GenericRecognitionStep () {
	setAllOutputLabels(null);
	maxNumRetriesExpr.addVetoer (getMaxRetryVetoer());
	initialTimeoutExpr.addVetoer (getTimeoutVetoer());
	confThresholdExpr.addVetoer (getConfThresholdVetoer());
	maxResultsExpr.addVetoer (getMaxResultsVetoer());

    }

    /**
     * Takes no action on an interruption and always returns 0.
     */
    public int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruption) { return 0;}
    /**
     * For property 1, estimates the step's running time in milliseconds as retries × (timeout
     * seconds × 1000 + 10000). With the defaults of 3 and 5 this is 3 × (5000 + 10000) = 45000. If
     * an expression fails or does not yield an Integer, the local default is kept.
     */
    public Object getStepProperty(WFWorkflowAppTask task, int property)
    {
	WFContext context = task.getContext();
	ExpressionContext exprContext = new WFExpressionContext (context);
	int initialTimeout=5;
	int maxNumRetries=3;
	try {
	    Object o = maxNumRetriesExpr.evaluate (exprContext);
	    if (o instanceof Integer) {
		maxNumRetries = ((Integer)o).intValue();
	    }
	}
	catch (Exception e) { }

	try {
	    Object o = initialTimeoutExpr.evaluate (exprContext);
	    if (o instanceof Integer) {
		initialTimeout = ((Integer)o).intValue();
	    }
	}
	catch (Exception e) { }

	if (mcLog.isEnabled (XDEBUG5))
	    mcLog.debug ("GenericRecognitionStep running " + (maxNumRetries * ((initialTimeout*1000) + 10000)) + " milliseconds.");			
	switch (property) {
	// Property 1 yields the estimate. Other properties yield null.
	case 1:
		// The product is computed in int and only then widened to long, so it is boxed and
		// returned as a Long.
		return ((long)(maxNumRetries * ((initialTimeout*1000) + 10000)));
	default:
	    return (null);
	}
    }
    /**
     * Resolves the contact, evaluates every expression, runs the recognition dialog and returns
     * the index of the output to follow. Configuration or channel failures throw instead of
     * choosing a branch.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException 
    {
	long taskID = task.getID();
	if (mcLog.isEnabled(DEBUG)) {
	    mcLog.debug (new StringBuilder().append("Task:").append(taskID).append(" Executing ")
		.append(STEP_NAME).toString());
    	}
	WFContext context = task.getContext();

	ExpressionContext exprContext = new WFExpressionContext (context);
	// Built with a null second argument. It serves the result-count, max-results and threshold
	// expressions, the same split of contexts that compile and preprocess use.
	ExpressionContext exprContextWEO = new WFExpressionContext (context, null);
	Contact contact = null;

	// Trigger path: the task must be a WFAppTask whose trigger is a ContactApplicationTrigger,
	// otherwise a WFExecutionException names the class actually found.
	if (contactVarName.equals ("--Triggering Contact--")) {
	    if (! (task instanceof WFAppTask)) {
		String eMsg = new StringBuilder().append("Task:").append(taskID).append(' ').append(STEP_NAME)
				.append(": Wrong task type").append(task.getClass().getName()).toString();
		if (mcLog.isEnabled (DEBUG)) {
		    mcLog.debug (eMsg);
		}
		throw new WFExecutionException (eMsg);
	    }

	    ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();	    
	    if (! (trigger instanceof ContactApplicationTrigger)) {
		String eMsg = new StringBuilder().append("Task:").append(taskID).append(' ').append(STEP_NAME)
				.append(": Wrong trigger type").append(trigger.getClass().getName()).toString();
		if (mcLog.isEnabled (DEBUG)) {
			mcLog.debug (eMsg);
		}				
		throw new WFExecutionException (eMsg);
	    }

	    contact = ((ContactApplicationTrigger)trigger).getContact();
	}
	else {
	    // Named-variable path: the value in the public context slot must be a non-null Contact. An
	    // index of -1 means preprocess did not resolve the name.
	    if (contactVarIndex == -1) {
		String eMsg = new StringBuilder().append("Task: ").append(taskID).append(' ').append(STEP_NAME)
				.append(": Contact variable: ").append(contactVarName).append(" is not in workflow.").toString();
		if (mcLog.isEnabled (DEBUG)) {
		   mcLog.debug (eMsg);
		}				
		throw new WFExecutionException (eMsg);
	    }
	    Object obj = context.getValue (contactVarIndex);
	    if (obj == null) {
		String eMsg = new StringBuilder().append ("Task: ").append(taskID).append(' ').append(STEP_NAME)
				.append(": Contact object: ").append(contactVarName).append(" is null.").toString();
		if (mcLog.isEnabled (DEBUG)) {
		    mcLog.debug (eMsg);
		}
		throw new WFExecutionException (eMsg);
	    }
	    if (! (obj instanceof Contact)) {
		throw new WFExecutionException (new StringBuilder().append ("Task: ")
				.append(taskID).append(' ')
				.append(STEP_NAME).append(": Contact object: ")
				.append(contactVarName).append(", is not an instance of Contact.").toString());
	    }

	    contact = (Contact)obj;
	}
	//
	// Get private context
	//
	WFContext privateContext = null;
	Hashtable querySet       = null;

	try {
	    // Reuses the table already stored in the private slot when there is one, or starts a new
	    // table of capacity 1. Any failure here is rethrown as a WFExecutionException.
	    privateContext = task.getContextPrivate();

	    if (privateContext.getSize() > recoResultIndex) {
		querySet = (Hashtable)privateContext.getValue(recoResultIndex);
	    }

	    if (querySet == null) {
		querySet =  new Hashtable (1);
	    }//if private ctx is new

	    if (mcLog.isEnabled(DEBUG)) {
		mcLog.debug (new StringBuilder().append("Task:").append(taskID).append(' ').append(STEP_NAME)
				.append(" Execution").toString());
		mcLog.debug ("Task:" + taskID + " Result Name: " + resultName);		
	    }
	} 
	catch (Exception e) {
	    throw new WFExecutionException (e.getMessage(), e);
	}

	Object o          = null;
	// The grammar is mandatory: a value that is not Recognizable ends the step with an exception.
	// The thrown message leaves out the task prefix that the logged message has.
	o                 = grammarExpr.evaluate (exprContext);

	Recognizable grammar = null;
	if (o instanceof Recognizable) {
	    grammar = (Recognizable) o;
	}
	else  {
	    String errMessage = new StringBuilder()
				.append("Task: ").append(task.getID()).append(' ').append(STEP_NAME)
				.append(": Grammar expression evaluation error, expr=").append(grammarExpr.toString())
				.toString();
		
	    if (mcLog.isEnabled(DEBUG)) {
		mcLog.debug (errMessage);
	    }            
	    throw new WFExecutionException ("Grammar expression evaluation error, expr=" + grammarExpr.toString());
	}

	// Optional setting: without an Integer value, maxResults stays 0 and the condition is only
	// logged.
	int maxResults = 0;
	o = maxResultsExpr.evaluate (exprContextWEO);
	if (o instanceof Integer) {
	    maxResults = ((Integer)o).intValue();
	}
	else {
	    String errMessage = new StringBuilder()
			.append("Task: ").append(task.getID()).append(' ').append(STEP_NAME)
			.append(": Max results are not specified, using vendor default.").toString();
	    if (mcLog.isEnabled(DEBUG)) {
		mcLog.debug (errMessage);
	    }

	}

	int maxRetries = 0;
	// Converts the configured count before it reaches setMaxErrors: a value N above 1 becomes N -
	// 1, and 1 or less becomes 0. For example, the default 3 gives 2, and 1 gives 0. A non-Integer
	// value throws.
	o = maxNumRetriesExpr.evaluate (exprContext);
	if (o instanceof Integer) {
	    maxRetries = ((Integer)o).intValue();

	    if (maxRetries > 1) {            
		maxRetries--;
	    }
	    else {
		maxRetries = 0;
	    }        
	}
	else {
	    throw new WFExecutionException ("Max Number of Retries expression evaluation error, expr=" 
					  + maxNumRetriesExpr.toString());
	}

	int initialTimeout = 0;
	// Required, in seconds; the value is multiplied by 1000 where it is set on the dialog, so 5
	// becomes 5000.
	o = initialTimeoutExpr.evaluate (exprContext);
	if (o instanceof Integer) {
	    initialTimeout = ((Integer)o).intValue();
	}
	else {
	    throw new WFExecutionException ("invalid null initial timeout");
	}

        
	// -1 stands for "no threshold" and is passed to the dialog unchanged when the expression is
	// empty.
	int confThreshold = -1;
	o = confThresholdExpr.evaluate (exprContextWEO);
	if (o instanceof Integer) {
  	    confThreshold = ((Integer)o).intValue();
	}

	// A contact without a dialog channel fails with ChannelUnsupportedException rather than
	// WFExecutionException.
	DialogChannel dc = (DialogChannel)contact.getChannel (DialogChannel.class);
	if (dc == null) {
	    String msg = new StringBuilder()
			.append("Task:").append(taskID).append(' ').append(STEP_NAME)
			.append(": Could not get Dialog Channel").toString();
	    if (mcLog.isEnabled (DEBUG)) {
		mcLog.debug (msg);
	    }

	    throw new ChannelUnsupportedException (msg);
	}

	RecognitionDialog dobj = null;
	try {
	    dobj = (RecognitionDialog)dc.create (RecognitionDialog.class);
	}
	catch (WFExecutionException e) {
	    if (mcLog.isEnabled (DEBUG)) {
		mcLog.debug (new StringBuilder()
			 .append("Task:").append(taskID).append(' ').append(STEP_NAME)
			 .append(": Could not create Dialog object").toString(), e);
	    }
	    throw e;
	}
    
	// The prompt is evaluated only now, after the dialog object exists. createUserPrompt throws if
	// the value is not Playable.
	dobj.setPrompt (createUserPrompt (exprContext, taskID));	    
	dobj.setBargeIn (bargeIn);
	dobj.setContinueOnPromptErrors (continueOnPromptErrors);
	dobj.setGrammar (grammar);
	dobj.setResultLimit (maxResults);
	dobj.setConfidenceThreshold (confThreshold);
	dobj.setInterruptible (getInterruptibleFlag());
	dobj.setFlushBufferedDigits (getFlushInputBufferFlag());
	dobj.setMaxErrors (maxRetries);
	dobj.setInitialTimeout (initialTimeout * 1000);

	DialogObject.Result res = null;
	RecognitionDialog.Result recRes = null;
	// An InterruptedException from invoke is rethrown as ApplicationInterruptedException.
	// Execution exceptions are logged and rethrown unchanged.
	try {
	    if (res == null) {
		res = dobj.invoke();
	    }
	}
	catch (InterruptedException e)  {
	    String eMsg = new StringBuilder().append("Task:").append(taskID).append(' ').append(STEP_NAME)
					.append(": Dialog Object was interrupted").toString();
	    if (mcLog.isEnabled(DEBUG)) {
		mcLog.debug(eMsg, e);
	    }
	    throw new ApplicationInterruptedException (eMsg, e);
	}
	catch (WFExecutionException e) {
	    if (mcLog.isEnabled (DEBUG)) {
		mcLog.debug (new StringBuilder().append ("Task:").append(taskID).append(' ')
			.append(STEP_NAME).append(": Exception in invoke()").toString(), e);
	    }
	    throw e;
	}

	// MaxErrorsReached maps to output 2 and Timeout to output 1, and both return before anything
	// is stored. Only a RecognitionDialog.Result goes on to the success path; any other result
	// type throws.
	if (res instanceof DialogObject.MaxErrorsReached) {
	    if (mcLog.isEnabled(DEBUG)) {
		mcLog.debug (new StringBuilder().append("Task:").append(taskID).append(' ')
			 .append(STEP_NAME).append(": returns UNSUCCESSFUL_OUTPUT").toString());
	    }            
	    return GENERIC_RECO_UNSUCCESSFUL_OUTPUT;
	}
	else if (res instanceof DialogObject.Timeout) {
	    if (mcLog.isEnabled(DEBUG)) {
		mcLog.debug (new StringBuilder().append("Task:").append(taskID).append(' ')
			.append(STEP_NAME).append(": returns TIMEOUT_OUTPUT").toString());
	    }            
	    return GENERIC_RECO_TIMEOUT_OUTPUT;
	}

	if (res instanceof RecognitionDialog.Result == false) {	    
	    throw new WFExecutionException(new StringBuilder().append("Task: ").append(taskID).append(' ')
			.append(STEP_NAME).append(": Result after invoke is not an instance of RecognitionDialog.Result.").toString());
	}
	else {
	    recRes = (RecognitionDialog.Result)res;
	}

        // When the result-count expression yields a modifiable target, the number of unique
        // results is written into it. A null target skips the write.
        Modifiable lhsResult = (Modifiable)resultCountExpr.getResult();
        if (lhsResult != null) {
            int totalResultCount = recRes.getNumUniqueResults();
            lhsResult.assign(totalResultCount, exprContextWEO);
        }
        
        // Both branches put the result under resultName and write the whole table back under the
        // private key. An earlier result with the same name is replaced, and the branches differ
        // only in their log text.
        try {
	    if (! querySet.containsKey (resultName)) {
		querySet.put (resultName, recRes);
		privateContext.setValue ("C6E09414-FE87-11d2-A3CA-00108300BD05_GenericRecoResult", querySet);	
		if (mcLog.isEnabled(DEBUG)) {
		    mcLog.debug (new StringBuilder().append("Task:").append(taskID).append(", ")
			.append(STEP_NAME).append(": Added result to private context").toString());
		}
	    }
	    else {
		querySet.put (resultName, recRes);		    
		privateContext.setValue("C6E09414-FE87-11d2-A3CA-00108300BD05_GenericRecoResult", querySet);
		if (mcLog.isEnabled(DEBUG)) {
		    mcLog.debug (new StringBuilder().append("Task:").append(taskID).append(", ")
			.append(STEP_NAME).append(": Updated result in private context").toString());
		}
	    }	
	}
	catch (Exception e) {
	    throw new WFExecutionException(e.getMessage(), e); 
	}       
	return GENERIC_RECO_SUCCESSFUL_OUTPUT;            
    }

	
    /**
     * Evaluates the prompt expression in the main context and requires a Playable, naming the
     * expression text in the exception otherwise.
     */
    Playable createUserPrompt (ExpressionContext exprContext,long taskID) throws WFExecutionException
    {
	Object p = promptExpr.evaluate (exprContext);

	if (! (p instanceof Playable)) {
	    throw new WFExecutionException (new StringBuilder().append ("Task: ")
			    .append (taskID).append(' ').append(STEP_NAME).append(": Prompt expr=")
			    .append(promptExpr.toString()).append(", did not evaluate to an instance of Playable.").toString());
	}

	return (Playable)p;
    }


    /**
     * Builds the step's display text from the contact variable name and the texts of the prompt
     * and grammar expressions.
     */
    public String getDescription () {
	return (new String ("Generic Recognition (contact: " + contactVarName + ", " + promptExpr + ", " + grammarExpr + ')'));

    }

    /**
     * Returns a <code>WFContextDefinition</code> containing all the private variables of a 
     * GenericRecognitionStep.  
     * @return <code>WFContextDefinition</code> containing all the private variables of a GenericRecognitionStep.  
     */

    public WFContextDefinition getContextDefinitionPrivate() {
	// Declares the single private variable that preprocess resolves and execute fills: a Hashtable
	// under the same key string, with no initial value.
	WFNameValuePair pair1                  = new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_GenericRecoResult", Hashtable.class.getName(), null);
	Vector          pairs                  = new Vector (1);
        
	pairs.addElement(pair1);
	return new WFContextDefinitionCollection(pairs);
    }

    public void setGrammarExpr(TextExpression expr) { grammarExpr = expr; }
    public TextExpression getGrammarExpr() { return grammarExpr;  }
    public void setMaxResultsExpr(TextExpression expr) { maxResultsExpr = expr; }
    /**
     * Rewrites a stored "0" to empty text in place, so a zero limit reads as unspecified and fits
     * the maximum-results vetoer's lower bound of 1.
     */
    public TextExpression getMaxResultsExpr() {
	if(maxResultsExpr.getText().compareTo("0") == 0) {
	    maxResultsExpr.setText("");
	}
	return maxResultsExpr; 
    }

    /**
     * -1 becomes empty text, meaning no threshold, and any other value becomes its decimal text,
     * so 75 becomes "75". The vetoer is reattached to the new expression.
     */
    public void setThreshold(int thresholdVal) { 
	if (thresholdVal == -1) {
	 	    confThresholdExpr = new TextExpression("");
	}
	else {
  	    confThresholdExpr = new TextExpression(String.valueOf(thresholdVal));
	}
	confThresholdExpr.addVetoer (getConfThresholdVetoer());
    }

    void setThreshold(TextExpression confThreshold) {
	confThresholdExpr = confThreshold;
    }

    /**
     * Rewrites a stored "-1" to empty text in place, matching the int setter's mapping.
     */
    public TextExpression getThreshold() {
	if(confThresholdExpr.getText().compareTo("-1") == 0) {
	    confThresholdExpr.setText("");
	}
	return confThresholdExpr; 
    }
    public void setResultName(String resultName) { this.resultName  = resultName; }
    public String getResultName() { return resultName; }
    /**
     * Wraps the text as a new expression without a vetoer; compile and preprocess later require it
     * to be a modifiable integer target.
     */
    public void setResultCount (String resultCount) {
        resultCountExpr = new TextExpression(resultCount);
    }
    public void setResultCount(TextExpression resultCount) { resultCountExpr = resultCount; }
    public TextExpression getResultCount() { return resultCountExpr; }
    /**
     * Takes milliseconds and stores whole seconds by integer division, so 5000 becomes "5" and
     * 7500 becomes "7".
     */
    public void setInitialTimeout(int duration) { 
	initialTimeoutExpr = new TextExpression (String.valueOf (duration/1000)); 
	initialTimeoutExpr.addVetoer (getTimeoutVetoer());
    }

    void setInitialTimeout(TextExpression duration) { 
	initialTimeoutExpr = duration; 
    }

    public TextExpression getInitialTimeout() { return initialTimeoutExpr; }
    /**
     * Stores the count as text and reattaches the retry vetoer. The TextExpression overload below
     * stores its argument as given.
     */
    public void setMaxNumRetries(int aNum)     { 
	maxNumRetriesExpr = new TextExpression (String.valueOf (aNum)); 
	maxNumRetriesExpr.addVetoer (getMaxRetryVetoer());
    }

    void setMaxNumRetries(TextExpression aNum) { 
	maxNumRetriesExpr = aNum;
    }

    public TextExpression getMaxNumRetries()   { return maxNumRetriesExpr; }
    public void setFlushInputBufferFlag (boolean flag) { flushInputBuffer     = flag; }
    public boolean getFlushInputBufferFlag ()          { return flushInputBuffer;     }
    public void setInterruptibleFlag (boolean flag)    { interruptible        = flag; }
    public boolean getInterruptibleFlag ()             { return interruptible;        }
    public void setBargeIn (boolean flag)              { bargeIn              = flag; }
    public boolean getBargeIn ()                       { return bargeIn;              }
    public void setContinueOnPromptErrors (boolean flag) { continueOnPromptErrors = flag; }
    public boolean getContinueOnPromptErrors ()          { return continueOnPromptErrors; }
    public void setPromptExpr (TextExpression expression)  {promptExpr = expression;}
    public TextExpression getPromptExpr () {return promptExpr;}
    public void setContactVarName (String name) { contactVarName = name; }
    public String getContactVarName()           { return contactVarName; }
    
    /**
     * Parses each expression against the container's context definition with its validator. Every
     * failure adds one compile error and the loop goes on, so all invalid expressions are reported
     * in one pass.
     */
    public void compile(CompilationReport report)
    {
 	WFContextDefinition context   = getContainer().getContextDefinition();
	ExpressionContext exprContext = new WFExpressionContext (context);
	ExpressionContext exprContextWEO = new WFExpressionContext (context, null);

	try {
	    resultCountExpr.parse(exprContextWEO, getOptionalModifiableIntegerValidator());
	}
	catch (ExpressionException ee) {
	    report.addCompileError ("Generic Recognition: Invalid result count", ee, 1);
	}

	try {
	    grammarExpr.parse(exprContext, getRecognizableValidator());
	}
	catch (ExpressionException ee) {
	    report.addCompileError ("Generic Recognition: Invalid grammar expression", ee, 1);
	}

	try {
	    maxResultsExpr.parse(exprContextWEO, getOptionalIntegerValidator());
	}
	catch (ExpressionException ee) {
	    report.addCompileError ("Generic Recognition: Invalid max results", ee, 1);
	}

	try {
	    confThresholdExpr.parse(exprContextWEO, getOptionalIntegerValidator());
	}
	catch (ExpressionException ee) {
	    report.addCompileError ("Generic Recognition: Invalid confidence Threshold", ee, 1);
	}

	try {
	    promptExpr.parse(exprContext, getPromptValidator());
	}
	catch (ExpressionException e) {
	    report.addCompileError ("Generic Recognition: Invalid Prompt", e, 1);
	}

	try {
	    maxNumRetriesExpr.parse(exprContext, getIntegerValidator());
	}
	catch (ExpressionException ee) {
	    report.addCompileError ("Generic Recognition: Invalid max number of retries", ee, 1);
	}

	try {
	    initialTimeoutExpr.parse(exprContext, getIntegerValidator());
	}
	catch (ExpressionException ee) {
	    report.addCompileError ("Generic Recognition: Invalid initial timeout", ee, 1);
	}


    }
    /**
     * Must run before execute: it binds the log, resolves the private and public variable indexes
     * and preprocesses each expression. The first failure stops the rest and is rethrown as a
     * WFPreprocessException.
     */
    public void preprocess() throws WFPreprocessException 
    {
	mcLog      = Log.getLog(SUBFACILITYNAME);
 	WFContextDefinition context   = getContainer().getContextDefinition();
	ExpressionContext exprContext = new WFExpressionContext (context);
	ExpressionContext exprContextWEO = new WFExpressionContext (context, null);
	
	// The key string must match the one used by getContextDefinitionPrivate and execute, or the
	// index will not point at the result table.
	recoResultIndex = preprocessPrivate ("C6E09414-FE87-11d2-A3CA-00108300BD05_GenericRecoResult");
	if (!contactVarName.equals("--Triggering Contact--")) {
 	    contactVarIndex = preprocessPublic(contactVarName);
	}
	try {
	    resultCountExpr.preprocess(exprContextWEO, getOptionalModifiableIntegerValidator());	    
	    promptExpr.preprocess (exprContext, getPromptValidator());
	    grammarExpr.preprocess(exprContext, getRecognizableValidator());
	    maxResultsExpr.preprocess(exprContextWEO, getOptionalIntegerValidator());
	    confThresholdExpr.preprocess(exprContextWEO, getOptionalIntegerValidator());	    
	    maxNumRetriesExpr.preprocess(exprContext, getIntegerValidator());
	    initialTimeoutExpr.preprocess(exprContext, getIntegerValidator());
	}
	catch (Exception e) {
	    throw new WFPreprocessException (e.getMessage(), e);
	}


    }

    //
    //  Persistence and object versioning
    //
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
	// The version number comes first. Version 2 is read directly, and any other number goes to
	// readObjectIncompatibleVersion, which handles 1 and rejects unknown values.
	objectVersion  = in.readInt();
	if (objectVersion == getVersionID()) {
	    readObjectCurrentVersion (in);
	}
	else  {
	    readObjectIncompatibleVersion (objectVersion, in);
	}

    }

    /**
     * Always writes the current version, so a step read from version 1 is saved again in the
     * version 2 layout.
     */
    private void writeObject (ObjectOutputStream out) throws IOException {
	out.writeInt (getVersionID());
	writeObjectCurrentVersion (out);
    }

    /**
     * The version 1 layout stored a grammar file name and plain formulas, and these are rebuilt as
     * expressions. For example, a file name of menu.grxml becomes the text "G[menu.grxml]".
     */
    private void readObjectVersionOne(ObjectInputStream stream)
	throws IOException, ClassNotFoundException 
    {
	contactVarName = (String)stream.readObject();
	String grammarFileName = (String)stream.readObject(); 
	grammarExpr = new TextExpression("G[" + grammarFileName + ']');
	String maxResultFormula = (String)stream.readObject(); 
	// A stored "0" means unspecified, as in getMaxResultsExpr; the vetoer below would refuse it.
	if (maxResultFormula == null || maxResultFormula.equals("0")) {
	    maxResultFormula = "";
	}
	maxResultsExpr = new TextExpression(maxResultFormula);
	maxResultsExpr.addVetoer (getMaxResultsVetoer());
	// The stored int threshold goes through the int setter, so -1 becomes empty text.
	setThreshold(stream.readInt());
	resultName             = (String)stream.readObject();
	String resultCountFormula = (String)stream.readObject(); 
	if (resultCountFormula == null) {
	    resultCountFormula = "";
	}
        resultCountExpr = new TextExpression(resultCountFormula);
	interruptible          = stream.readBoolean(); 
	String promptExprFormula = (String)stream.readObject(); 
	if (promptExprFormula == null) {
	    promptExprFormula = "";
	}
	promptExpr = new TextExpression (promptExprFormula);
	bargeIn                = stream.readBoolean(); 
	continueOnPromptErrors = stream.readBoolean();  
	// These go through the int setters, so the vetoers are reattached and the stored timeout, read
	// as milliseconds, becomes seconds.
	setMaxNumRetries(stream.readInt()); 
	setInitialTimeout (stream.readInt());
	flushInputBuffer       = stream.readBoolean(); 
	numberOfOutputBranches = stream.readInt();    	

    }

    /**
     * The read order must match writeObjectCurrentVersion field for field, because the stream
     * carries no names.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream)
	throws IOException, ClassNotFoundException 
    {
	contactVarName = (String)stream.readObject();
	grammarExpr = (TextExpression)stream.readObject();
	maxResultsExpr = (TextExpression)stream.readObject();
	confThresholdExpr = (TextExpression)stream.readObject();
	resultName             = (String)stream.readObject();
	resultCountExpr = (TextExpression)stream.readObject();
	interruptible          = stream.readBoolean(); 
	promptExpr      = (TextExpression)stream.readObject(); 
	bargeIn                = stream.readBoolean(); 
	continueOnPromptErrors = stream.readBoolean();  
	maxNumRetriesExpr = (TextExpression)stream.readObject(); 
	initialTimeoutExpr = (TextExpression)stream.readObject(); 
	flushInputBuffer       = stream.readBoolean(); 
	numberOfOutputBranches = stream.readInt();    	

    }

    /**
     * Any change to this order or to the field set needs a new version number and a matching
     * reader.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException 
    {
	stream.writeObject(contactVarName);
	stream.writeObject(grammarExpr);
	stream.writeObject(maxResultsExpr);
	stream.writeObject(confThresholdExpr);
	stream.writeObject(resultName);
	stream.writeObject(resultCountExpr);
	stream.writeBoolean(interruptible);
	stream.writeObject(promptExpr);
	stream.writeBoolean(bargeIn);
	stream.writeBoolean(continueOnPromptErrors);
	stream.writeObject(maxNumRetriesExpr);
	stream.writeObject(initialTimeoutExpr);
	stream.writeBoolean(flushInputBuffer);
	stream.writeInt(numberOfOutputBranches);
    }

    private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream)
	throws IOException, ClassNotFoundException 
    {
	// Version 2 is also accepted here, repeating the current reader; any other number fails with
	// an IOException.
	switch (versionID) {
	case 1:
		readObjectVersionOne(stream);
	    break;
	case 2:
		readObjectCurrentVersion(stream);
	    break;
	default:
		throw new IOException ("Unsupported version:" + versionID);
        }
    }

    private int getVersionID()
    {
	return (CURRENT_VERSION);
    }


    /**
     * Registers the result name in the container's private context when the step is added; removal
     * deletes it again.
     */
    public void addedToContainer ()
    {
	modifyPrivateContext (true);
    }

    public void removingFromContainer ()
    {
	modifyPrivateContext (false);
    }

    /**
     * When adding, the result name is registered only if it is non-empty, and an exception
     * silently ends the call. When removing, the delete is called whatever the name.
     */
    private void modifyPrivateContext (boolean add) 
    {

        String resultName        = getResultName();

	if (add) {
	    if (resultName != null && resultName.length() > 0) {
		try {
		    addResourceNameToPrivateCtx(resultName, "java.lang.String", resultName);	
		}
		catch (Exception e) {
		    return;
		}
	    }
	}
	else {
	    deleteResourceFromPrivateContext(resultName);
	}


    }
}
