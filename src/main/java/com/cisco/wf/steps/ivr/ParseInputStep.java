/*
 * Implements a workflow step that plays an optional prompt on a caller's dialog channel, collects
 * a string of keypad digits, stores them in a result variable and picks one of three output
 * branches. The numeric settings are expressions: compile checks them, preprocess binds them (and
 * also opens the log and resolves the contact variable), and execute evaluates them and hands
 * plain values to myExecute. myExecute finds the contact, builds and configures a
 * SimpleDigitStringDialog, invokes it and maps its outcome to the successful, timeout or
 * unsuccessful output. A versioned custom serialization writes the current layout and can read
 * eight older layouts, converting their fields to the current form.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationException;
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
import com.cisco.dialog.SimpleDigitStringDialog;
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
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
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
 * This class is the IVR Get Digit String Step.
 */

public class ParseInputStep extends CoreIVRStep implements Mnemonics, Constants, LogLevels, WFAppStep

{

  /**
   * The name of this step, as displayed in the Editor.
   * 
   */
  static final String STEP_NAME = "Get Digit String";

  // Expression Vetoers/Validators
  static ExpressionValidator getStringVarValidator()

  {
    // The first call creates the shared validator and later calls return the same instance. It
    // accepts modifiable expressions of String type, and both compile and preprocess check the
    // result-variable expression with it.
    if (stringVarValidator == null) stringVarValidator = new ModifiableExpressionValidator ( String.class );
    return stringVarValidator;
  }

  /**
   * Shared validator for the prompt expression, built on an encoder for Playable values. Compile
   * and preprocess both use it, so a formula accepted at design time is bound the same way at run
   * time.
   */
  static ExpressionValidator   getPromptValidator()

  {
    if (promptValidator == null)
      promptValidator = new ExpressionValidator ( new ExpressionEncoder ( Playable.class ),
                                                  true );
    return promptValidator;
  }

  /**
   * One validator serves all four numeric expressions (length, retries and both timeouts) and
   * requires an Integer result. execute relies on this, since it throws for any value that is not
   * an Integer.
   */
  static ExpressionValidator   getIntegerValidator()

  {
    if (integerValidator == null)
      integerValidator = new ExpressionValidator ( Integer.class,
                                                   false,
                                                   false );
    return integerValidator;
  }

  // End Expression Vetoers/Validators

  // Static Expression Vetoers
  static ExpressionVetoer getInputLengthVetoer()

  {
    // Limits the digit count to 1..Integer.MAX_VALUE, so a length of 0 or a negative number is
    // vetoed. The constructor attaches it, and so does setInputLength each time it builds a new
    // expression.
    if (inputLengthVetoer == null)
      inputLengthVetoer = new IntegerExpressionVetoer ( 1,
                                                        Integer.MAX_VALUE,
                                                        false );
    return inputLengthVetoer;
  }

  /**
   * Timeouts are vetoed outside 0..8. The unit is seconds, because execute multiplies the
   * evaluated value by 1000 before passing milliseconds to the dialog; one instance guards both
   * timeout expressions.
   */
  static ExpressionVetoer getTimeoutVetoer()

  {
    if (timeoutVetoer == null)
      timeoutVetoer = new IntegerExpressionVetoer ( 0,
                                                    8,
                                                    false );
    return timeoutVetoer;
  }

  /**
   * The retry count is limited to 0..5 as entered. execute then lowers it by one before it becomes
   * the dialog's max-error count.
   */
  static ExpressionVetoer getMaxRetryVetoer()

  {
    if (maxRetryVetoer == null)
      maxRetryVetoer = new IntegerExpressionVetoer ( 0,
                                                     5,
                                                     false );
    return maxRetryVetoer;
  }

  // Static Validators/Vetoers
  private static  ExpressionValidator stringVarValidator = null;

  // Allow all Playable Objects.
  private static  ExpressionValidator promptValidator = null;
  private static  ExpressionValidator integerValidator = null;
  private static  ExpressionVetoer    inputLengthVetoer = null;
  private static  ExpressionVetoer    timeoutVetoer = null;
  private static  ExpressionVetoer    maxRetryVetoer = null;
  /**
   * Keeps the stream class identity fixed. The field layout itself is versioned separately,
   * through the integer that writeObject writes and readObject compares against CURRENT_VERSION.
   */
  static final long serialVersionUID = -8435797229300792965L;
  /**
   * Transient, so it is not saved with the step. preprocess assigns it, and execute, myExecute and
   * getStepProperty dereference it, so preprocess must run before any of them.
   */
  protected transient Log mcLog;

  /**
   * Declares three outputs whose indexes match the PARSEINPUT_* constants that myExecute returns.
   * It is also rerun after reading layouts 1 and 2.
   */
  protected void setAllOutputLabels()

  {

    setNumberOfOutputPoints ( 3 );
    setOutputLabelAt ( PARSEINPUT_SUCCESSFUL_OUTPUT, "Successful" );
    setOutputLabelAt ( PARSEINPUT_TIMEOUT_OUTPUT, "Timeout" );

    setOutputLabelAt ( PARSEINPUT_UNSUCCESSFUL_OUTPUT, "Unsuccessful" );

  }

  /**
   * Index of the named contact variable in the workflow context, or -1 when the triggering contact
   * is used. preprocess always assigns it from contactVarName, so execution does not depend on
   * this initial value.
   */
  protected transient int contactVarIndex = - 1;
  /**
   * Stored as a Character. A stored 'N' or 'n' is turned into a tab character before it reaches
   * the dialog, and the same holds for cancelKey.
   */
  private Character     termKey           = '#';
  private Character     cancelKey         = '*';
  private boolean       flushInputBuffer  = false;
  private boolean       interruptible     = true;
  private boolean       bargeIn           = true;
  private boolean       clearbuffer       = true;
  /**
   * Passed to the dialog as its digit filter. Older layouts store a boolean mask instead, which
   * getStringFilter turns into a string of the same form, for example digits followed by '*' or
   * '#'.
   */
  private String        filter            = "0123456789"; // Numeric Keys only ("0".."9")

