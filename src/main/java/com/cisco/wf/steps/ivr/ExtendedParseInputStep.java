/*
 * Configures and runs a step that collects a string of telephone keypad digits. Each setting is
 * held as a text expression that is checked at compile time, resolved at preprocess time and
 * evaluated again on every run. compile records every invalid expression in the report, while
 * preprocess stops at the first failure. execute evaluates the settings, rejects bad combinations
 * of terminating key, cancel key and filter, converts seconds to milliseconds and hands everything
 * to the inherited myExecute. Custom serialization writes a version number followed by the
 * expressions, and reading dispatches on that number so older saved layouts still load.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationInterruption;
import com.cisco.app.WFAppStep;
import com.cisco.app.WFWorkflowAppTask;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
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
 * Reuses the vetoers and some validators of ParseInputStep and adds its own typed validators. Its
 * thirteen expression fields replace the superclass input length and interdigit timeout through
 * the overridden accessors.
 */
public class ExtendedParseInputStep
  extends ParseInputStep
  implements Mnemonics, Constants, LogLevels, WFAppStep
{
  /**
   * Same text as the literal that getDescription and the compile error messages use.
   */
  static final String STEP_NAME = "Extended Get Digit String";
  /**
   * Matches the log name that preprocess passes to Log.getLog.
   */
  static final String SUBFACILITYNAME = "STEP_MEDIA_CONTROL";
  static final long serialVersionUID = 2808713684551155587L;
  /**
   * Each validator below is built on its first request and then shared by every instance of the
   * step.
   */
  private static ExpressionValidator booleanValidator = null;
  private static ExpressionValidator integerValidator = null;
  private static ExpressionValidator stringValidator = null;
  private static ExpressionValidator dtmfValidator = null;
  
  /**
   * The vetoer and prompt getters only forward to ParseInputStep, so both step types attach the
   * same vetoer objects to their numeric expressions.
   */
  static ExpressionVetoer getInputLengthVetoer()
  {
    return ParseInputStep.getInputLengthVetoer();
  }
  
  static ExpressionVetoer getTimeoutVetoer()
  {
    return ParseInputStep.getTimeoutVetoer();
  }
  
  static ExpressionVetoer getMaxRetryVetoer()
  {
    return ParseInputStep.getMaxRetryVetoer();
  }
  
  static ExpressionValidator getStringVarValidator()
  {
    return ParseInputStep.getStringVarValidator();
  }
  
  /**
   * Typed validators used by compile and preprocess: boolean for the flags, integer for counts and
   * timeouts, string for the filter.
   */
  static ExpressionValidator getBooleanValidator()
  {
    if (booleanValidator == null) {
      booleanValidator = new ExpressionValidator(Boolean.class, false, false);
    }
    return booleanValidator;
  }
  
  static ExpressionValidator getIntegerValidator()
  {
    if (integerValidator == null) {
      integerValidator = new ExpressionValidator(Integer.class, false, false);
    }
    return integerValidator;
  }
  
  static ExpressionValidator getStringValidator()
  {
    if (stringValidator == null) {
      stringValidator = new ExpressionValidator(String.class, false, false);
    }
    return stringValidator;
  }
  
  /**
   * Accepts either a String or a Character result, because a key may be written as a string
   * literal or a character literal; getTerminatingKey and getCancelKey handle both forms.
   */
  static ExpressionValidator getDtmfValidator()
  {
    if (dtmfValidator == null) {
      dtmfValidator = new ExpressionValidator(new Class[] { String.class, Character.class }, false, false);
    }
    return dtmfValidator;
  }
  
  static ExpressionValidator getPromptValidator()
  {
    return ParseInputStep.getPromptValidator();
  }
  
  /**
   * Default formulas; the numeric ones hold counts or seconds and are evaluated on each call, and
   * the prompt formula is parsed with the alternate context in compile and preprocess.
   */
  private TextExpression mediaAddrExpr = new TextExpression("");
  private TextExpression interruptibleExpr = new TextExpression("true");
  private TextExpression bargeInExpr = new TextExpression("true");
  private TextExpression copeExpr = new TextExpression("true");
  private TextExpression maxRetriesExpr = new TextExpression("3");
  private TextExpression inputLengthExpr = new TextExpression("10");
  private TextExpression initTimeoutExpr = new TextExpression("5");
  private TextExpression interdigitTimeoutExpr = new TextExpression("3");
  private TextExpression flushInputBufferExpr = new TextExpression("false");
  private TextExpression clearBufferExpr = new TextExpression("true");
  /**
   * Key defaults are character literals and the default filter holds only digits, so the default
   * '#' and '*' pass the checks in execute that forbid a key inside the filter.
   */
  private TextExpression terminatingKeyExpr = new TextExpression("'#'");
  private TextExpression cancelKeyExpr = new TextExpression("'*'");
  private TextExpression inputFilterExpr = new TextExpression("\"0123456789\"");
  /**
   * Same number that getVersionID returns, and getVersionID is what writeObject actually writes.
   */
  private static final int CURRENT_VERSION = 7;
  
  /**
   * Field initializers run before this body, so these vetoers go onto the default expressions
   * created above.
   */
  public ExtendedParseInputStep()
  {
    this.inputLengthExpr.addVetoer(getInputLengthVetoer());
    this.maxRetriesExpr.addVetoer(getMaxRetryVetoer());
    this.initTimeoutExpr.addVetoer(getTimeoutVetoer());
    this.interdigitTimeoutExpr.addVetoer(getTimeoutVetoer());
  }
  
  /**
   * Always returns 0 and ignores the interruption details.
   */
  @Override
  public int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruptInfo)
  {
    return 0;
  }
  
  /**
   * For property 1, returns a run time in milliseconds computed from the configured timeouts,
   * retry count and input length, whether or not XDEBUG5 logging is enabled. Every other property
   * gives null.
   */
  @Override
  public Object getStepProperty(WFWorkflowAppTask task, int propertyName)
  {
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(context);
    // Fallbacks equal the field default formulas; each one is kept when its own evaluation throws,
    // so one bad expression does not stop the estimate.
    int initialTimeout = 5;
    int interDigitTimeout = 3;
    int maxNumRetries = 3;
    int inputLength = 10;
    try
    {
      initialTimeout = getInitialTimeout(exprContext);
    }
    catch (WFExecutionException ein)
    {
      // A failed evaluation is only logged at debug level with its exception, and the value set
      // above stays.
      this.mcLog.debug("ExtendedGetDigitString " + ein.getMessage(), ein);
    }
    try
    {
      interDigitTimeout = getInterdigitTimeout(exprContext);
    }
    catch (WFExecutionException ein)
    {
      this.mcLog.debug("ExtendedGetDigitString " + ein.getMessage(), ein);
    }
    try
    {
      maxNumRetries = getMaxRetries(exprContext);
    }
    catch (WFExecutionException ein)
    {
      this.mcLog.debug("ExtendedGetDigitString " + ein.getMessage(), ein);
    }
    try
    {
      inputLength = getInputLength(exprContext);
    }
    catch (WFExecutionException ein)
    {
      this.mcLog.debug("ExtendedGetDigitString " + ein.getMessage(), ein);
    }
    // The logged figure adds the initial timeout once, outside the retries: with defaults it is
    // 5000 + 3 * (10000 + 3000 * 9) = 116000 ms, which differs from the returned value.
    if (this.mcLog.isEnabled(XDEBUG5)) {
      this.mcLog.debug("ExtendedGetDigitString running " + (initialTimeout * 1000 + maxNumRetries * (10000 + interDigitTimeout * 1000 * (inputLength - 1))) + " milliseconds.");
    }
    switch (propertyName)
    {
    // With defaults the result is 3 * (5000 + 10000 + 3000 * 9) = 126000 ms. The product is formed
    // in int and widened to long only afterwards, so very large settings wrap before the cast, and
    // an input length of 0 makes the per-digit term negative.
    case 1: 
        return (long) (maxNumRetries * (initialTimeout * 1000 + 10000 + interDigitTimeout * 1000 * (inputLength - 1)));
    }
    return null;
  }
  
  @Override
  public int execute(WFWorkflowTask task)
    throws WFExecutionException
  {
    if (this.mcLog.isEnabled(DEBUG)) {
      this.mcLog.debug("Task:" + task.getID() + " Executing " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + ")");
    }
    // The keys are validated before the retry count, timeouts and flags are evaluated, so a bad
    // key fails the step before those expressions run.
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(context);
    int inputLength = getInputLength(exprContext);
    // Keys come back as single characters; an empty or unrecognised result is turned into 'N' by
    // the key getters.
    Character termKey = getTerminatingKey(exprContext);
    Character cancelKey = getCancelKey(exprContext);
    // Only '#', '*' or 'N' in either case is allowed; any other character throws before the step
    // reaches myExecute.
    if ((termKey.charValue() != '#') && (termKey.charValue() != '*') && (Character.toUpperCase(termKey.charValue()) != 'N'))
    {
      if (this.mcLog.isEnabled(DEBUG)) {
        this.mcLog.debug("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Invalid Terminating Key: " + termKey);
      }
      throw new WFExecutionException("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Invalid Terminating Key: " + termKey);
    }
    if ((cancelKey.charValue() != '#') && (cancelKey.charValue() != '*') && (Character.toUpperCase(cancelKey.charValue()) != 'N'))
    {
      if (this.mcLog.isEnabled(DEBUG)) {
        this.mcLog.debug("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Invalid Cancel Key: " + cancelKey);
      }
      throw new WFExecutionException("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Invalid Cancel Key: " + cancelKey);
    }
    // Equal keys are rejected unless both are 'N' or both are 'n'; 'N' paired with 'n' differ as
    // chars, so this test lets them through.
    if ((termKey.charValue() == cancelKey.charValue()) && (Character.toUpperCase(termKey.charValue()) != 'N'))
    {
      if (this.mcLog.isEnabled(DEBUG)) {
        this.mcLog.debug("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Terminating Key and Cancel Key can't be the same");
      }
      throw new WFExecutionException("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Terminating Key and Cancel Key can't be the same");
    }
    // The configured count is passed on reduced by one, and anything at or below 1 becomes 0: 3
    // becomes 2, 1 becomes 0 and -4 becomes 0.
    int maxNumRetries = getMaxRetries(exprContext);
    if (maxNumRetries > 1) {
      maxNumRetries--;
    } else {
      maxNumRetries = 0;
    }
    // Timeouts are evaluated in seconds and multiplied by 1000 in the myExecute call, so 5 becomes
    // 5000.
    int initialTimeout = getInitialTimeout(exprContext);
    int interdigitTimeout = getInterdigitTimeout(exprContext);
    // Each flag falls back to its getter's default when its expression yields null.
    boolean flushInputBuffer = getFlushInputBuffer(exprContext);
    boolean interruptible = getInterruptible(exprContext);
    boolean clearbuffer = getClearBuffer(exprContext);
    
    // The keys resolved above shape the fallback filter used when the filter expression yields
    // null.
    String filter = getFilter(exprContext, termKey.charValue(), cancelKey.charValue());
    boolean bargeIn = getBargeIn(exprContext);
    boolean continueOnPromptErrors = getContinueOnPromptErrors(exprContext);
    // Both keys must lie outside the filter: with a filter of digits, '#' and '*' pass, while a
    // filter containing '#' rejects a '#' terminating key.
    if (filter.indexOf(termKey.charValue()) != -1)
    {
      if (this.mcLog.isEnabled(DEBUG)) {
        this.mcLog.debug("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Terminating Key can't be one of the filter key");
      }
      throw new WFExecutionException("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Terminating Key can't be one of the filter key");
    }
    if (filter.indexOf(cancelKey.charValue()) != -1)
    {
      if (this.mcLog.isEnabled(DEBUG)) {
        this.mcLog.debug("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Cancel Key can't be one of the filter key");
      }
      throw new WFExecutionException("Task:" + task.getID() + " " + "ExtendedGetDigitString" + " (" + "ExtendedParseInputStep" + "): Cancel Key can't be one of the filter key");
    }
    // mediaAddrExpr goes through as the expression itself, while every other setting is passed as
    // a resolved value.
    return myExecute(task, inputLength, termKey, cancelKey, maxNumRetries, initialTimeout * 1000, interdigitTimeout * 1000, flushInputBuffer, interruptible, clearbuffer, this.mediaAddrExpr, filter, bargeIn, continueOnPromptErrors);
  }
  
  @Override
  public String getDescription()
  {
    // With no result variable the superclass text is used; otherwise a variable named digits with
    // no contact variable chosen gives "digits = Extended Get Digit String (--Triggering
    // Contact--)".
    if (getInputVariable().isEmpty()) {
      return super.getDescription();
    }
    return 
    
      new StringBuilder().append(getInputVariable()).append(" = ").append("Extended Get Digit String").append(" (").append(getContactVarName()).append(")").toString();
  }
  
  @Override
  public void compile(CompilationReport report)
  {
    // Two contexts are built from the same definition, and only the prompt expression uses the one
    // made with a null second argument.
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
    
    String contactVarName = getContactVarName();
    // The triggering contact marker needs no definition; any other name must exist in the context
    // definition.
    if ((!contactVarName.equals("--Triggering Contact--")) && (!context.contains(contactVarName))) {
      report.addCompileError("Extended Get Digit StringVariable '" + contactVarName + "' is not defined", 1);
    }
    // Each parse has its own try block, so a failure is recorded and checking goes on, letting one
    // report list every invalid setting.
    try
    {
      getInputVariable().parse(exprContext, ParseInputStep.getStringVarValidator());
    }
    catch (Exception e)
    {
      report.addCompileError("Extended Get Digit String: Invalid result variable", e, 1);
    }
    try
    {
      // The prompt is parsed with the context built with a null second argument, matching
      // preprocess.
      this.mediaAddrExpr.parse(exprContextWEO, getPromptValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid prompt", ee, 1);
    }
    try
    {
      this.interruptibleExpr.parse(exprContext, getBooleanValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid Interruptible flag", ee, 1);
    }
    try
    {
      this.bargeInExpr.parse(exprContext, getBooleanValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid barge in flag", ee, 1);
    }
    try
    {
      this.copeExpr.parse(exprContext, getBooleanValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid continue on prompt error flag", ee, 1);
    }
    try
    {
      this.clearBufferExpr.parse(exprContext, getBooleanValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid clear dtmf buffer flag", ee, 1);
    }
    try
    {
      this.maxRetriesExpr.parse(exprContext, getIntegerValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid max number of retries", ee, 1);
    }
    try
    {
      this.inputLengthExpr.parse(exprContext, getIntegerValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid input length", ee, 1);
    }
    try
    {
      this.initTimeoutExpr.parse(exprContext, getIntegerValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid initial timeout", ee, 1);
    }
    try
    {
      this.interdigitTimeoutExpr.parse(exprContext, getIntegerValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid interdigit timeout", ee, 1);
    }
    try
    {
      this.flushInputBufferExpr.parse(exprContext, getBooleanValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid flush input buffer flag", ee, 1);
    }
    try
    {
      // The key expressions only have to yield a String or Character here; the key values
      // themselves are checked against '#', '*' and 'N' in execute.
      this.terminatingKeyExpr.parse(exprContext, getDtmfValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid terminating key", ee, 1);
    }
    try
    {
      this.cancelKeyExpr.parse(exprContext, getDtmfValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid cancel key", ee, 1);
    }
    try
    {
      // The filter must yield a String, which getFilter casts to directly.
      this.inputFilterExpr.parse(exprContext, getStringValidator());
    }
    catch (ExpressionException ee)
    {
      report.addCompileError("Extended Get Digit String: Invalid input filter", ee, 1);
    }
  }
  
  @Override
  public void preprocess()
    throws WFPreprocessException
  {
    // The log is set before the contact check below, which may write to it.
    this.mcLog = Log.getLog("STEP_MEDIA_CONTROL");
    if (!getContactVarName().equals("--Triggering Contact--"))
    {
      // preprocessPublic returning -1 means the variable was not found, which aborts
      // preprocessing; the triggering contact marker also stores -1 but raises no error.
      this.contactVarIndex = preprocessPublic(getContactVarName());
      if (this.contactVarIndex == -1) {
        throw new WFPreprocessException("contact variable not found: " + getContactVarName());
      }
    }
    else
    {
      this.contactVarIndex = -1;
      if (this.mcLog.isEnabled(DEBUG)) {
        this.mcLog.debug("ExtendedParseInput.Preprocess(): contactVarName is empty");
      }
    }
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
    // Unlike compile, the first failing expression stops preprocessing, and its exception is
    // wrapped with the same message.
    try
    {
      getInputVariable().preprocess(exprContext, getStringVarValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      // The prompt again uses the context built with a null second argument, as in compile.
      this.mediaAddrExpr.preprocess(exprContextWEO, getPromptValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.interruptibleExpr.preprocess(exprContext, getBooleanValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.bargeInExpr.preprocess(exprContext, getBooleanValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.copeExpr.preprocess(exprContext, getBooleanValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.clearBufferExpr.preprocess(exprContext, getBooleanValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.maxRetriesExpr.preprocess(exprContext, getIntegerValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.inputLengthExpr.preprocess(exprContext, getIntegerValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.initTimeoutExpr.preprocess(exprContext, getIntegerValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.interdigitTimeoutExpr.preprocess(exprContext, getIntegerValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.flushInputBufferExpr.preprocess(exprContext, getBooleanValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.terminatingKeyExpr.preprocess(exprContext, getDtmfValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.cancelKeyExpr.preprocess(exprContext, getDtmfValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
    try
    {
      this.inputFilterExpr.preprocess(exprContext, getStringValidator());
    }
    catch (Exception e)
    {
      throw new WFPreprocessException(e.getMessage(), e);
    }
  }
  
  public TextExpression getBargeInExpr()
  {
    return this.bargeInExpr;
  }
  
  public TextExpression getCOPEExpr()
  {
    return this.copeExpr;
  }
  
  public TextExpression getMediaAddrExpr()
  {
    return this.mediaAddrExpr;
  }
  
  public TextExpression getInterruptibleExpr()
  {
    return this.interruptibleExpr;
  }
  
  public TextExpression getClearBufferExpr()
  {
    return this.clearBufferExpr;
  }
  
  public TextExpression getMaxRetriesExpr()
  {
    return this.maxRetriesExpr;
  }
  
  /**
   * Overrides the superclass accessor, so code working through ParseInputStep sees this step's own
   * input length expression.
   */
  @Override
  public TextExpression getInputLengthExpr()
  {
    return this.inputLengthExpr;
  }
  
  public TextExpression getInitTimeoutExpr()
  {
    return this.initTimeoutExpr;
  }
  
  /**
   * Overrides the superclass accessor in the same way for the interdigit timeout.
   */
  @Override
  public TextExpression getInterdigitTimeoutExpr()
  {
    return this.interdigitTimeoutExpr;
  }
  
  public TextExpression getFlushInputBufferExpr()
  {
    return this.flushInputBufferExpr;
  }
  
  public TextExpression getTerminatingKeyExpr()
  {
    return this.terminatingKeyExpr;
  }
  
  public TextExpression getCancelKeyExpr()
  {
    return this.cancelKeyExpr;
  }
  
  public TextExpression getInputFilterExpr()
  {
    return this.inputFilterExpr;
  }
  
  /**
   * Setters store the given expression as is; unlike the constructor and several stream readers,
   * they attach no vetoers.
   */
  public void setBargeInExpr(TextExpression exp)
  {
    this.bargeInExpr = exp;
  }
  
  public void setCOPEExpr(TextExpression exp)
  {
    this.copeExpr = exp;
  }
  
  public void setMediaAddrExpr(TextExpression expr)
  {
    this.mediaAddrExpr = expr;
  }
  
  public void setInterruptibleExpr(TextExpression expr)
  {
    this.interruptibleExpr = expr;
  }
  
  public void setClearBufferExpr(TextExpression expr)
  {
    this.clearBufferExpr = expr;
  }
  
  public void setMaxRetriesExpr(TextExpression expr)
  {
    this.maxRetriesExpr = expr;
  }
  
  @Override
  public void setInputLengthExpr(TextExpression expr)
  {
    this.inputLengthExpr = expr;
  }
  
  public void setInitTimeoutExpr(TextExpression expr)
  {
    this.initTimeoutExpr = expr;
  }
  
  @Override
  public void setInterdigitTimeoutExpr(TextExpression expr)
  {
    this.interdigitTimeoutExpr = expr;
  }
  
  public void setFlushInputBufferExpr(TextExpression expr)
  {
    this.flushInputBufferExpr = expr;
  }
  
  public void setTerminatingKeyExpr(TextExpression expr)
  {
    this.terminatingKeyExpr = expr;
  }
  
  /**
   * Rewrites the double-quoted one-character formulas for '#', '*' and 'N' into character
   * literals, so "#" in double quotes is stored as '#'. Other formulas are kept unchanged, and
   * null becomes an empty expression. The older stream readers call this to normalise saved keys.
   */
  public void setTerminatingKeyExpr(String formula)
  {
    if (formula != null)
    {
      if (formula.equals("\"#\"")) {
        formula = "'#'";
      } else if (formula.equals("\"*\"")) {
        formula = "'*'";
      } else if (formula.equals("\"N\"")) {
        formula = "'N'";
      }
      this.terminatingKeyExpr = new TextExpression(formula);
    }
    else
    {
      this.terminatingKeyExpr = new TextExpression("");
    }
  }
  
  public void setCancelKeyExpr(TextExpression expr)
  {
    this.cancelKeyExpr = expr;
  }
  
  /**
   * Applies the same rewriting as the String form of setTerminatingKeyExpr, this time to the
   * cancel key.
   */
  public void setCancelKeyExpr(String formula)
  {
    if (formula != null)
    {
      if (formula.equals("\"#\"")) {
        formula = "'#'";
      } else if (formula.equals("\"*\"")) {
        formula = "'*'";
      } else if (formula.equals("\"N\"")) {
        formula = "'N'";
      }
      this.cancelKeyExpr = new TextExpression(formula);
    }
    else
    {
      this.cancelKeyExpr = new TextExpression("");
    }
  }
  
  public void setInputFilterExpr(TextExpression expr)
  {
    this.inputFilterExpr = expr;
  }
  
  /**
   * A non-null filter result is used as is. Otherwise the base set of digits and A to D is used,
   * plus whichever of '#' and '*' no key takes: terminating '#' with cancel 'N' gives the base
   * plus '*', terminating 'N' with cancel '*' gives the base plus '#', and two 'N' keys add
   * nothing.
   */
  private String getFilter(ExpressionContext context, char termKey, char cancelKey)
    throws ExpressionException
  {
    String dtmfFilter = (String)this.inputFilterExpr.evaluate(context);
    if (dtmfFilter != null) {
      return dtmfFilter;
    }
    dtmfFilter = "0123456789ABCD";
    // When the keys are exactly '*' and '#' in either order, both symbols are reserved and neither
    // is added.
    if (((termKey == '*') && (cancelKey == '#')) || 
      ((termKey == '#') && (cancelKey == '*'))) {
      return dtmfFilter;
    }
    // The terminating key is tested first, so terminating '*' with cancel 'N' adds '#' and the
    // cancel key is never consulted.
    if (termKey == '*') {
      dtmfFilter = 
        dtmfFilter + '#';
    } else if (termKey == '#') {
      dtmfFilter = 
        dtmfFilter + '*';
    } else if (cancelKey == '*') {
      dtmfFilter = 
        dtmfFilter + '#';
    } else if (cancelKey == '#') {
      dtmfFilter = 
        dtmfFilter + '*';
    }
    return dtmfFilter;
  }
  
  /**
   * A null result gives 0 rather than the field default of 10.
   */
  private int getInputLength(ExpressionContext context)
    throws ExpressionException
  {
    Integer intObj = (Integer)this.inputLengthExpr.evaluate(context);
    if (intObj != null) {
      return intObj.intValue();
    }
    return 0;
  }
  
  /**
   * A String result yields its first character, so "#5" gives '#'. An empty string, or any result
   * that is neither String nor Character (null included), yields 'N'.
   */
  private Character getTerminatingKey(ExpressionContext context)
    throws ExpressionException
  {
    Object tKey = this.terminatingKeyExpr.evaluate(context);
    if ((tKey instanceof String))
    {
      String termKey = (String)tKey;
      if (termKey.length() == 0) {
        return Character.valueOf('N');
      }
      return Character.valueOf(termKey.charAt(0));
    }
    if ((tKey instanceof Character)) {
      return (Character)tKey;
    }
    return Character.valueOf('N');
  }
  
  /**
   * Same conversion rules as getTerminatingKey, applied to the cancel key expression.
   */
  private Character getCancelKey(ExpressionContext context)
    throws ExpressionException
  {
    Object cKey = this.cancelKeyExpr.evaluate(context);
    if ((cKey instanceof String))
    {
      String cancelKey = (String)cKey;
      if (cancelKey.length() == 0) {
        return Character.valueOf('N');
      }
      return Character.valueOf(cancelKey.charAt(0));
    }
    if ((cKey instanceof Character)) {
      return (Character)cKey;
    }
    return Character.valueOf('N');
  }
  
  /**
   * Null gives 0, which stays 0 after the reduction in execute.
   */
  private int getMaxRetries(ExpressionContext context)
    throws ExpressionException
  {
    Integer intObj = (Integer)this.maxRetriesExpr.evaluate(context);
    if (intObj != null) {
      return intObj.intValue();
    }
    return 0;
  }
  
  /**
   * Null gives 0, which execute then passes on as 0 ms.
   */
  private int getInitialTimeout(ExpressionContext context)
    throws ExpressionException
  {
    Integer intObj = (Integer)this.initTimeoutExpr.evaluate(context);
    if (intObj != null) {
      return intObj.intValue();
    }
    return 0;
  }
  
  private int getInterdigitTimeout(ExpressionContext context)
    throws ExpressionException
  {
    Integer intObj = (Integer)this.interdigitTimeoutExpr.evaluate(context);
    if (intObj != null) {
      return intObj.intValue();
    }
    return 0;
  }
  
  /**
   * Null means no flush, while the remaining flag getters below default to true on null.
   */
  private boolean getFlushInputBuffer(ExpressionContext context)
    throws ExpressionException
  {
    Boolean boolObj = (Boolean)this.flushInputBufferExpr.evaluate(context);
    if (boolObj != null) {
      return boolObj.booleanValue();
    }
    return false;
  }
  
  private boolean getInterruptible(ExpressionContext context)
    throws ExpressionException
  {
    Boolean boolObj = (Boolean)this.interruptibleExpr.evaluate(context);
    if (boolObj != null) {
      return boolObj.booleanValue();
    }
    return true;
  }
  
  private boolean getBargeIn(ExpressionContext context)
    throws ExpressionException
  {
    Boolean boolObj = (Boolean)this.bargeInExpr.evaluate(context);
    if (boolObj != null) {
      return boolObj.booleanValue();
    }
    return true;
  }
  
  private boolean getContinueOnPromptErrors(ExpressionContext context)
    throws ExpressionException
  {
    Boolean boolObj = (Boolean)this.copeExpr.evaluate(context);
    if (boolObj != null) {
      return boolObj.booleanValue();
    }
    return true;
  }
  
  private boolean getClearBuffer(ExpressionContext context)
    throws ExpressionException
  {
    Boolean boolObj = (Boolean)this.clearBufferExpr.evaluate(context);
    if (boolObj != null) {
      return boolObj.booleanValue();
    }
    return true;
  }
  
  /**
   * The version number is always read first. 7 reads the current layout, and every other number
   * goes to the legacy dispatcher.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    int objectVersion = in.readInt();
    if (objectVersion == getVersionID()) {
      readObjectCurrentVersion(in);
    } else {
      readObjectIncompatibleVersion(objectVersion, in);
    }
  }
  
  /**
   * Writes the version from getVersionID, then the current layout, which readObjectCurrentVersion
   * must read back in the same order.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.writeInt(getVersionID());
    writeObjectCurrentVersion(out);
  }
  
  /**
   * Thirteen expressions in a fixed order. Changing the order breaks reading of saved steps unless
   * the version number is raised and the old order is kept in a reader.
   */
  private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException
  {
    stream.writeObject(this.mediaAddrExpr);
    stream.writeObject(this.interruptibleExpr);
    stream.writeObject(this.bargeInExpr);
    stream.writeObject(this.copeExpr);
    stream.writeObject(this.maxRetriesExpr);
    stream.writeObject(this.inputLengthExpr);
    stream.writeObject(this.initTimeoutExpr);
    stream.writeObject(this.interdigitTimeoutExpr);
    stream.writeObject(this.flushInputBufferExpr);
    stream.writeObject(this.clearBufferExpr);
    stream.writeObject(this.terminatingKeyExpr);
    stream.writeObject(this.cancelKeyExpr);
    stream.writeObject(this.inputFilterExpr);
  }
  
  private void readObjectCurrentVersion(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    // Reads the fields back in the order writeObjectCurrentVersion wrote them; each cast expects a
    // TextExpression in the stream.
    this.mediaAddrExpr = ((TextExpression)stream.readObject());
    this.interruptibleExpr = ((TextExpression)stream.readObject());
    this.bargeInExpr = ((TextExpression)stream.readObject());
    this.copeExpr = ((TextExpression)stream.readObject());
    this.maxRetriesExpr = ((TextExpression)stream.readObject());
    this.inputLengthExpr = ((TextExpression)stream.readObject());
    this.initTimeoutExpr = ((TextExpression)stream.readObject());
    this.interdigitTimeoutExpr = ((TextExpression)stream.readObject());
    this.flushInputBufferExpr = ((TextExpression)stream.readObject());
    this.clearBufferExpr = ((TextExpression)stream.readObject());
    this.terminatingKeyExpr = ((TextExpression)stream.readObject());
    this.cancelKeyExpr = ((TextExpression)stream.readObject());
    this.inputFilterExpr = ((TextExpression)stream.readObject());
  }
  
  /**
   * Version 6 shares the current layout and differs only in resetting the prompt expression after
   * loading.
   */
  private void readObjectVersionSix(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    this.mediaAddrExpr = ((TextExpression)stream.readObject());
    this.interruptibleExpr = ((TextExpression)stream.readObject());
    this.bargeInExpr = ((TextExpression)stream.readObject());
    this.copeExpr = ((TextExpression)stream.readObject());
    this.maxRetriesExpr = ((TextExpression)stream.readObject());
    this.inputLengthExpr = ((TextExpression)stream.readObject());
    this.initTimeoutExpr = ((TextExpression)stream.readObject());
    this.interdigitTimeoutExpr = ((TextExpression)stream.readObject());
    this.flushInputBufferExpr = ((TextExpression)stream.readObject());
    this.clearBufferExpr = ((TextExpression)stream.readObject());
    this.terminatingKeyExpr = ((TextExpression)stream.readObject());
    this.cancelKeyExpr = ((TextExpression)stream.readObject());
    this.inputFilterExpr = ((TextExpression)stream.readObject());
    this.mediaAddrExpr.reset();
  }
  
  /**
   * Version 5 also shares the layout, then re-attaches the vetoers to the four numeric expressions
   * before resetting the prompt.
   */
  private void readObjectVersionFive(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    this.mediaAddrExpr = ((TextExpression)stream.readObject());
    this.interruptibleExpr = ((TextExpression)stream.readObject());
    this.bargeInExpr = ((TextExpression)stream.readObject());
    this.copeExpr = ((TextExpression)stream.readObject());
    this.maxRetriesExpr = ((TextExpression)stream.readObject());
    this.inputLengthExpr = ((TextExpression)stream.readObject());
    this.initTimeoutExpr = ((TextExpression)stream.readObject());
    this.interdigitTimeoutExpr = ((TextExpression)stream.readObject());
    this.flushInputBufferExpr = ((TextExpression)stream.readObject());
    this.clearBufferExpr = ((TextExpression)stream.readObject());
    this.terminatingKeyExpr = ((TextExpression)stream.readObject());
    this.cancelKeyExpr = ((TextExpression)stream.readObject());
    this.inputFilterExpr = ((TextExpression)stream.readObject());
    this.inputLengthExpr.addVetoer(getInputLengthVetoer());
    this.maxRetriesExpr.addVetoer(getMaxRetryVetoer());
    this.initTimeoutExpr.addVetoer(getTimeoutVetoer());
    this.interdigitTimeoutExpr.addVetoer(getTimeoutVetoer());
    this.mediaAddrExpr.reset();
  }
  
  /**
   * Version 4 stored formula strings instead of expressions, with barge-in and
   * continue-on-prompt-error last. Each null string becomes an empty expression.
   */
  private void readObjectVersionFour(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    String mediaAddrFormula = (String)stream.readObject();
    String interruptibleFormula = (String)stream.readObject();
    String maxRetriesFormula = (String)stream.readObject();
    String inputLengthFormula = (String)stream.readObject();
    String initTimeoutFormula = (String)stream.readObject();
    String interdigitTimeoutFormula = (String)stream.readObject();
    String flushInputBufferFormula = (String)stream.readObject();
    String clearBufferFormula = (String)stream.readObject();
    String terminatingKeyFormula = (String)stream.readObject();
    String cancelKeyFormula = (String)stream.readObject();
    String inputFilterFormula = (String)stream.readObject();
    String bargeInFormula = (String)stream.readObject();
    String copeFormula = (String)stream.readObject();
    if (mediaAddrFormula != null) {
      this.mediaAddrExpr = new TextExpression(mediaAddrFormula);
    } else {
      this.mediaAddrExpr = new TextExpression("");
    }
    if (interruptibleFormula != null) {
      this.interruptibleExpr = new TextExpression(interruptibleFormula);
    } else {
      this.interruptibleExpr = new TextExpression("");
    }
    if (maxRetriesFormula != null) {
      this.maxRetriesExpr = new TextExpression(maxRetriesFormula);
    } else {
      this.maxRetriesExpr = new TextExpression("");
    }
    if (inputLengthFormula != null) {
      this.inputLengthExpr = new TextExpression(inputLengthFormula);
    } else {
      this.inputLengthExpr = new TextExpression("");
    }
    if (initTimeoutFormula != null) {
      this.initTimeoutExpr = new TextExpression(initTimeoutFormula);
    } else {
      this.initTimeoutExpr = new TextExpression("");
    }
    if (interdigitTimeoutFormula != null) {
      this.interdigitTimeoutExpr = new TextExpression(interdigitTimeoutFormula);
    } else {
      this.interdigitTimeoutExpr = new TextExpression("");
    }
    if (flushInputBufferFormula != null) {
      this.flushInputBufferExpr = new TextExpression(flushInputBufferFormula);
    } else {
      this.flushInputBufferExpr = new TextExpression("");
    }
    if (clearBufferFormula != null) {
      this.clearBufferExpr = new TextExpression(clearBufferFormula);
    } else {
      this.clearBufferExpr = new TextExpression("");
    }
    // Key formulas go through the String setters, so quoted "#", "*" and "N" are rewritten to
    // character literals.
    setTerminatingKeyExpr(terminatingKeyFormula);
    setCancelKeyExpr(cancelKeyFormula);
    if (inputFilterFormula != null) {
      this.inputFilterExpr = new TextExpression(inputFilterFormula);
    } else {
      this.inputFilterExpr = new TextExpression("");
    }
    if (bargeInFormula != null) {
      this.bargeInExpr = new TextExpression(bargeInFormula);
    } else {
      this.bargeInExpr = new TextExpression("");
    }
    if (copeFormula != null) {
      this.copeExpr = new TextExpression(copeFormula);
    } else {
      this.copeExpr = new TextExpression("");
    }
    // The expressions were rebuilt from text, so the vetoers are attached again, as the
    // constructor does.
    this.inputLengthExpr.addVetoer(getInputLengthVetoer());
    this.maxRetriesExpr.addVetoer(getMaxRetryVetoer());
    this.initTimeoutExpr.addVetoer(getTimeoutVetoer());
    this.interdigitTimeoutExpr.addVetoer(getTimeoutVetoer());
  }
  
  /**
   * Version 3 stored only eleven formulas, without barge-in and continue-on-prompt-error.
   */
  private void readObjectVersionThree(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    String mediaAddrFormula = (String)stream.readObject();
    String interruptibleFormula = (String)stream.readObject();
    String maxRetriesFormula = (String)stream.readObject();
    String inputLengthFormula = (String)stream.readObject();
    String initTimeoutFormula = (String)stream.readObject();
    String interdigitTimeoutFormula = (String)stream.readObject();
    String flushInputBufferFormula = (String)stream.readObject();
    String clearBufferFormula = (String)stream.readObject();
    String terminatingKeyFormula = (String)stream.readObject();
    String cancelKeyFormula = (String)stream.readObject();
    String inputFilterFormula = (String)stream.readObject();
    // Barge-in takes the interruptible formula, and continue-on-prompt-error is fixed at "true",
    // the same as the field default.
    String bargeInFormula = interruptibleFormula;
    String copeFormula = "true";
    if (mediaAddrFormula != null) {
      this.mediaAddrExpr = new TextExpression(mediaAddrFormula);
    } else {
      this.mediaAddrExpr = new TextExpression("");
    }
    if (interruptibleFormula != null) {
      this.interruptibleExpr = new TextExpression(interruptibleFormula);
    } else {
      this.interruptibleExpr = new TextExpression("");
    }
    if (maxRetriesFormula != null) {
      this.maxRetriesExpr = new TextExpression(maxRetriesFormula);
    } else {
      this.maxRetriesExpr = new TextExpression("");
    }
    if (inputLengthFormula != null) {
      this.inputLengthExpr = new TextExpression(inputLengthFormula);
    } else {
      this.inputLengthExpr = new TextExpression("");
    }
    if (initTimeoutFormula != null) {
      this.initTimeoutExpr = new TextExpression(initTimeoutFormula);
    } else {
      this.initTimeoutExpr = new TextExpression("");
    }
    if (interdigitTimeoutFormula != null) {
      this.interdigitTimeoutExpr = new TextExpression(interdigitTimeoutFormula);
    } else {
      this.interdigitTimeoutExpr = new TextExpression("");
    }
    if (flushInputBufferFormula != null) {
      this.flushInputBufferExpr = new TextExpression(flushInputBufferFormula);
    } else {
      this.flushInputBufferExpr = new TextExpression("");
    }
    if (clearBufferFormula != null) {
      this.clearBufferExpr = new TextExpression(clearBufferFormula);
    } else {
      this.clearBufferExpr = new TextExpression("");
    }
    setTerminatingKeyExpr(terminatingKeyFormula);
    setCancelKeyExpr(cancelKeyFormula);
    if (inputFilterFormula != null) {
      this.inputFilterExpr = new TextExpression(inputFilterFormula);
    } else {
      this.inputFilterExpr = new TextExpression("");
    }
    if (bargeInFormula != null) {
      this.bargeInExpr = new TextExpression(bargeInFormula);
    } else {
      this.bargeInExpr = new TextExpression("");
    }
    if (copeFormula != null) {
      this.copeExpr = new TextExpression(copeFormula);
    } else {
      this.copeExpr = new TextExpression("");
    }
    // Vetoers are re-attached to the rebuilt numeric expressions, as in the version 4 reader.
    this.inputLengthExpr.addVetoer(getInputLengthVetoer());
    this.maxRetriesExpr.addVetoer(getMaxRetryVetoer());
    this.initTimeoutExpr.addVetoer(getTimeoutVetoer());
    this.interdigitTimeoutExpr.addVetoer(getTimeoutVetoer());
  }
  
  /**
   * Same eleven-formula layout as version 3, read the same way apart from the setAllOutputLabels
   * call.
   */
  private void readObjectVersionOne(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    String mediaAddrFormula = (String)stream.readObject();
    String interruptibleFormula = (String)stream.readObject();
    String maxRetriesFormula = (String)stream.readObject();
    String inputLengthFormula = (String)stream.readObject();
    String initTimeoutFormula = (String)stream.readObject();
    String interdigitTimeoutFormula = (String)stream.readObject();
    String flushInputBufferFormula = (String)stream.readObject();
    String clearBufferFormula = (String)stream.readObject();
    String terminatingKeyFormula = (String)stream.readObject();
    String cancelKeyFormula = (String)stream.readObject();
    String inputFilterFormula = (String)stream.readObject();
    
    // Called after all formulas are read and before any expression is rebuilt.
    setAllOutputLabels();
    String bargeInFormula = interruptibleFormula;
    String copeFormula = "true";
    if (mediaAddrFormula != null) {
      this.mediaAddrExpr = new TextExpression(mediaAddrFormula);
    } else {
      this.mediaAddrExpr = new TextExpression("");
    }
    if (interruptibleFormula != null) {
      this.interruptibleExpr = new TextExpression(interruptibleFormula);
    } else {
      this.interruptibleExpr = new TextExpression("");
    }
    if (maxRetriesFormula != null) {
      this.maxRetriesExpr = new TextExpression(maxRetriesFormula);
    } else {
      this.maxRetriesExpr = new TextExpression("");
    }
    if (inputLengthFormula != null) {
      this.inputLengthExpr = new TextExpression(inputLengthFormula);
    } else {
      this.inputLengthExpr = new TextExpression("");
    }
    if (initTimeoutFormula != null) {
      this.initTimeoutExpr = new TextExpression(initTimeoutFormula);
    } else {
      this.initTimeoutExpr = new TextExpression("");
    }
    if (interdigitTimeoutFormula != null) {
      this.interdigitTimeoutExpr = new TextExpression(interdigitTimeoutFormula);
    } else {
      this.interdigitTimeoutExpr = new TextExpression("");
    }
    if (flushInputBufferFormula != null) {
      this.flushInputBufferExpr = new TextExpression(flushInputBufferFormula);
    } else {
      this.flushInputBufferExpr = new TextExpression("");
    }
    if (clearBufferFormula != null) {
      this.clearBufferExpr = new TextExpression(clearBufferFormula);
    } else {
      this.clearBufferExpr = new TextExpression("");
    }
    setTerminatingKeyExpr(terminatingKeyFormula);
    setCancelKeyExpr(cancelKeyFormula);
    if (inputFilterFormula != null) {
      this.inputFilterExpr = new TextExpression(inputFilterFormula);
    } else {
      this.inputFilterExpr = new TextExpression("");
    }
    if (bargeInFormula != null) {
      this.bargeInExpr = new TextExpression(bargeInFormula);
    } else {
      this.bargeInExpr = new TextExpression("");
    }
    if (copeFormula != null) {
      this.copeExpr = new TextExpression(copeFormula);
    } else {
      this.copeExpr = new TextExpression("");
    }
    this.inputLengthExpr.addVetoer(getInputLengthVetoer());
    this.maxRetriesExpr.addVetoer(getMaxRetryVetoer());
    this.initTimeoutExpr.addVetoer(getTimeoutVetoer());
    this.interdigitTimeoutExpr.addVetoer(getTimeoutVetoer());
  }
  
  /**
   * Versions 1 and 2 both use readObjectVersionOne. A number outside 1 to 6 returns without
   * reading anything, and 7 never arrives here because readObject handles it first.
   */
  private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    switch (versionID)
    {
    case 1: 
      readObjectVersionOne(stream);
      return;
    case 2: 
      readObjectVersionOne(stream);
      return;
    case 3: 
      readObjectVersionThree(stream);
      return;
    case 4: 
      readObjectVersionFour(stream);
      return;
    case 5: 
      readObjectVersionFive(stream);
      return;
    case 6: 
      readObjectVersionSix(stream);
      return;
    }
  }
  
  /**
   * Returns 7, the same number as CURRENT_VERSION. Raising it needs a case for the old number in
   * readObjectIncompatibleVersion so that saved steps still load.
   */
  private int getVersionID()
  {
    return 7;
  }
}
