/*
 * Launches a named application from a workflow step and routes the result to one of seven output
 * points. preprocess checks that the parameter name and value arrays have the same length and
 * prepares every expression against the container's context definition. execute then evaluates
 * those expressions for each task and packs the parameters into an anonymous ApplicationTrigger.
 * It calls Application.invoke either directly or inside the task's interruptible action, and maps
 * each invocation failure to its own output point. compile records expression problems in a
 * CompilationReport instead of throwing. The expressions and flags are serialized after a version
 * number, and the lazily built static vetoers and validators are shared with the customizer.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.app.Application;
import com.cisco.app.ApplicationDisabledException;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationMaxSessionsException;
import com.cisco.app.ApplicationNotFoundException;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.app.ApplicationTimeoutException;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.InterruptibleAction;
import com.cisco.app.InvalidApplicationException;
import com.cisco.app.WFAppTask;
import com.cisco.contact.ContactInactiveException;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Selection;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Calls an application.  Inputs:
 * <ul>
 *   <li> <b>Application Name:</b> The name of the application to call. </li>
 *   <li> <b>Locale:</b> The language passed with the trigger; defaults to the
 *     language of the triggering task.</li>
 *   <li> <b>Timeout:</b> The timeout passed when invoking the application. </li>
 *   <li> <b>Context:</b> Any name value pairs that should be made available to the 
 *     application as trigger parameters. </li>
 * </ul>
 * Each kind of invocation failure exits at its own output point; any other
 * workflow exception exits at the Unsuccessful output point.
 *
 */