  /**
   * Output indexes that the workflow follows. They must match the label positions set in
   * setAllOutputLabels.
   */
  private static final int      PARSEINPUT_SUCCESSFUL_OUTPUT   = 0; // Normal Successful Completion

  private static final int      PARSEINPUT_TIMEOUT_OUTPUT      = 1; // Timeout Occured

  private static final int      PARSEINPUT_UNSUCCESSFUL_OUTPUT = 2; // MaxErrors reached

  /**
   * Written first by writeObject and compared by readObject to choose between the current layout
   * and the older readers. Raising it requires a reader for the previous layout in
   * readObjectIncompatibleVersion.
   */
  private static final int      CURRENT_VERSION                = 9;

  /**
   * Create a new instance of the Step.
   * 
   */
  public ParseInputStep()

  {

    // Instance field initializers, including the expression defaults declared further down, run
    // before this body, so the vetoers here attach to those default expressions.
    setAllOutputLabels();

    inputLengthExpr.addVetoer ( getInputLengthVetoer() );

    maxNumRetriesExpr.addVetoer ( getMaxRetryVetoer() );

    // The same timeout vetoer instance guards both the initial and the interdigit timeout.
    initTimeoutExpr.addVetoer ( getTimeoutVetoer() );

    interdigitTimeoutExpr.addVetoer ( getTimeoutVetoer() );

  }

  /**
   * Interrupt this task.
   * 
   * @param task the task to interrupt
   * @param interruption the interruption context
   * @return the step execution output connectivity
   */
  public int interrupt ( WFWorkflowAppTask task,
                         ApplicationInterruption interruption )

  {

    // Takes no action and returns 0, the index of the successful output, whatever the
    // interruption.
    return 0;

  }

  /**
   * Get the value of a property of this Step.
   * 
   * @return a property object.
   */
  public Object getStepProperty ( WFWorkflowAppTask task,
                                  int property )

  {

    // Estimates how long the step may run. Each expression is evaluated on its own, and a failure
    // or a non-Integer result keeps the local default, which matches the field defaults (10
    // digits, 5 s initial, 3 s interdigit, 3 retries).
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext ( context );
    int inputLength = 10;
    int initialTimeout = 5;
    int interDigitTimeout = 3;

    int maxNumRetries = 3;

    try
    {
      Object o = inputLengthExpr.evaluate ( exprContext );
      if (o instanceof Integer) inputLength = ( ( Integer ) o ).intValue();
    }
    catch (Exception e)
    {
      ;
    }

    try
    {
      Object o = maxNumRetriesExpr.evaluate ( exprContext );
      if (o instanceof Integer) maxNumRetries = ( ( Integer ) o ).intValue();
    }
    catch (Exception e)
    {
      ;
    }

    try
    {
      Object o = initTimeoutExpr.evaluate ( exprContext );
      if (o instanceof Integer) initialTimeout = ( ( Integer ) o ).intValue();
    }
    catch (Exception e)
    {
      ;
    }

    try
    {
      Object o = interdigitTimeoutExpr.evaluate ( exprContext );
      if (o instanceof Integer)
        interDigitTimeout = ( ( Integer ) o ).intValue();

    }
    catch (Exception e)
    {
      ;
    }

    // Worked with the defaults: 3 * (5*1000 + 10000 + 3*1000*(10-1)) = 3 * (5000 + 10000 + 27000)
    // = 126000 ms. Each attempt counts the initial wait, a fixed 10000 ms, and one interdigit wait
    // for each digit after the first.
    if (mcLog.isEnabled ( XDEBUG5 ))

      mcLog.debug ( "GetDigitStringStep running "
                    + ( maxNumRetries * ( ( initialTimeout * 1000 )
                                         + 10000 + ( interDigitTimeout
                                                     * 1000 * ( inputLength - 1 ) ) ) )
                    + " milliseconds." );

    // Property 1 returns the same estimate as a long when XDEBUG5 logging is enabled and 0L
    // otherwise. Every other property id yields null.
    switch (property)

    {

      case 1 :
        if (mcLog.isEnabled ( XDEBUG5 )) return ( long )
                                               ( maxNumRetries * ( ( initialTimeout
                                                                     * 1000 ) + 10000
                                                                   + ( interDigitTimeout
                                                                       * 1000 * ( inputLength - 1 ) ) ) );
        else return 0L;

      default :
        return null;
    }

  }

  /**
   * Execute the Step.
   * 
   * @param task Task this Step is being executed on
   * @return The output point to take, using an index into the vector of output points as returned by <code>getOutputPoints()</code>.
   */
  public int execute ( WFWorkflowTask task ) throws WFExecutionException

  {

    if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( "Task:" + task.getID() + " Executing " + "GetDigitStringStep (ParseInputStep)" );

    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext ( context );

    // The expressions are evaluated in turn. A result that is not an Integer, null included,
    // aborts with WFExecutionException before any dialog is created.
    Object o = inputLengthExpr.evaluate ( exprContext );
    if (o instanceof Integer)

    {
      int inputLength = ( ( Integer ) o ).intValue();
      o = maxNumRetriesExpr.evaluate ( exprContext );
      if (o instanceof Integer)

      {
        int maxRetries = ( ( Integer ) o ).intValue();
        // Converts the configured count into the dialog's max-error value: 3 becomes 2, 5 becomes
        // 4, and both 1 and 0 become 0.
        if (maxRetries > 1) maxRetries--;
        else maxRetries = 0;

        o = initTimeoutExpr.evaluate ( exprContext );
        if (o instanceof Integer)

        {
          int initialTimeout = ( ( Integer ) o ).intValue();
          o = interdigitTimeoutExpr.evaluate ( exprContext );
          if (o instanceof Integer)

          {
            int interdigitTimeout = ( ( Integer ) o ).intValue();
            // The expressions give timeouts in seconds, and they are converted to milliseconds
            // here; the defaults 5 and 3 become 5000 and 3000. The keys, flags, filter and prompt
            // come straight from the step's fields.
            return myExecute ( task,
                               inputLength,
                               termKey,
                               cancelKey,
                               maxRetries,
                               initialTimeout * 1000,
                               interdigitTimeout * 1000,
                               flushInputBuffer,
                               interruptible,
                               clearbuffer,
                               promptExpr,
                               filter,
                               bargeIn,
                               continueOnPromptErrors );
          }
          else throw new WFExecutionException ( "invalid null initial timeout" );
        }
        else throw new WFExecutionException ( "invalid null initial timeout" );
      }
      else throw new WFExecutionException ( "invalid null maximum retries" );
    }
    else throw new WFExecutionException ( "invalid null input length" );

  }

