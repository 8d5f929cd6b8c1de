/*
 * Runs a yes/no confirmation with a caller as one workflow step and sends the workflow down one of
 * four outputs: Yes, No, Timeout or Unsuccessful. At design time, compile parses the prompt,
 * grammar, timeout and retry expressions against the workflow's context definition and reports
 * every parse failure. At run time, preprocess resolves the contact variable and prepares the
 * expressions. Then execute evaluates those expressions for the task, configures and invokes an
 * ExplicitConfirmDialog on the contact's dialog channel, and maps the dialog result to an output
 * index. Preprocess must run before execute or getStepProperty, because it assigns the logger and
 * the contact variable index that both of them read. The expression fields are transient and are
 * carried by a hand-written, versioned serialization format.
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
import com.cisco.dialog.ConfirmDialog;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.ExplicitConfirmDialog;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.grammar.Recognizable;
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

public class ExplicitConfirmStep
	extends CoreIVRStep
	implements Mnemonics, Constants, LogLevels, WFAppStep
{
	/**
	 * Fixed at -1, so compatibility between saved forms is decided by the version number that
	 * writeObject puts ahead of the fields.
	 */
	private static final long serialVersionUID = -1L;

    static final String STEP_NAME = "Explicit Confirmation";

	static private ExpressionVetoer timeoutVetoer = null;
	/**
	 * Created on first use and shared by every instance; it limits the timeout expression to
	 * integers from 1 to Integer.MAX_VALUE.
	 */
	static ExpressionVetoer getTimeoutVetoer() {
		if (timeoutVetoer == null)
			timeoutVetoer = new IntegerExpressionVetoer(1, Integer.MAX_VALUE, false);
		return timeoutVetoer;
	}

	static private ExpressionVetoer maxRetryVetoer = null;
	/**
	 * Shared lazily created vetoer that limits the retries expression to integers from 0 to 5.
	 */
	static ExpressionVetoer getMaxRetryVetoer() {
		if (maxRetryVetoer == null)
			maxRetryVetoer = new IntegerExpressionVetoer(0, 5, false);
		return maxRetryVetoer;
	}

	static private ExpressionValidator timeoutValidator = null;
	/**
	 * Used by preprocess and compile to require that the timeout expression yields a Number.
	 */
	static ExpressionValidator getTimeoutValidator() {
		if (timeoutValidator == null)
			timeoutValidator = new ExpressionValidator(Number.class, false, false);
		return timeoutValidator;
	}

	static private ExpressionValidator maxRetryValidator = null;
	/**
	 * Used by preprocess and compile to require that the retries expression yields a Number.
	 */
	static ExpressionValidator getMaxRetryValidator() {
		if (maxRetryValidator == null)
			maxRetryValidator = new ExpressionValidator(Number.class, false, false);
		return maxRetryValidator;
	}

	private static ExpressionValidator grammarValidator = null;
    static ExpressionValidator getGrammarValidator()
    {
        if (grammarValidator == null)
            grammarValidator = new ExpressionValidator(Recognizable.class, false, true);
        return grammarValidator;
    }

	private static ExpressionValidator promptValidator = null;
    static ExpressionValidator getPromptValidator()
    {
        // Requires the prompt expressions to yield something that can be encoded as a Playable.
        if (promptValidator == null)
            promptValidator = new ExpressionValidator(new ExpressionEncoder(Playable.class), true);
        return promptValidator;
    }

	//--    Connection Labels    --//

	static final String STEP_CONNECTION_0 = "Yes";
	/**
	 * These labels duplicate the literals passed to setOutputLabelAt in the constructor, so a
	 * change here must be repeated there.
	 */
	static final String STEP_CONNECTION_1 = "No";
	static final String STEP_CONNECTION_2 = "Timeout";
	static final String STEP_CONNECTION_3 = "Unsuccessful";

	//--    Connection Indexes    --//

	static final int STEP_CONNECTION_YES = 0;
	/**
	 * These indexes are the values execute returns, and they must match the output positions
	 * labelled in the constructor.
	 */
	static final int STEP_CONNECTION_NO = 1;
	static final int STEP_CONNECTION_TIMEOUT = 2;
	static final int STEP_CONNECTION_ERROR = 3;

    /**
     * When true, the dialog is marked interruptible; the constructor defaults it to true.
     */
    private boolean __interruptible;
    /**
     * When true, the dialog discards buffered digits before it runs; the constructor defaults it
     * to true.
     */
    private boolean __flushDTMFFlag;
    private boolean bargeIn;
    private boolean continueOnPromptErrors;
    /**
     * Either a workflow variable name or the sentinel "--Triggering Contact--", which selects the
     * contact from the task's trigger.
     */
    private String contactVarName;
    /**
     * Index of the contact variable in the workflow context, or -1 for the triggering contact; it
     * is recomputed by preprocess and is not serialized.
     */
    private transient int contactVarIndex;
    /**
     * The expression fields are transient because writeObjectCurrentVersion writes them
     * explicitly, in a fixed order.
     */
    private transient TextExpression initialPromptExpression;
    private transient TextExpression errorPromptExpression;
    private transient TextExpression timeoutPromptExpression;
    private transient TextExpression grammarExpression;
    /**
     * Timeout in seconds, as an expression evaluated at run time.
     */
    private transient TextExpression _timeoutExpr;
    /**
     * Retry count as an expression; execute turns it into the dialog's maximum error count.
     */
    private transient TextExpression _retriesExpr;

	//	Logger
	private transient Log tLog;

    private String _keyYes;
    private String _keyNo;

    /**
     * getVersionID returns the literal 5 rather than this constant, so the two values must be
     * changed together.
     */
    private static final long CURRENT_VERSION = 5L;

    /**
     * Defaults are a 5 second timeout, 3 retries, empty prompts and grammar, the triggering
     * contact, and every flag set to true.
     */
    public ExplicitConfirmStep()
    {

        __interruptible = true;
        __flushDTMFFlag = true;
        bargeIn = true;
        continueOnPromptErrors = true;
        contactVarName = "--Triggering Contact--";
        contactVarIndex = -1;
        initialPromptExpression = new TextExpression("");
        errorPromptExpression = new TextExpression("");
        timeoutPromptExpression = new TextExpression("");
        grammarExpression = new TextExpression("");
        _timeoutExpr = new TextExpression("5");
        _retriesExpr = new TextExpression("3");

        // Four outputs are created, in the order given by the STEP_CONNECTION_ index constants.
        setNumberOfOutputPoints(4);
        setOutputLabelAt(STEP_CONNECTION_YES, "Yes");
        setOutputLabelAt(STEP_CONNECTION_NO, "No");
        setOutputLabelAt(STEP_CONNECTION_TIMEOUT, "Timeout");
        setOutputLabelAt(STEP_CONNECTION_ERROR, "Unsuccessful");

        // Only the default expressions and the int setters attach these vetoers; expressions
        // passed to setTimeout(TextExpression) or setRetries(TextExpression) are stored as given.
        _timeoutExpr.addVetoer(getTimeoutVetoer());
        _retriesExpr.addVetoer(getMaxRetryVetoer());
    }


    /**
     * Returns 0 for every interruption, without inspecting the task or the interruption.
     */
    public int interrupt(WFWorkflowAppTask task,ApplicationInterruption interruption)
    {
        return 0;
    }

    // Estimates the activity time of this step
    public Object getStepProperty(WFWorkflowAppTask task, int property)
    {
        // Only property 1 is answered; any other property code yields null.
        if (property != 1)
        {
          	return null;
        }
     	
		// The estimate is always computed; XDEBUG5 logging only controls whether it is logged.

		WFContext context = task.getContext();
		// Evaluation failures and non-numeric results are swallowed here, and the defaults of 5
		// seconds and 3 retries are used instead, so an estimate is always returned.
		ExpressionContext exprContext = new WFExpressionContext(context);
		int timeout = 5;
		try
		{
			Object o = _timeoutExpr.evaluate(exprContext);
			if (o instanceof Number)
				timeout = ((Number)o).intValue();
		}
		catch (Exception e)
		{
		}
		int retries = 3;
		try
		{
			Object o = _retriesExpr.evaluate(exprContext);
			if (o instanceof Number)
				retries = ((Number)o).intValue();
		}
		catch (Exception e)
		{
		}
		// Mirrors the retry mapping in execute: 3 retries becomes 2, and a value of 1 or less
		// becomes 0.
		if (retries > 1)
			--retries;
		else
			retries = 0;
		// tLog is assigned in preprocess, so this method relies on preprocess having run first.
		if (tLog.isEnabled(XDEBUG5))
			tLog.debug(XDEBUG5, "ExplicitConfirm Step running time: " + retries * (timeout * 1000 + 20000) + " milliseconds.");
		// Each remaining retry is charged the timeout plus 20 seconds. With the defaults, 2 * (5 *
		// 1000 + 20000) gives 50000 milliseconds.
		return Long.valueOf(retries * (timeout * 1000 + 20000)); // use timeout for the duration, assuming max number of retries
    }



    @Override
    public void preprocess()
        throws WFPreprocessException
    {
    	// The logger is created here and not in the constructor, because tLog is transient and is
    	// not restored when the step is deserialized.
    	tLog = Log.getLog("STEP_MEDIA_CONTROL");

        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // This context, built with a null second argument, is used for the error prompt, the
        // timeout prompt and the grammar, here and in compile and execute alike.
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        if(!contactVarName.equals("--Triggering Contact--"))
        {
            // preprocessPublic yields -1 when the name is not a variable of the workflow, and that
            // is turned into a preprocess failure.
            contactVarIndex = preprocessPublic(contactVarName);
            if(contactVarIndex == -1)
                throw new WFPreprocessException("contact variable not found: " + contactVarName);
        } else
        {
            contactVarIndex = -1;
        }
        try
        {
            // Any exception from these calls stops preprocessing at the first bad expression and
            // is rethrown with its message and cause preserved.
            initialPromptExpression.preprocess(exprContext, getPromptValidator());
            errorPromptExpression.preprocess(exprContextWEO, getPromptValidator());
            timeoutPromptExpression.preprocess(exprContextWEO, getPromptValidator());
            grammarExpression.preprocess(exprContextWEO, getGrammarValidator());
            _timeoutExpr.preprocess(exprContext, getTimeoutValidator());
            _retriesExpr.preprocess(exprContext, getMaxRetryValidator());
        }
        catch(Exception e)
        {
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Resolves the contact, gets its dialog channel, builds and configures the dialog from the
     * evaluated expressions, invokes it, and returns one of the four output indexes.
     */
    public int execute(WFWorkflowTask task)
        throws WFExecutionException
    {
        Contact contact = null;
        int output = 0;

    	if(tLog.isEnabled(DEBUG))
			tLog.debug("Task:" + task.getID() + " Executing ExplicitConfirm Step ");

        WFContext context = task.getContext();
        long taskID = task.getID();
        // The named variable is used only when preprocess resolved an index and the name is not
        // the triggering-contact sentinel.
        if(contactVarIndex != -1 && !contactVarName.equals("--Triggering Contact--"))
        {
            Object obj = context.getValue(contactVarIndex);
            if(obj != null)
            {
                if(obj instanceof Contact)
                {
                    contact = (Contact)obj;
                } else
                {
					// A variable that holds anything other than a Contact fails the step, and so
					// does a variable holding null.
					throw new WFExecutionException(
						"Task: " + task.getID() + " ExplicitConfirmStep:" + contactVarName +
						"is not an instance of Contact.");
                }
            } else
            {
                throw new WFExecutionException("Task:" + task.getID() + " ExplicitConfirmStep: contact object, is NULL.");
            }
        } else
        {
			if(task instanceof WFAppTask)
			{
				ApplicationTrigger trigger = ((WFAppTask)task).getTrigger();
			    // A trigger that is not a ContactApplicationTrigger makes this cast throw
			    // ClassCastException.
			    contact = ((ContactApplicationTrigger)trigger).getContact();
			}
			else
			{
				String eMsg =  "Task:" + taskID + " ExplicitConfirmStep: Wrong task type" + task.getClass().getName();

    			if(tLog.isEnabled(DEBUG))
    				tLog.debug(eMsg);

				throw new WFExecutionException(eMsg);
			}
        }

        DialogChannel dialogChannel =
			(DialogChannel)contact.getChannel(DialogChannel.class);
        // A contact without a dialog channel cannot run the confirmation, so the step fails with
        // ChannelUnsupportedException.
        if(dialogChannel == null)
            throw new ChannelUnsupportedException("no dialog channel");

        ExplicitConfirmDialog expConfirm = null;
        try
        {
            // A WFExecutionException from create is rethrown unchanged; any other exception is
            // wrapped in a WFExecutionException that keeps its message.
            expConfirm = (ExplicitConfirmDialog)dialogChannel.create(com.cisco.dialog.ExplicitConfirmDialog.class);
        }
        catch(WFExecutionException e)
        {
            if(tLog.isEnabled(DEBUG))
                tLog.debug(DEBUG, "DialogObject not found", e);
            throw e;
        }
        catch(Exception e)
        {
            if(tLog.isEnabled(DEBUG))
                tLog.debug("DialogObject creation failure", e);
            throw new WFExecutionException(e.getMessage(), e);
        }
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);


        // Unlike getStepProperty, a non-numeric timeout or retry value here fails the step instead
        // of falling back to a default.
        Object o = _timeoutExpr.evaluate(exprContext);
        if(!(o instanceof Number))
            throw new WFExecutionException("invalid timeout: " + o);
        int timeout = ((Number)o).intValue();

        o = _retriesExpr.evaluate(exprContext);
        if(!(o instanceof Number))
            throw new WFExecutionException("invalid maximum retries: " + o);
        int retries = ((Number)o).intValue();

        // The retry count becomes the dialog's maximum error count: 3 gives 2, 2 gives 1, and 0 or
        // 1 gives 0.
        if(retries > 1)
		{
			--retries;
		}
        else
		{
			retries = 0;
		}
        // Converts seconds to milliseconds using long arithmetic, so 5 becomes 5000.
        expConfirm.setTimeout(timeout * 1000L);
        expConfirm.setFlushBufferedDigits(__flushDTMFFlag);
        expConfirm.setMaxErrors(retries);
        expConfirm.setInterruptible(__interruptible);
        expConfirm.setBargeIn(bargeIn);
        expConfirm.setContinueOnPromptErrors(continueOnPromptErrors);
        // The initial prompt is always set. The error prompt, the timeout prompt and the grammar
        // are set only when their expressions evaluate to non-null, which leaves the dialog's own
        // settings in place otherwise.
        expConfirm.setInitialPrompt((Playable)initialPromptExpression.evaluate(exprContext));
        Playable errorPrompt = (Playable)errorPromptExpression.evaluate(exprContextWEO);
        if(errorPrompt != null)
        {
            expConfirm.setErrorPrompt(errorPrompt);
        }
        Playable timeoutPrompt = (Playable)timeoutPromptExpression.evaluate(exprContextWEO);
        if(timeoutPrompt != null)
        {
            expConfirm.setTimeoutPrompt(timeoutPrompt);
        }
        Recognizable obj = (Recognizable)grammarExpression.evaluate(exprContextWEO);
        if(obj != null)
            expConfirm.setGrammar(obj);

        DialogObject.Result result = null;
        try
        {
            // Blocks until the dialog finishes. An InterruptedException is turned into an
            // ApplicationInterruptedException, and a WFExecutionException is logged and rethrown.
            result = expConfirm.invoke();
        }
        catch(InterruptedException e)
        {
			String eMsg = 	"Task:" + taskID + " ExplicitConfirmStep: Dialog Object was interrupted";

			if(tLog.isEnabled(DEBUG))
				tLog.debug(eMsg, e);

			throw new ApplicationInterruptedException(eMsg, e);
        }
        catch(WFExecutionException e)
        {
    		if(tLog.isEnabled(DEBUG))
                tLog.debug("Task:" + taskID + " ExplicitConfirmStep: Exception in invoke()", e);
            throw e;
        }

        // A confirm result selects Yes or No. A timeout selects Timeout. MaxErrorsReached, and any
        // other result type, selects Unsuccessful.
        if(result instanceof ConfirmDialog.Result)
        {
            ConfirmDialog.Result expConfirmResult = (ConfirmDialog.Result)result;
            if(expConfirmResult.isConfirmed())
                return STEP_CONNECTION_YES;
            else
                return STEP_CONNECTION_NO;
        }
        if(result instanceof DialogObject.Timeout)
            return STEP_CONNECTION_TIMEOUT;
        if(result instanceof DialogObject.MaxErrorsReached)
            return STEP_CONNECTION_ERROR;
        else
            return STEP_CONNECTION_ERROR;
    }


    /**
     * A new name takes effect only after preprocess runs again and recomputes contactVarIndex.
     */
    public void setContactVarName(String varName)
    {
        contactVarName = varName;
    }

    public String getContactVarName()
    {
        return contactVarName;
    }

    /**
     * Each expression is parsed on its own, and each failure is added to the report. Unlike
     * preprocess, one bad expression does not hide errors in the others.
     */
    @Override
    public void compile(CompilationReport report)
    {
        WFWorkflow container = getContainer();
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        try
        {
            initialPromptExpression.parse(exprContext, getPromptValidator());
        }
        catch(ExpressionException ee)
        {
            report.addCompileError("Explicit Confirmation: Invalid initial prompt: " + initialPromptExpression, ee, 1);
        }
        try
        {
            errorPromptExpression.parse(exprContextWEO, getPromptValidator());
        }
        catch(ExpressionException ee)
        {
            report.addCompileError("Explicit Confirmation: Invalid error prompt: " + errorPromptExpression, ee, 1);
        }
        try
        {
            timeoutPromptExpression.parse(exprContextWEO, getPromptValidator());
        }
        catch(ExpressionException ee)
        {
            report.addCompileError("Explicit Confirmation: Invalid timeout prompt: " + timeoutPromptExpression, ee, 1);
        }
        try
        {
            grammarExpression.parse(exprContextWEO, getGrammarValidator());
        }
        catch(ExpressionException ee)
        {
            report.addCompileError("Explicit Confirmation: Invalid grammar: " + grammarExpression, ee, 1);
        }
        try
        {
            _timeoutExpr.parse(exprContext, getTimeoutValidator());
        }
        catch(ExpressionException ee)
        {
            report.addCompileError("Explicit Confirmation: Invalid timeout: " + _timeoutExpr, ee, 1);
        }
        try
        {
            _retriesExpr.parse(exprContext, getMaxRetryValidator());
        }
        catch(ExpressionException ee)
        {
            report.addCompileError("Explicit Confirmation: Invalid maximum retries: " + _retriesExpr, ee, 1);
        }
    }

    @Override
	public String getDescription()
    {
		// Without an initial prompt, the inherited description is used. For example, a prompt P
		// and grammar G on the triggering contact give "Explicit Confirmation (--Triggering
		// Contact--, P, G)".
		if (initialPromptExpression.isEmpty())
			return super.getDescription();
		if (grammarExpression.isEmpty())
			return "Explicit Confirmation (" + contactVarName + ", " + initialPromptExpression + ")";
		else
			return "Explicit Confirmation (" + contactVarName + ", " + initialPromptExpression + ", " + grammarExpression + ")";
	}

    public TextExpression getInitialPromptExpression()
    {
        return initialPromptExpression;
    }

    public void setInitialPromptExpression(TextExpression expression)
    {
        initialPromptExpression = expression;
    }

    public TextExpression getErrorPromptExpression()
    {
        return errorPromptExpression;
    }

    public void setErrorPromptExpression(TextExpression expression)
    {
        errorPromptExpression = expression;
    }

    public TextExpression getTimeoutPromptExpression()
    {
        return timeoutPromptExpression;
    }

    public void setTimeoutPromptExpression(TextExpression expression)
    {
        timeoutPromptExpression = expression;
    }

    public TextExpression getTimeout()
    {
        return _timeoutExpr;
    }

    /**
     * Stores the expression as given, with no timeout vetoer attached.
     */
    public void setTimeout(TextExpression timeout)
    {
        _timeoutExpr = timeout;
    }

    /**
     * Wraps the number as expression text with the timeout vetoer attached, so setTimeout(10)
     * stores the expression "10".
     */
    public void setTimeout(int timeout)
    {
        _timeoutExpr = new TextExpression(String.valueOf(timeout));
        _timeoutExpr.addVetoer(getTimeoutVetoer());
    }

    public TextExpression getRetries()
    {
        return _retriesExpr;
    }

    /**
     * Stores the expression as given, with no retry vetoer attached.
     */
    public void setRetries(TextExpression retries)
    {
        _retriesExpr = retries;
    }

    /**
     * Wraps the number as expression text with the maximum-retry vetoer attached.
     */
    public void setRetries(int retries)
    {
        _retriesExpr = new TextExpression(String.valueOf(retries));
        _retriesExpr.addVetoer(getMaxRetryVetoer());
    }

    public TextExpression getGrammarExpression()
    {
        return grammarExpression;
    }

    public void setGrammarExpression(TextExpression expression)
    {
        grammarExpression = expression;
    }

    public boolean getIsInterruptible()
    {
        return __interruptible;
    }

    public void setIsInterruptible(boolean interruptible)
    {
        __interruptible = interruptible;
    }

    public void setBargeIn(boolean flag)
    {
        bargeIn = flag;
    }

    public boolean getBargeIn()
    {
        return bargeIn;
    }

    public void setContinueOnPromptErrors(boolean flag)
    {
        continueOnPromptErrors = flag;
    }

    public boolean getContinueOnPromptErrors()
    {
        return continueOnPromptErrors;
    }

    public boolean getFlushDTMFFlag()
    {
        return __flushDTMFFlag;
    }

    public void setFlushDTMFFlag(boolean flag)
    {
        __flushDTMFFlag = flag;
    }

    /**
     * The version number is read first. Version 5 goes to the current reader, and anything else
     * goes to the version dispatcher.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        long objectVersion = in.readLong();
        if(objectVersion == getVersionID())
            readObjectCurrentVersion(in);
        else
            readObjectIncompatibleVersion(objectVersion, in);
    }

    /**
     * Writes no default field data; instead it writes the version and then every persisted field
     * explicitly, so readObjectCurrentVersion must read them in exactly this order.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private long getVersionID()
    {
        return 5L;
    }

    /**
     * Reads the fields in the order writeObjectCurrentVersion writes them. Fields not read here,
     * such as contactVarIndex and tLog, keep Java defaults until preprocess sets them.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        initialPromptExpression = (TextExpression)stream.readObject();
        errorPromptExpression = (TextExpression)stream.readObject();
        timeoutPromptExpression = (TextExpression)stream.readObject();
        _timeoutExpr = (TextExpression)stream.readObject();
        _retriesExpr = (TextExpression)stream.readObject();
        grammarExpression = (TextExpression)stream.readObject();
        __interruptible = stream.readBoolean();
        __flushDTMFFlag = stream.readBoolean();
        contactVarName = (String)stream.readObject();
        bargeIn = stream.readBoolean();
        continueOnPromptErrors = stream.readBoolean();
    }

    /**
     * Version 4 uses the same layout as version 5, but the stored retry vetoers are replaced with
     * the current 0 to 5 vetoer.
     */
    private void readObjectVersionFour(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        initialPromptExpression = (TextExpression)stream.readObject();
        errorPromptExpression = (TextExpression)stream.readObject();
        timeoutPromptExpression = (TextExpression)stream.readObject();
        _timeoutExpr = (TextExpression)stream.readObject();
        _retriesExpr = (TextExpression)stream.readObject();
        _retriesExpr.removeAllVetoers();
        _retriesExpr.addVetoer(getMaxRetryVetoer());
        grammarExpression = (TextExpression)stream.readObject();
        __interruptible = stream.readBoolean();
        __flushDTMFFlag = stream.readBoolean();
        contactVarName = (String)stream.readObject();
        bargeIn = stream.readBoolean();
        continueOnPromptErrors = stream.readBoolean();
    }

    /**
     * Version 3 also replaces the retry vetoers, and then calls reset on each of the three prompt
     * expressions after reading them.
     */
    private void readObjectVersionThree(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        initialPromptExpression = (TextExpression)stream.readObject();
        errorPromptExpression = (TextExpression)stream.readObject();
        timeoutPromptExpression = (TextExpression)stream.readObject();
        _timeoutExpr = (TextExpression)stream.readObject();
        _retriesExpr = (TextExpression)stream.readObject();
        _retriesExpr.removeAllVetoers();
        _retriesExpr.addVetoer(getMaxRetryVetoer());
        grammarExpression = (TextExpression)stream.readObject();
        __interruptible = stream.readBoolean();
        __flushDTMFFlag = stream.readBoolean();
        contactVarName = (String)stream.readObject();
        bargeIn = stream.readBoolean();
        continueOnPromptErrors = stream.readBoolean();
        initialPromptExpression.reset();
        errorPromptExpression.reset();
        timeoutPromptExpression.reset();
    }

    /**
     * In version 2, a leading object is skipped, timeout and retries are stored as plain ints, and
     * the two flags are stored as Boolean objects.
     */
    private void readObjectVersionTwo(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        stream.readObject();
        initialPromptExpression = (TextExpression)stream.readObject();
        errorPromptExpression = (TextExpression)stream.readObject();
        timeoutPromptExpression = (TextExpression)stream.readObject();
        // Going through the int setters rebuilds the timeout and retries as expressions with their
        // vetoers attached.
        setTimeout(stream.readInt());
        setRetries(stream.readInt());
        grammarExpression = (TextExpression)stream.readObject();
        Boolean b = (Boolean)stream.readObject();
        // A null Boolean is read as false.
        __interruptible = b != null && b.booleanValue() ? true : false;
        b = (Boolean)stream.readObject();
        __flushDTMFFlag = b != null && b.booleanValue() ? true : false;
        contactVarName = (String)stream.readObject();
        bargeIn = stream.readBoolean();
        continueOnPromptErrors = stream.readBoolean();
        initialPromptExpression.reset();
        errorPromptExpression.reset();
        timeoutPromptExpression.reset();
    }

    /**
     * In version 1, the prompts and the grammar are stored as plain strings and are rebuilt here
     * as expressions.
     */
    private void readObjectVersionOne(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        stream.readObject();
        String _initialPromptFormula = (String)stream.readObject();
        String _errorPromptFormula = (String)stream.readObject();
        String _timeoutPromptFormula = (String)stream.readObject();
        setTimeout(stream.readInt());
        setRetries(stream.readInt());
        String _grammar = (String)stream.readObject();
        Boolean b = (Boolean)stream.readObject();
        __interruptible = b != null && b.booleanValue() ? true : false;
        b = (Boolean)stream.readObject();
        __flushDTMFFlag = b != null && b.booleanValue() ? true : false;
        contactVarName = (String)stream.readObject();
        bargeIn = stream.readBoolean();
        continueOnPromptErrors = stream.readBoolean();
        // A missing formula becomes an empty expression, so the prompt and grammar fields are
        // never left null after this reader runs.
        if(_initialPromptFormula == null)
            _initialPromptFormula = "";
        initialPromptExpression = new TextExpression(_initialPromptFormula);
        if(_errorPromptFormula == null)
            _errorPromptFormula = "";
        errorPromptExpression = new TextExpression(_errorPromptFormula);
        if(_timeoutPromptFormula == null)
            _timeoutPromptFormula = "";
        timeoutPromptExpression = new TextExpression(_timeoutPromptFormula);
        if(_grammar == null)
            _grammar = "";
        grammarExpression = new TextExpression(_grammar);
    }

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
        throws IOException
    {
        stream.writeObject(initialPromptExpression);
        stream.writeObject(errorPromptExpression);
        stream.writeObject(timeoutPromptExpression);
        stream.writeObject(_timeoutExpr);
        stream.writeObject(_retriesExpr);
        stream.writeObject(grammarExpression);
        stream.writeBoolean(__interruptible);
        stream.writeBoolean(__flushDTMFFlag);
        stream.writeObject(contactVarName);
        stream.writeBoolean(bargeIn);
        stream.writeBoolean(continueOnPromptErrors);
    }

    /**
     * The long version is narrowed to int for the switch. A version outside 1 to 4 matches no case
     * and reads no further fields.
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        switch((int)versionID)
        {
        case 1:
            readObjectVersionOne(stream);
            break;

        case 2:
            readObjectVersionTwo(stream);
            break;

        case 3:
            readObjectVersionThree(stream);
            break;

        case 4:
            readObjectVersionFour(stream);
            break;
        }
    }
}