public class TriggerApplicationStep extends CoreIVRStep
  implements Mnemonics, Constants, LogLevels 
{

  /**
   * Display name of the step; the bean info passes it to its BeanDescriptor.
   */
  static final String STEP_NAME = "Trigger Application";

  /**
   * Output point indices that execute returns; the constructor creates seven output points and
   * labels each one by these values, so they must stay within 0 to 6.
   */
  private static final int TRIGGERAPP_SUCCESSFUL_OUTPUT   = 0;
  private static final int TRIGGERAPP_NOTFOUND_OUTPUT     = 1;
  private static final int TRIGGERAPP_INVALID_OUTPUT      = 2;
  private static final int TRIGGERAPP_DISABLED_OUTPUT     = 3;
  private static final int TRIGGERAPP_MAXSESSIONS_OUTPUT  = 4;
  private static final int TRIGGERAPP_TIMEOUT_OUTPUT      = 5;
  private static final int TRIGGERAPP_UNSUCCESSFUL_OUTPUT = 6;

  /**
   * Sentinel selection meaning the triggering task's language; the default locale expression holds
   * it, and execute compares the evaluated value to it with equals before any cast to Locale.
   */
  private static final Selection 
    TRIGGER_LOCALE = new Selection("Triggering Language");
  
  /**
   * Created by the first preprocess call; execute calls it without a null check, so preprocess
   * must have run in this class loader before any execute.
   */
  private static Log log = null;

  /**
   * Fixed so stream class checks match; the field layout itself is versioned separately by the int
   * that writeObject writes first.
   */
  static final long serialVersionUID = -3373642230009284387L;

  /**
   * Written as the first int of the serialized form; readObject accepts only this value.
   */
  private static final int     CURRENT_VERSION = 1;
  /**
   * Shared vetoers and validators, each built on first use by its getter below and then reused by
   * every step instance and by the customizer panels.
   */
  private static ExpressionVetoer appNameLengthVetoer = null;
  private static ExpressionVetoer ctxNameVetoer = null;
  private static ExpressionVetoer timeoutVetoer = null;
  private static ExpressionValidator appNameValidator = null;
  private static ExpressionValidator localeValidator   = null;
  private static ExpressionValidator timeoutValidator = null;
  private static ExpressionValidator ctxValueValidator = null;
  private static ExpressionValidator ctxNameValidator = null;

  /**
   * Rejects an empty application name: the length must be from 1 to Integer.MAX_VALUE.
   */
  static ExpressionVetoer getAppNameLengthVetoer () {
    if (appNameLengthVetoer == null) 
      appNameLengthVetoer = 
	new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
    return appNameLengthVetoer;
  }

  /**
   * Restricts the timeout to integers from 0 to Integer.MAX_VALUE.
   */
  static ExpressionVetoer getTimeoutVetoer () {
    if (timeoutVetoer == null) 
      timeoutVetoer = 
        new IntegerExpressionVetoer(0, Integer.MAX_VALUE, true);
    return timeoutVetoer;
  }

  /**
   * Requires each parameter name to have at least one character; the customizer attaches it to the
   * Name column.
   */
  static ExpressionVetoer getCtxNameVetoer () {
    if (ctxNameVetoer == null) 
      ctxNameVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
    return ctxNameVetoer;
  }

  /**
   * The application name must evaluate to a String, which execute relies on when it casts.
   */
  static ExpressionValidator getAppNameValidator () {
    if (appNameValidator == null) 
      appNameValidator = 
	new ExpressionValidator(String.class, false, false);
    return appNameValidator;
  }
  
  /**
   * The language may be a Locale or a Selection, so execute must test for the TRIGGER_LOCALE
   * sentinel before casting to Locale.
   */
  static ExpressionValidator getLocaleValidator () {
    if (localeValidator == null) 
      localeValidator = 
	new ExpressionValidator
	(new Class[] {Locale.class, Selection.class}, false, true);
    return localeValidator;
  }    

  /**
   * The timeout must evaluate to an Integer, which matches the cast in execute.
   */
  static ExpressionValidator getTimeoutValidator () {
    if (timeoutValidator == null) 
      timeoutValidator = 
	new ExpressionValidator(Integer.class, false, false);
    return timeoutValidator;
  }    

  /**
   * Parameter names must be constant String expressions, so each key is fixed when the step is
   * designed, even though execute still evaluates it.
   */
  static ExpressionValidator getCtxNameValidator () {
    if (ctxNameValidator == null) 
      ctxNameValidator = new ConstantExpressionValidator(String.class);
    return ctxNameValidator;
  }

  /**
   * Parameter values may be of any type and go into the trigger map unchanged.
   */
  static ExpressionValidator getCtxValueValidator () {
    if (ctxValueValidator == null) 
      ctxValueValidator = new ExpressionValidator(Object.class, false, true);
    return ctxValueValidator;
  }


  /**
   * Passed unchanged as the third argument of app.invoke on both the direct path and the
   * interruptible path.
   */
  private boolean  synch;
  /**
   * Chooses whether execute runs invoke inside the task's doInterruptible, so that an
   * ApplicationInterruption can break the wait.
   */
  private boolean interruptible;
  
  private TextExpression    appNameExpr;
  private TextExpression      localeExpr;
  private TextExpression   timeoutExpr;

  /**
   * Parallel arrays: the name at index i becomes a trigger key and the value at index i becomes
   * its value; preprocess rejects arrays of different lengths.
   */
  private TextExpression[]     contextAttributeNames;
  private TextExpression[]     contextExpressions;
  

  /**
   * Defaults: asynchronous and interruptible, an empty application name that the length vetoer
   * rejects until it is set, the triggering task's language, a timeout of 4000, and no parameters.
   */
  public TriggerApplicationStep () {
    synch             = false;
    interruptible     = true;
    
    appNameExpr       = new TextExpression("");
    localeExpr        = new TextExpression(TRIGGER_LOCALE);
    timeoutExpr       = new TextExpression("4000");

    contextAttributeNames = new TextExpression[0];
    contextExpressions = new TextExpression[0];
    
    // Seven points, one for each index constant above.
    setNumberOfOutputPoints(7);
    setOutputLabelAt(TRIGGERAPP_SUCCESSFUL_OUTPUT, "Successful");
    setOutputLabelAt(TRIGGERAPP_NOTFOUND_OUTPUT, "NotFound");
    setOutputLabelAt(TRIGGERAPP_INVALID_OUTPUT, "Invalid");
    setOutputLabelAt(TRIGGERAPP_DISABLED_OUTPUT, "Disabled");
    setOutputLabelAt(TRIGGERAPP_MAXSESSIONS_OUTPUT, "MaxSessions");
    setOutputLabelAt(TRIGGERAPP_TIMEOUT_OUTPUT, "Timeout");
    setOutputLabelAt(TRIGGERAPP_UNSUCCESSFUL_OUTPUT, "Unsuccessful");
    appNameExpr.addVetoer(getAppNameLengthVetoer());
    // Registers the sentinel's selection as an allowed choice for the locale expression.
    localeExpr.addSelection(TRIGGER_LOCALE.getSelection());
    timeoutExpr.addVetoer(getTimeoutVetoer());

  }

    
  /**
   * Any failure from an expression's preprocess is wrapped in a WFPreprocessException with the
   * same message. The length check comes first so the loop can index both arrays with the same i.
   */
  public void preprocess () 
    throws WFPreprocessException { 
    if (log == null)
      log = Log.getLog("GENERAL_STEPS");
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);
    // Fails before any expression is touched, so a mismatch never reaches the loop.
    if (contextAttributeNames.length != contextExpressions.length) 
      throw new WFPreprocessException
	("Number of context attributes names and values mismatch");
    try {
      appNameExpr.preprocess(exprContext, getAppNameValidator());
      localeExpr.preprocess(exprContext, getLocaleValidator());
      timeoutExpr.preprocess(exprContext, getTimeoutValidator());
      for (int i = 0; i < contextAttributeNames.length; i++) {
        contextAttributeNames[i].preprocess(exprContext,getCtxNameValidator());
        contextExpressions[i].preprocess(exprContext, getCtxValueValidator());
      }
    } catch (Exception e) {
      throw new WFPreprocessException(e.getMessage(), e);
    }
  }


  /**
   * Launches the application and returns the output point for the result.
   */
  public int execute (WFWorkflowTask task) throws WFExecutionException {
    if (log.isEnabled(DEBUG)) 
      log.debug("Task:" + task.getID() + " Executing GetTriggerInfoStep");

    // All expressions are evaluated against this task's context before the application is looked
    // up.
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(context);
    String appName = (String)appNameExpr.evaluate(exprContext);
    Object obj = localeExpr.evaluate(exprContext);
    Locale locale;
    // With the sentinel, an application task supplies its own trigger's locale; for any other task
    // the locale is null, and the trigger is built with no locale.
    if (TRIGGER_LOCALE.equals(obj)) {
    	
    	if (task instanceof WFAppTask)
    		locale = ((WFAppTask)task).getTrigger().getLocale();
      else
        locale = null;
    } else
      locale = (Locale) obj;
    // Capacity is about 4/3 of the entry count, with a minimum base of 1. For example, 3
    // parameters give 3*4/3 = 4, and 0 parameters give 1*4/3 = 1 after integer division.
    final Map map = 
      new HashMap(Math.max(1,contextAttributeNames.length) * 4 / 3);
    for (int i = 0; i < contextAttributeNames.length; i++) {
      String name = (String)contextAttributeNames[i].evaluate(exprContext);
      Object val = contextExpressions[i].evaluate(exprContext);
      // Duplicate names keep the last value, because a later put replaces the earlier entry.
      map.put(name, val);
    }
    Integer to = (Integer)timeoutExpr.evaluate(exprContext);
    // A null timeout becomes 0 and a negative one is clamped to 0; for example, -5 becomes 0,
    // while the default 4000 stays 4000.
    final long timeout = Math.max(0L, to == null?0L:to.intValue());

    // Single slot that the interrupt callback fills so the handlers on this thread can rethrow the
    // exact ApplicationInterruption; an array is used because the anonymous class can only capture
    // final locals.
    final ApplicationInterruption[] ai = new ApplicationInterruption[1];
    // Trigger handed to the application: key lookups read the parameter map built above, and its
    // type string marks it as coming from this step.
    final ApplicationTrigger trigger = 
      new ApplicationTrigger(locale) {
          public String getType () {
            return "Step Trigger";
          }

          public Object get (String key) {
            return map.get(key);
          }

          public boolean containsKey (String key) {
            return map.containsKey(key);
          }

          public String toString() {
            return "TriggerApplicationStep.Trigger[" + 
              paramString() + ']';
          }

          // Appends the parameter map to the superclass's parameter string for logging and
          // toString.
          public String paramString() {
            return super.paramString() + ",parameters=" + map;
          }
        };
    
    // Captured here so the interrupt callback interrupts the thread running execute, which is the
    // thread that waits in invoke.
    final Thread t = Thread.currentThread();

    try {
      // Lookup and invocation failures both fall through to the catch chain below, which turns
      // them into output points or rethrows them.
      final Application app = Application.getApplication(appName);
      if (!interruptible) {
        app.invoke(trigger, timeout, synch);
      } else {
        // Uses the application task that owns the workflow task when there is one; otherwise it
        // uses the current application task.
        ApplicationTask atask;
        if (task instanceof WFAppTask) {
          atask = ((WFAppTask)task).getTask();
        } else {
          atask = ApplicationTask.currentTask();
        }
        Object o = atask.doInterruptible(new InterruptibleAction (){ 
            // Records the interruption before interrupting the thread, so that when invoke throws
            // InterruptedException the handler rethrows this interruption instead of a generic
            // ApplicationInterruptedException.
            public void interrupt (ApplicationInterruption i) {
              ai[0] = i;
              t.interrupt();
            }
            public Object run ()
              throws ApplicationException, ApplicationInterruption {
              // ApplicationException passes through unchanged. An InterruptedException becomes the
              // recorded interruption or a new ApplicationInterruptedException. Any other
              // WFException is returned as the action's result instead of thrown, and is rethrown
              // below once doInterruptible returns.
              try {
                return app.invoke(trigger, timeout, synch);
              } catch (ApplicationException e) {
                throw e;
            	} catch (InterruptedException e) {
                if (log.isEnabled(DEBUG)) 
                  log.debug("TriggerApplication Step Execution: app interrupted", e);
            	  if (ai[0] != null) 
            		  throw ai[0];
            	  throw new ApplicationInterruptedException(e.getMessage(), e);
              } catch (WFException e) {
                return e;
              }
            }
          });
        // Rethrows a WFException that the action returned, so it reaches the same output point
        // mapping as on the direct path.
        if (o instanceof WFException)
          throw (WFException) o;
      }
    } catch (ApplicationInterruptedException e) {
      // Interruptions and inactive task or contact exceptions are rethrown, not mapped to an
      // output point, so they end the step.
      throw e;
    } catch (ApplicationTaskInactiveException e) {
      throw e;
    } catch (ContactInactiveException e) {
      throw e;
    } catch (ApplicationInterruption e) {
      throw e;
    } catch (InterruptedException e) {
      // Only the interrupt callback sets ai[0], so on the direct, non-interruptible path this
      // always throws a new ApplicationInterruptedException.
      if (log.isEnabled(DEBUG)) 
        log.debug("TriggerApplication Step Execution: app interrupted", e);
      if (ai[0] != null) 
        throw ai[0];
      throw new ApplicationInterruptedException(e.getMessage(), e);
    } catch (ApplicationNotFoundException e) {
      // Each known invocation failure is logged at debug level and returned as its own output
      // point, not thrown.
      if (log.isEnabled(DEBUG)) 
        log.debug("TriggerApplication Step Execution: app not found", e);
      return TRIGGERAPP_NOTFOUND_OUTPUT;
    } catch (InvalidApplicationException e) {
      if (log.isEnabled(DEBUG)) 
        log.debug("TriggerApplication Step Execution: app invalid", e);
      return TRIGGERAPP_INVALID_OUTPUT;
    } catch (ApplicationDisabledException e) {
      if (log.isEnabled(DEBUG)) 
        log.debug("TriggerApplication Step Execution: app disabled", e);
      return TRIGGERAPP_DISABLED_OUTPUT;
    } catch (ApplicationMaxSessionsException e) {
      if (log.isEnabled(DEBUG)) 
        log.debug("TriggerApplication Step Execution: app max sessions", e);
      return TRIGGERAPP_MAXSESSIONS_OUTPUT;
    } catch (ApplicationTimeoutException e) {
      if (log.isEnabled(DEBUG)) 
        log.debug("TriggerApplication Step Execution: app timeout", e);
      return TRIGGERAPP_TIMEOUT_OUTPUT;
    } catch (WFException e) {
      // Any remaining WFException, including one returned by the interruptible action, exits at
      // Unsuccessful.
      if (log.isEnabled(DEBUG)) 
        log.debug("TriggerApplication Step Execution: app exception", e);
      return TRIGGERAPP_UNSUCCESSFUL_OUTPUT;
    }

    if (log.isEnabled(DEBUG)) 
      log.debug("Task:" + task.getID() + " Executing TriggerApplicationStep Ends.");
    // Reached only when invoke completed without an exception.
    return TRIGGERAPP_SUCCESSFUL_OUTPUT;
  }


  /**
   * Checks the step's expressions and reports any compile errors.
   */
  public void compile (CompilationReport report) {
    // Unlike preprocess, this keeps going after each problem so that the report lists all of them;
    // the locale expression is preprocessed here, not just parsed.
    WFContextDefinition context = getContainer().getContextDefinition();
    ExpressionContext exprContext = new WFExpressionContext(context);

    try {
      appNameExpr.parse(exprContext, getAppNameValidator());
    } catch (ExpressionException e) {
      report.addCompileError
	("Trigger Application: Invalid application name: " + appNameExpr, 
	 e, 1);
    }
    
    try {
      localeExpr.preprocess(exprContext, getLocaleValidator());
    } catch (ExpressionException e) {
      report.addCompileError
	("Trigger Application: Invalid language: " + localeExpr, 
	 e, 1);
    }
    
    try {
      timeoutExpr.parse(exprContext, getTimeoutValidator());
    } catch (ExpressionException e) {
      report.addCompileError
	("Trigger Application: Invalid timeout: " + timeoutExpr, 
	 e, 1);
    }
    
    if (contextAttributeNames.length != contextExpressions.length) 
      report.addCompileError
	("Trigger Application: Number of context attributes names and " + 
	 "values mismatch", 
         1);
    
    // Checks only the indices that both arrays share, so a length mismatch reported above does not
    // also cause an index failure.
    for (int i = 0; i < Math.min(contextAttributeNames.length, contextExpressions.length); i++) {
      try {
        contextAttributeNames[i].parse(exprContext,
				       getCtxNameValidator());
      } catch (ExpressionException e) {
        report.addCompileError
	  ("Trigger Application: Invalid context attribute name: " + 
	   contextAttributeNames[i],
           e, 1);
      }
      try {
        contextExpressions[i].parse(exprContext, getCtxValueValidator());
      } catch (ExpressionException e) {
        report.addCompileError
	  ("Trigger Application: Invalid context attribute value: " + 
	   contextExpressions[i],
           e, 1);
      }
    }
  }

  /**
   * Return the TextExpression for application name.
   */
  public TextExpression getAppName () {
    return appNameExpr;
  }
  
  /** 
   * Set the TextExpression for application name.
   */
  public void setAppName (TextExpression e) {
    appNameExpr = e;
  }

  /**
   * Return the TextExpression for locale.
   */
  public TextExpression getLocale () {
    return localeExpr;
  }
  
  /** 
   * Set the TextExpression for locale.
   */
  public void setLocale (TextExpression e) {
    localeExpr = e;
  }

  /**
   * Return the TextExpression for timeout.
   */
  public TextExpression getTimeout () {
    return timeoutExpr;
  }
  
  /** 
   * Set the TextExpression for timeout.
   */
  public void setTimeout (TextExpression e) {
    timeoutExpr = e;
  }

  /**
   * Set whether step executes a synchronous or asynchronous invoke
   */
  public void setSynchronous (boolean b) { synch = b; }

  /**
   * Get whether step executes a synchronous or asynchronous invoke
   */
  public boolean getSynchronous () { return synch; }


  public void setInterruptible (boolean b) { interruptible = b; }
  
  public boolean getInterruptible () { return interruptible; }
  
  /**
   * Return the TextExpressions for Context Attribute Names
   */    
  public TextExpression[] getContextAttributeNames () { 
    return contextAttributeNames; 
  }
    
  /** 
   * Set the TextExpressions for Context Attribute Names
   */
  public void setContextAttributeNames (TextExpression[] value) { 
    // No length check is made here; preprocess and compile compare this array with the values
    // array.
    contextAttributeNames = value; 
  }

  /**
   * Return the TextExpressions for Context Attribute Expressions
   */
  public TextExpression[] getContextExpressions () { 
    return contextExpressions; 
  }

  /**
   * Set the TextExpressions for Context Attribute Expressions
   */
  public void setContextExpressions (TextExpression[] expressions) { 
    contextExpressions = expressions; 
  }
  
  /**
   * Reads the version int that writeObject writes first; any value other than CURRENT_VERSION ends
   * in an IOException.
   */
  private void readObject (ObjectInputStream in) 
    throws IOException, ClassNotFoundException {
    int objectVersion = in.readInt();
    if (objectVersion == getVersionID()) 
      readObjectCurrentVersion(in); 
    else
      readObjectIncompatibleVersion (objectVersion, in);

  }
  
  /**
   * The version goes first, then the fields, in the order that readObjectCurrentVersion reads them
   * back.
   */
  private void writeObject (ObjectOutputStream out) 
    throws IOException {
    out.writeInt(getVersionID());
    writeObjectCurrentVersion(out);
  }

  
  /**
   * The read order must mirror writeObjectCurrentVersion exactly: three expressions, two booleans,
   * then the two arrays.
   */
  private void readObjectCurrentVersion (ObjectInputStream stream) 
    throws IOException, ClassNotFoundException {

    appNameExpr = (TextExpression) stream.readObject();
    localeExpr = (TextExpression) stream.readObject();
    timeoutExpr = (TextExpression) stream.readObject();
    synch = stream.readBoolean();
    interruptible = stream.readBoolean();
    contextAttributeNames = (TextExpression[]) stream.readObject();
    contextExpressions = (TextExpression[]) stream.readObject();
  }


  private void writeObjectCurrentVersion (ObjectOutputStream stream) 
    throws IOException {
    stream.writeObject(appNameExpr);
    stream.writeObject(localeExpr);
    stream.writeObject(timeoutExpr);
    stream.writeBoolean(synch);
    stream.writeBoolean(interruptible);
    stream.writeObject(contextAttributeNames);
    stream.writeObject(contextExpressions);
  }
  

  private void readObjectIncompatibleVersion (int versionID, 
                                              ObjectInputStream stream) 
    throws IOException, ClassNotFoundException {
    throw new IOException("unsupported version format: " + versionID);
  }


  private int getVersionID () {return CURRENT_VERSION;}

  /**
   * Uses the base description until an application name is set; otherwise the result reads, for
   * example, Trigger Application (name, language, synchronous), with the last part only when synch
   * is true.
   */
  public String getDescription () {
    if (appNameExpr.isEmpty())
      return super.getDescription();
    return "Trigger Application (" + appNameExpr + ", " + localeExpr +
      (synch?", synchronous)":")");
  }
}