  /**
   * Resolves the contact, obtains its dialog channel, then creates and configures a
   * SimpleDigitStringDialog and invokes it. The collected digits are written to inputVariable on
   * every normal outcome, and also when an ApplicationException carries a partial Result. Returns
   * one of the three PARSEINPUT_* output indexes.
   */
  protected int myExecute ( WFWorkflowTask task,
                            int inputLength,
                            Character termKey,
                            Character cancelKey,
                            int maxNumRetries,
                            int initialTimeout,
                            int interdigitTimeout,
                            boolean flushInputBuffer,
                            boolean interruptible,
                            boolean clearbuffer,
                            TextExpression promptExpr,
                            String filter,
                            boolean bargeIn,
                            boolean continueOnPromptErrors )
    throws WFExecutionException

  {

    if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( "Task:" + task.getID()
                                                 + " GetDigitStringStep (ParseInputStep): myExecute" );

    Playable initialPrompt = null;
    Playable errorPrompt = null;
    Playable timeoutPrompt = null;
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext ( context );
    // A second context, built with a null second argument. The prompt is evaluated with it,
    // matching the context preprocess used to bind promptExpr.
    ExpressionContext exprContextWEO = new WFExpressionContext ( context,
                                                                 null );

    Contact callContact = null;
    // The 2 conditions should always match
    if ((contactVarIndex != -1)
        && ! (contactVarName.equals ( "--Triggering Contact--" )))
    {

      // The slot was resolved by preprocess. It must hold a non-null Contact, or the step fails
      // with WFExecutionException.
      Object obj = context.getValue ( contactVarIndex );
      String errMessage;

      if (obj == null)

      {

        errMessage = new String ( "Task:" + task.getID() + " ParseInput" + "(or Extended): call object, "
                                  + contactVarName + ", is NULL." );
        if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( errMessage );
        throw new WFExecutionException ( errMessage );
      }
      if (! (obj instanceof Contact))

      {
        errMessage = new String ( "Task: " + task.getID() + " ParseInput" + "(or Extended): "
                                  + contactVarName
                                  + ", is not an instance of Call Contact." );
        if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( errMessage );
        throw new WFExecutionException ( errMessage );
      }

      callContact = ( Contact ) obj;
    }
    else

    {
      // For the triggering contact, the task must be a WFAppTask whose trigger is a
      // ContactApplicationTrigger; any other type raises WFExecutionException.
      if (! (task instanceof WFAppTask))

      {
        String errMessage = "Task:" + task.getID() + " GetDigitStringStep (ParseInputStep or Extended):"
                            + " Wrong task type" + task.getClass().getName();

        if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( errMessage );
        throw new WFExecutionException ( errMessage );
      }

      ApplicationTrigger trigger = ( ( WFAppTask ) task ).getTrigger();
      if (! (trigger instanceof ContactApplicationTrigger))

      {
        String errMessage = "Task:" + task.getID() + "GetDigitStringStep (ParseInputStep or Extended):"
                            + " Wrong trigger type" + trigger.getClass().getName();

        if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( errMessage );
        throw new WFExecutionException ( errMessage );
      }

      callContact = ( ( ContactApplicationTrigger ) trigger ).getContact();

    }

    // Only contacts that expose a DialogChannel can collect digits; otherwise a
    // ChannelUnsupportedException is thrown.
    DialogChannel dialogChannel = ( ( DialogChannel ) callContact.getChannel ( DialogChannel.class ) );

    if (dialogChannel == null)

    {

      String errMessage = "Task:" + task.getID() + " GetDigitStringStep (Original or Extended): "
                          + " Could not get Dialog Channel";
      if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( errMessage );
      throw new ChannelUnsupportedException ( errMessage );

    }

    DialogObject dialogObject = null;
    try

    {
      // A WFExecutionException from creation is logged and rethrown as is. Any other exception is
      // wrapped in a new WFExecutionException with the original as its cause.
      dialogObject = ( SimpleDigitStringDialog ) dialogChannel.create ( SimpleDigitStringDialog.class );
    }
    catch (WFExecutionException e)

    {
      String errMessage = "Task: " + task.getID()
                          + " GetDigitStringStep (Original rr Extended): Could"
                          + " not create SimpleDigistStringDialog Object";

      if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( errMessage, e );
      throw e;
    }

    catch (Exception e)

    {
      String errMessage = "Task: " + task.getID() + " GetDigitStringStep (ParseInputStep)(or"
                          + " Extended): some exception";

      if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( errMessage, e );
      throw new WFExecutionException ( errMessage, e );
    }

    ( ( SimpleDigitStringDialog ) dialogObject ).setInterruptible ( interruptible );
    ( ( SimpleDigitStringDialog ) dialogObject ).setMaxErrors ( maxNumRetries );
    ( ( SimpleDigitStringDialog ) dialogObject ).setFlushBufferedDigits ( flushInputBuffer );
    // The prompt is optional: when it evaluates to null, the dialog's prompt is left unset rather
    // than given null.
    initialPrompt = ( Playable ) promptExpr.evaluate ( exprContextWEO );
    if (initialPrompt != null) ( ( SimpleDigitStringDialog ) dialogObject ).setPrompt ( initialPrompt );
    ( ( SimpleDigitStringDialog ) dialogObject ).setMaxDigits ( inputLength );

    ( ( SimpleDigitStringDialog ) dialogObject ).setClearDigitsOnRetry ( clearbuffer );
    // A stored cancel key of 'n' or 'N' is replaced by a tab before it goes to the dialog, while a
    // key such as '*' passes through unchanged. The terminating key below gets the same treatment.
    char key = cancelKey.charValue();
    if ((key == 'N') || (key == 'n'))

      key = '\t';
    ( ( SimpleDigitStringDialog ) dialogObject ).setCancelKey ( key );
    key = termKey.charValue();
    if ((key == 'N') || (key == 'n'))

      key = '\t';
    ( ( SimpleDigitStringDialog ) dialogObject ).setTerminatingKey ( key );
    ( ( SimpleDigitStringDialog ) dialogObject ).setDigitFilter ( filter );
    ( ( SimpleDigitStringDialog ) dialogObject ).setInitialTimeout ( initialTimeout );
    ( ( SimpleDigitStringDialog ) dialogObject ).setInterdigitTimeout ( interdigitTimeout );

    ( ( SimpleDigitStringDialog ) dialogObject ).setBargeIn ( bargeIn );
    ( ( SimpleDigitStringDialog ) dialogObject ).setContinueOnPromptErrors ( continueOnPromptErrors );

    DialogObject.Result dOResult;

    try

    {
      // invoke returns only when the dialog has finished, and the subtype of its Result selects
      // the branch below.
      dOResult = dialogObject.invoke();
    }
    catch (ApplicationException e)

    {
      // When the dialog fails, any Result attached to the exception under this key still has its
      // digits assigned, so the variable holds the input collected before the failure. The
      // exception is then rethrown unchanged.
      Object o = e.get ( "com.cisco.dialog.DialogObject.Result" );
      if ((o != null) && (o instanceof SimpleDigitStringDialog.Result))

      {
        SimpleDigitStringDialog.Result result = ( SimpleDigitStringDialog.Result ) o;
        String resultDigitsObj = result.getDigits();

        ( ( Modifiable ) inputVariable.getResult() ).assign ( resultDigitsObj,
                                                              exprContext );
      }
      throw e;
    }

    catch (InterruptedException e)

    {
      // A thread interrupt during the dialog is reported as an ApplicationInterruptedException
      // that keeps the original as its cause.
      String errMessage = new String ( "Task: " + task.getID() + " GetDigitStringStep (ParseInputStep)("
                                       + "or Extended): was interrupted." );

      if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( errMessage, e );
      throw new ApplicationInterruptedException ( errMessage, e );

    }

    // Timeout and MaxErrorsReached are tested before the plain Result, so they reach their own
    // branches even if they are Result subtypes. Each branch assigns the digits collected so far
    // to the result variable before returning.
    if (dOResult instanceof SimpleDigitStringDialog.Timeout)

    {
      ( ( Modifiable ) inputVariable.getResult() ).assign ( ( ( SimpleDigitStringDialog.Timeout ) dOResult ).getDigits(),
                                                            exprContext );
      if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( "Task:" + task.getID()
                                                   + " GetDigitStringStep (ParseInputStep)(or Extended):"
                                                   + " Timeout Keys collected: "
                                                   + ( ( SimpleDigitStringDialog.Timeout ) dOResult ).getDigits() );
      return PARSEINPUT_TIMEOUT_OUTPUT;

    }

    else if (dOResult instanceof SimpleDigitStringDialog.MaxErrorsReached)

    {
      ( ( Modifiable ) inputVariable.getResult() ).assign ( ( ( SimpleDigitStringDialog.MaxErrorsReached ) dOResult ).getDigits(),
                                                            exprContext );
      if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( "Task:" + task.getID()
                                                   + " GetDigitStringStep (ParseInputStep)(or Extended):"
                                                   + " MaxErrors Keys collected: "
                                                   + ( ( SimpleDigitStringDialog.MaxErrorsReached ) dOResult ).getDigits() );
      return PARSEINPUT_UNSUCCESSFUL_OUTPUT;
    }

    else if (dOResult instanceof SimpleDigitStringDialog.Result)

    {
      ( ( Modifiable ) inputVariable.getResult() ).assign ( ( ( SimpleDigitStringDialog.Result ) dOResult ).getDigits(),
                                                            exprContext );

      if (mcLog.isEnabled ( DEBUG )) mcLog.debug ( "Task:" + task.getID()
                                                   + " GetDigitStringStep (ParseInputStep)(or Extended):"
                                                   + " Normal Keys collected: "
                                                   + ( ( SimpleDigitStringDialog.Result ) dOResult ).getDigits() );

      return PARSEINPUT_SUCCESSFUL_OUTPUT;
    }

    // Any other result is treated as successful.
    return PARSEINPUT_SUCCESSFUL_OUTPUT;
  }

  /**
   * The name is checked in compile and resolved to contactVarIndex in preprocess, so a change
   * takes effect at the next preprocess.
   */
  void setContactVarName ( String varName )

  {

    contactVarName = varName;

  }

  public String getContactVarName()

  {
    return contactVarName;
  }

  /**
   * Expression naming the variable that receives the digits. It must parse as a modifiable String,
   * because myExecute casts its result to Modifiable in order to assign it.
   */
  private TextExpression inputVariable = new TextExpression ( "" );

  void setInputVariable ( TextExpression var )

  {
    inputVariable = var;
  }

  public TextExpression getInputVariable()

  {

    return inputVariable;

  }

  /**
   * Get a description, for display in the Workflow Editor
   * 
   * @return the description
   */
  public String getDescription()

  {

    // For example, a result variable digits with the default contact gives "digits = Get Digit
    // String (--Triggering Contact--)". An empty variable falls back to the superclass
    // description.
    if (inputVariable.isEmpty()) return super.getDescription();
    return inputVariable + " = " + STEP_NAME + " (" + contactVarName + ")";
  }

  /**
   * Installs the given expression as it is, without attaching the length vetoer that
   * setInputLength adds.
   */
  public void setInputLengthExpr ( TextExpression aLength )

  {
    inputLengthExpr = aLength;
  }

  /**
   * Replaces the expression with a literal of the given value, then attaches the length vetoer to
   * the new expression.
   */
  public void setInputLength ( int aLength )

  {

    inputLengthExpr = new TextExpression ( String.valueOf ( aLength ) );

    inputLengthExpr.addVetoer ( getInputLengthVetoer() );
  }

  public TextExpression getInputLengthExpr()

  {
    return inputLengthExpr;
  }

  public void setTerminatingKey ( Character aKey )

  {
    termKey = aKey;
  }

  public Character getTerminatingKey()

  {
    return termKey;
  }

  public void setCancelKey ( Character aKey )

  {
    cancelKey = aKey;
  }

  public Character getCancelKey()

  {
    return cancelKey;
  }

  public void setInitialTimeoutExpr ( TextExpression duration )

  {
    initTimeoutExpr = duration;
  }

  /**
   * Takes milliseconds and stores whole seconds: 5000 becomes "5", and 5500 also becomes "5"
   * because integer division drops the remainder. execute multiplies the value back by 1000.
   */
  public void setInitialTimeout ( int duration )

  {
    initTimeoutExpr = new TextExpression ( String.valueOf ( duration
                                                            / 1000 ) );

    initTimeoutExpr.addVetoer ( getTimeoutVetoer() );
  }

  public TextExpression getInitialTimeoutExpr()

  {
    return initTimeoutExpr;
  }

  public void setInterdigitTimeoutExpr ( TextExpression duration )

  {
    interdigitTimeoutExpr = duration;
  }

  /**
   * Uses the same millisecond-to-second conversion as setInitialTimeout, so 3000 becomes "3".
   */
  public void setInterdigitTimeout ( int duration )

  {

    interdigitTimeoutExpr = new TextExpression ( String.valueOf ( duration
                                                                  / 1000 ) );

    interdigitTimeoutExpr.addVetoer ( getTimeoutVetoer() );
  }

  public TextExpression getInterdigitTimeoutExpr()

  {
    return interdigitTimeoutExpr;
  }

  public void setMaxNumRetriesExpr ( TextExpression aNum )

  {
    maxNumRetriesExpr = aNum;
  }

  /**
   * Stores the count as given. The decrement to a max-error value happens only in execute.
   */
  public void setMaxNumRetries ( int aNum )

  {

    maxNumRetriesExpr = new TextExpression ( String.valueOf ( aNum ) );

    maxNumRetriesExpr.addVetoer ( getMaxRetryVetoer() );

  }

  public TextExpression getMaxNumRetriesExpr()

  {
    return maxNumRetriesExpr;
  }

  public String getFilter()

  {
    return filter;
  }

  /**
   * Stored directly and passed to the dialog's digit filter at execution; this setter performs no
   * check.
   */
  public void setFilter ( String filter )

  {
    this.filter = filter;
  }

  /**
   * Converts a 13-slot key mask to the string form through getStringFilter. The readers for
   * layouts 1 to 7 use it.
   */
  public void setFilter ( boolean[] filter )

  {
    this.filter = getStringFilter ( filter );
  }

  public void setFlushInputBufferFlag ( boolean flag )

  {
    flushInputBuffer = flag;
  }

  public boolean getFlushInputBufferFlag()

  {
    return flushInputBuffer;
  }

  public void setInterruptibleFlag ( boolean flag )

  {
    interruptible = flag;
  }

  public boolean getInterruptibleFlag()

  {
    return interruptible;
  }

  public void setBargeIn ( boolean flag )

  {
    bargeIn = flag;
  }

  public boolean getBargeIn()

  {
    return bargeIn;
  }

  public void setContinueOnPromptErrors ( boolean flag )

  {
    continueOnPromptErrors = flag;
  }

  public boolean getContinueOnPromptErrors()

  {
    return continueOnPromptErrors;
  }

  public void setClearDTMFBufferFlag ( boolean flag )

  {
    clearbuffer = flag;
  }

  public boolean getClearDTMFBufferFlag()

  {
    return clearbuffer;
  }

  public void setPromptExpr ( TextExpression expr )

  {
    promptExpr = expr;
  }

  public TextExpression getPromptExpr()

  {
    return promptExpr;
  }

  /**
   * Compile properties and parameters of this Step. Check that all the required properties have been filled in, and that all expressions contain valid syntax.
   * 
   * @param report the compilation report
   */
  public void compile ( CompilationReport report )

  {

    // Each check sits in its own try, so one invalid expression does not hide errors in the
    // others. Every error is reported at level 1.
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext ( context );

    // A named contact variable must exist in the workflow's context definition. The
    // triggering-contact marker needs no lookup.
    if ((! (contactVarName.equals ( "--Triggering Contact--" ))
         && ! (context.contains ( contactVarName )))) report.addCompileError ( STEP_NAME
                                                                               + ": Variable '"
                                                                               + contactVarName
                                                                               + "' is not defined",
                                                                               1 );

    try
    {
      inputLengthExpr.parse ( exprContext,
                              getIntegerValidator() );
    }
    catch (ExpressionException ee)

    {
      report.addCompileError ( STEP_NAME + ": Invalid input length",
                               ee,
                               1 );
    }

    try
    {
      maxNumRetriesExpr.parse ( exprContext,
                                getIntegerValidator() );
    }
    catch (ExpressionException ee)

    {
      report.addCompileError ( STEP_NAME + ": Invalid max number of retries",
                               ee,
                               1 );
    }

    try
    {
      initTimeoutExpr.parse ( exprContext,
                              getIntegerValidator() );
    }
    catch (ExpressionException ee)

    {
      report.addCompileError ( STEP_NAME + ": Invalid initial timeout",
                               ee,
                               1 );
    }

    try
    {
      interdigitTimeoutExpr.parse ( exprContext,
                                    getIntegerValidator() );
    }
    catch (ExpressionException ee)

    {
      report.addCompileError ( STEP_NAME + ": Invalid interdigit timeout",
                               ee,
                               1 );
    }

    // The result variable and prompt checks catch any Exception, not only ExpressionException, so
    // other failures are also reported as compile errors.
    try
    {
      inputVariable.parse ( exprContext,
                            getStringVarValidator() );
    }
    catch (Exception e)

    {
      report.addCompileError ( STEP_NAME + ": Invalid result variable",
                               e,
                               1 );

    }

    try
    {
      promptExpr.parse ( exprContext,
                         getPromptValidator() );
    }
    catch (Exception e)

    {
      report.addCompileError ( STEP_NAME + ": Invalid prompt",
                               e,
                               1 );

    }

  }

  /**
   * Prepare this Step for run time. Resolve all references and preprocess
   * all expressions.
   */
  public void preprocess() throws WFPreprocessException

  {

    // Runs first because mcLog is transient and every runtime path uses it, including the log
    // calls at the start of execute.
    mcLog = Log.getLog ( "STEP_MEDIA_CONTROL" );

    // The marker string selects the triggering contact and is stored as index -1. Any other name
    // must resolve to a context slot, or preprocessing fails.
    if (! (contactVarName.equals ( "--Triggering Contact--" )))

    {

      contactVarIndex = preprocessPublic ( contactVarName );

      if (contactVarIndex == - 1) throw new 
                                          WFPreprocessException ( "contact variable not found: "
                                                                  + contactVarName );
    }
    else contactVarIndex = - 1;

    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContextWEO = new WFExpressionContext ( context,
                                                                 null );
    ExpressionContext exprContext = new WFExpressionContext ( context );

    // Each expression is bound with the same validator compile uses, and the prompt uses the
    // second context so it matches the one myExecute evaluates it with. Any failure becomes a
    // WFPreprocessException that carries the message and cause.
    try

    {

      inputLengthExpr.preprocess ( exprContext,
                                   getIntegerValidator() );

      maxNumRetriesExpr.preprocess ( exprContext,
                                     getIntegerValidator() );

      initTimeoutExpr.preprocess ( exprContext,
                                   getIntegerValidator() );

      interdigitTimeoutExpr.preprocess ( exprContext,
                                         getIntegerValidator() );

      inputVariable.preprocess ( exprContext,
                                 getStringVarValidator() );
      promptExpr.preprocess ( exprContextWEO,
                              getPromptValidator() );

    }
    catch (Exception e)

    {
      throw new WFPreprocessException ( e.getMessage(), e );
    }

  }

  private void readObject ( ObjectInputStream in ) throws java.io.IOException,
                                                   ClassNotFoundException

  {

    // The version integer comes before all fields. A matching version reads the current layout,
    // and any other value goes to its own reader.
    int objectVersion = in.readInt();

    if (objectVersion == getVersionID())

      readObjectCurrentVersion ( in );

    else

    {

      readObjectIncompatibleVersion ( objectVersion,
                                      in );
      // Layouts before 8 may hold a null or tab key, and both are rewritten to 'N'. myExecute
      // turns 'N' into a tab for the dialog.
      if (objectVersion < 8)

      {

        if ((termKey == null) || (termKey.charValue() == '\t')) termKey = 'N';

        if ((cancelKey == null) || (cancelKey.charValue() == '\t'))

          cancelKey = 'N';

      }
    }
  }

  private void writeObject ( ObjectOutputStream out ) throws IOException

  {
    // Only the current layout is written; older layouts can be read but are never produced.
    out.writeInt ( getVersionID() );
    writeObjectCurrentVersion ( out );
  }

  /**
   * The initializers below supply the defaults for new steps, and the constructor attaches vetoers
   * to these default expressions. The marker string here means the triggering contact is used.
   */
  private String contactVarName = "--Triggering Contact--";

  private TextExpression inputLengthExpr = new TextExpression ( "10" );

  private TextExpression maxNumRetriesExpr = new TextExpression ( "3" );

  private TextExpression initTimeoutExpr = new TextExpression ( "5" );

  private TextExpression interdigitTimeoutExpr = new TextExpression ( "3" );

  private TextExpression promptExpr = new TextExpression ( "" );

  private boolean continueOnPromptErrors = true;

  /**
   * The field order here defines layout 9 and must match readObjectCurrentVersion exactly. Any
   * reordering or new field needs a new version number and a reader for the old layout.
   */
  private void writeObjectCurrentVersion ( ObjectOutputStream stream )
    throws IOException

  {

    stream.writeObject ( contactVarName );
    stream.writeObject ( inputVariable );
    stream.writeObject ( inputLengthExpr );
    stream.writeObject ( termKey );
    stream.writeObject ( cancelKey );
    stream.writeObject ( maxNumRetriesExpr );
    stream.writeObject ( initTimeoutExpr );
    stream.writeObject ( interdigitTimeoutExpr );
    stream.writeBoolean ( flushInputBuffer );
    stream.writeBoolean ( interruptible );
    stream.writeBoolean ( bargeIn );
    stream.writeBoolean ( continueOnPromptErrors );
    stream.writeBoolean ( clearbuffer );
    stream.writeObject ( promptExpr );
    stream.writeObject ( filter );
  }

  /**
   * Mirrors writeObjectCurrentVersion. Each read must come in the same order and be of the same
   * kind, object or boolean.
   */
  private void readObjectCurrentVersion ( ObjectInputStream stream )
    throws IOException,
    ClassNotFoundException

  {

    contactVarName = ( String ) stream.readObject();
    inputVariable = ( TextExpression ) stream.readObject();

    inputLengthExpr = ( TextExpression ) stream.readObject();
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();
    maxNumRetriesExpr = ( TextExpression ) stream.readObject();
    initTimeoutExpr = ( TextExpression ) stream.readObject();
    interdigitTimeoutExpr = ( TextExpression ) stream.readObject();

    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();
    bargeIn = stream.readBoolean();
    continueOnPromptErrors = stream.readBoolean();
    clearbuffer = stream.readBoolean();
    promptExpr = ( TextExpression ) stream.readObject();
    filter = ( String ) stream.readObject();

  }

  /**
   * Layout 8 has the same field order as the current layout; the only extra step is resetting the
   * restored prompt expression.
   */
  private void readObjectVersionEight ( ObjectInputStream stream )

    throws IOException,

    ClassNotFoundException

  {

    contactVarName = ( String ) stream.readObject();
    inputVariable = ( TextExpression ) stream.readObject();
    inputLengthExpr = ( TextExpression ) stream.readObject();
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();

    maxNumRetriesExpr = ( TextExpression ) stream.readObject();
    initTimeoutExpr = ( TextExpression ) stream.readObject();
    interdigitTimeoutExpr = ( TextExpression ) stream.readObject();
    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();
    bargeIn = stream.readBoolean();
    continueOnPromptErrors = stream.readBoolean();
    clearbuffer = stream.readBoolean();
    promptExpr = ( TextExpression ) stream.readObject();
    filter = ( String ) stream.readObject();
    promptExpr.reset();

  }

  /**
   * Layout 7 differs from 8 only in the filter, which is stored as a count followed by that many
   * booleans. They fill a 13-slot mask that setFilter(boolean[]) converts, and slots beyond the
   * count stay false.
   */
  private void readObjectVersionSeven ( ObjectInputStream stream )

    throws IOException,

    ClassNotFoundException

  {

    contactVarName = ( String ) stream.readObject();
    inputVariable = ( TextExpression ) stream.readObject();
    inputLengthExpr = ( TextExpression ) stream.readObject();
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();

    maxNumRetriesExpr = ( TextExpression ) stream.readObject();
    initTimeoutExpr = ( TextExpression ) stream.readObject();
    interdigitTimeoutExpr = ( TextExpression ) stream.readObject();
    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();
    bargeIn = stream.readBoolean();
    continueOnPromptErrors = stream.readBoolean();
    clearbuffer = stream.readBoolean();
    promptExpr = ( TextExpression ) stream.readObject();
    int filterLength = stream.readInt();

    boolean[] filter = new boolean[13];
    for (int i = 0;i < filterLength;i++ )

    {
      boolean b = stream.readBoolean();
      filter[i] = b;
    }

    setFilter ( filter );
    promptExpr.reset();

  }

  /**
   * Layout 6 stores input length, retries and both timeouts as plain ints. The setters rebuild
   * them as literal expressions with their vetoers, and the timeouts are read as milliseconds, so
   * a stored 5000 becomes "5".
   */
  private void readObjectVersionSix ( ObjectInputStream stream ) throws IOException,
                                                                ClassNotFoundException

  {

    contactVarName = ( String ) stream.readObject();
    inputVariable = ( TextExpression ) stream.readObject();
    setInputLength ( stream.readInt() );
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();
    setMaxNumRetries ( stream.readInt() );
    setInitialTimeout ( stream.readInt() );
    setInterdigitTimeout ( stream.readInt() );
    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();
    bargeIn = stream.readBoolean();
    continueOnPromptErrors = stream.readBoolean();
    clearbuffer = stream.readBoolean();
    promptExpr = ( TextExpression ) stream.readObject();
    int filterLength = stream.readInt();

    boolean[] filter = new boolean[13];
    for (int i = 0;i < filterLength;i++ )

    {
      boolean b = stream.readBoolean();
      filter[i] = b;
    }

    setFilter ( filter );
    promptExpr.reset();
  }

  /**
   * Layout 5 stores the result variable as a name string, and a null name gives an empty
   * expression. The remaining fields follow layout 6.
   */
  private void readObjectVersionFive ( ObjectInputStream stream ) throws IOException,
                                                                 ClassNotFoundException

  {

    contactVarName = ( String ) stream.readObject();
    String inputVarName = ( String ) stream.readObject();
    if (inputVarName != null) inputVariable = new TextExpression ( inputVarName );
    else inputVariable = new TextExpression ( "" );

    setInputLength ( stream.readInt() );
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();
    setMaxNumRetries ( stream.readInt() );
    setInitialTimeout ( stream.readInt() );
    setInterdigitTimeout ( stream.readInt() );
    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();
    bargeIn = stream.readBoolean();
    continueOnPromptErrors = stream.readBoolean();
    clearbuffer = stream.readBoolean();
    promptExpr = ( TextExpression ) stream.readObject();
    int filterLength = stream.readInt();
    boolean[] filter = new boolean[13];
    for (int i = 0;i < filterLength;i++ )

    {
      boolean b = stream.readBoolean();
      filter[i] = b;
    }

    setFilter ( filter );
    promptExpr.reset();
  }

  private void readObjectVersionFour ( ObjectInputStream stream ) throws IOException,
                                                                 ClassNotFoundException

  {

    contactVarName = ( String ) stream.readObject();
    String inputVarName = ( String ) stream.readObject();
    if (inputVarName != null) inputVariable = new TextExpression ( inputVarName );
    else inputVariable = new TextExpression ( "" );

    setInputLength ( stream.readInt() );
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();
    setMaxNumRetries ( stream.readInt() );
    setInitialTimeout ( stream.readInt() );
    setInterdigitTimeout ( stream.readInt() );
    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();
    bargeIn = stream.readBoolean();
    continueOnPromptErrors = stream.readBoolean();
    clearbuffer = stream.readBoolean();
    // Layout 4 also stores the prompt as a formula string, and null gives an empty prompt.
    String promptFormula = ( String ) stream.readObject();
    if (promptFormula != null) promptExpr = new TextExpression ( promptFormula );
    else promptExpr = new TextExpression ( "" );
    int filterLength = stream.readInt();
    boolean b;
    boolean[] filter = new boolean[13];
    for (int i = 0;i < filterLength;i++ )

    {
      b = stream.readBoolean();
      filter[i] = b;
    }

    setFilter ( filter );

  }

  /**
   * Layout 3 has no barge-in or continue-on-prompt-errors booleans. After reading, barge-in copies
   * the interruptible flag and continue-on-prompt-errors is set to true.
   */
  private void readObjectVersionThree ( ObjectInputStream stream ) throws IOException,
                                                                  ClassNotFoundException

  {

    contactVarName = ( String ) stream.readObject();
    String inputVarName = ( String ) stream.readObject();
    if (inputVarName != null) inputVariable = new TextExpression ( inputVarName );
    else inputVariable = new TextExpression ( "" );

    setInputLength ( stream.readInt() );
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();
    setMaxNumRetries ( stream.readInt() );
    setInitialTimeout ( stream.readInt() );
    setInterdigitTimeout ( stream.readInt() );
    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();

    clearbuffer = stream.readBoolean();
    String promptFormula = ( String ) stream.readObject();
    if (promptFormula != null) promptExpr = new TextExpression ( promptFormula );

    else promptExpr = new TextExpression ( "" );
    int filterLength = stream.readInt();
    boolean b;
    boolean[] filter = new boolean[13];
    for (int i = 0;i < filterLength;i++ )

    {
      b = stream.readBoolean();
      filter[i] = b;
    }

    setFilter ( filter );
    bargeIn = interruptible;
    continueOnPromptErrors = true;
  }

  /**
   * Layout 1 has no contact variable name, so the triggering contact is used. The prompt is stored
   * as an address, a media variable name and a media option, which are merged into one prompt
   * formula once all fields are read, and the output labels are rebuilt.
   */
  private void readObjectVersionOne ( ObjectInputStream stream ) throws IOException,
                                                                ClassNotFoundException

  {

    String inputVarName = ( String ) stream.readObject();
    if (inputVarName != null) inputVariable = new TextExpression ( inputVarName );
    else inputVariable = new TextExpression ( "" );

    setInputLength ( stream.readInt() );
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();
    setMaxNumRetries ( stream.readInt() );
    setInitialTimeout ( stream.readInt() );
    setInterdigitTimeout ( stream.readInt() );
    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();
    clearbuffer = stream.readBoolean();
    // Read here but used only later, once the media fields that follow the filter are known.
    String promptAddress = ( String ) stream.readObject();
    int filterLength = stream.readInt();
    boolean b;
    boolean[] filter = new boolean[13];
    for (int i = 0;i < filterLength;i++ )

    {
      b = stream.readBoolean();
      filter[i] = b;
    }

    setFilter ( filter );
    // In these early layouts the media variable name and option follow the filter, and they are
    // read only to build the prompt formula.
    String mediaVarName = ( String ) stream.readObject();
    int mediaOption = stream.readInt();
    bargeIn = interruptible;
    continueOnPromptErrors = true;
    String promptFormula = convertPromptPropertyToVersionThree ( mediaOption,
                                                                 mediaVarName,
                                                                 promptAddress );
    promptExpr = new TextExpression ( promptFormula );
    setAllOutputLabels();
    contactVarName = "--Triggering Contact--";

  }

  /**
   * Layout 2 reads the same fields in the same order as layout 1 and applies the same defaults and
   * prompt conversion.
   */
  private void readObjectVersionTwo ( ObjectInputStream stream ) throws IOException,
                                                                ClassNotFoundException

  {

    String inputVarName = ( String ) stream.readObject();
    if (inputVarName != null) inputVariable = new TextExpression ( inputVarName );
    else inputVariable = new TextExpression ( "" );

    setInputLength ( stream.readInt() );
    termKey = ( Character ) stream.readObject();
    cancelKey = ( Character ) stream.readObject();
    setMaxNumRetries ( stream.readInt() );
    setInitialTimeout ( stream.readInt() );
    setInterdigitTimeout ( stream.readInt() );
    flushInputBuffer = stream.readBoolean();
    interruptible = stream.readBoolean();
    clearbuffer = stream.readBoolean();
    String promptAddress = ( String ) stream.readObject();
    int filterLength = stream.readInt();
    boolean b;
    boolean[] filter = new boolean[13];
    for (int i = 0;i < filterLength;i++ )

    {
      b = stream.readBoolean();
      filter[i] = b;
    }

    setFilter ( filter );

    String mediaVarName = ( String ) stream.readObject();
    int mediaOption = stream.readInt();
    setAllOutputLabels();
    contactVarName = "--Triggering Contact--";
    bargeIn = interruptible;
    continueOnPromptErrors = true;
    String promptFormula = convertPromptPropertyToVersionThree ( mediaOption,
                                                                 mediaVarName,
                                                                 promptAddress );

    promptExpr = new TextExpression ( promptFormula );

  }

  private void readObjectIncompatibleVersion ( int versionID,
                                               ObjectInputStream stream )

    throws IOException,

    ClassNotFoundException

  {

    // Layouts 1 to 8 each have a reader. Version 9 is handled earlier in readObject, so any other
    // number here, including a version above the current one, fails with IOException.
    switch (versionID)

    {
      case 1 :
        readObjectVersionOne ( stream );
        break;

      case 2 :
        readObjectVersionTwo ( stream );
        break;

      case 3 :
        readObjectVersionThree ( stream );
        break;

      case 4 :
        readObjectVersionFour ( stream );
        break;

      case 5 :
        readObjectVersionFive ( stream );
        break;

      case 6 :
        readObjectVersionSix ( stream );
        break;

      case 7 :
        readObjectVersionSeven ( stream );
        break;

      case 8 :
        readObjectVersionEight ( stream );
        break;

      default :
        throw new IOException("unsupported version: " + versionID);
    }

  }

  /**
   * The single source of the version that writeObject writes and readObject compares.
   */
  private int getVersionID()

  {
    return CURRENT_VERSION;
  }

  /**
   * With the media-variable option, the variable name itself becomes the formula. Otherwise the
   * address is wrapped in double quotes to form a text literal, so prompt.wav becomes "prompt.wav"
   * with the quotes. A null name or address yields an empty formula.
   */
  private String convertPromptPropertyToVersionThree ( int mediaOption,
                                                       String mediaVarName,
                                                       String promptAddress )

  {

    if (mediaOption == MEDIA_VARIABLE)

      if (mediaVarName == null) return "";
      else return mediaVarName;

    else if (promptAddress == null) return "";

    else return "\"" + promptAddress + "\"";

  }

  /**
   * Builds the key filter string from a mask indexed 0..12. Slots 0 to 9 append that digit, 10
   * appends '*', 11 appends '#' and 12 appends ABCD; slots 1, 2 and 11 set give "12#", and an
   * all-false mask gives an empty string.
   */
  protected String getStringFilter ( boolean[] filter )

  {

    StringBuffer buffer = new StringBuffer ( "" );

    for (int i = 0;i < filter.length;i++ )

    {

      // The else chain binds to the inner if, so a slot adds characters only when it is set.
      if (filter[i]) if (i == 10) buffer.append ( "*" );

      else if (i == 11) buffer.append ( "#" );

      else if (i == 12) buffer.append ( "ABCD" );

      else buffer.append ( i );

    }

    return buffer.toString();
  }

}
